package com.belmetro.dfu;

/**
 * A firmware file sent to the band over its link (SettingActivity's first upgrade path, whose
 * exit(1) deletes the file). Nothing in the app makes one (SettingActivity's dfu stays null), so
 * only what SettingActivity calls is given.
 */
public interface DfuManager {

	/** Size of the file in bytes. */
	long getFileSize();

	void deletFile();

	void disconnect();
}
