package com.belmetro.upgrade.ble.utils;

/**
 * Events of a DFUService run, delivered on the main thread; deviceAddress names the device.
 * Speeds are in bytes per ms; an archive holds one image, so the part is 1 of 1.
 */
public interface DfuProgressListener {

	void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart,
			int partsTotal);

	void onDfuCompleted(String deviceAddress);

	/** The service was stopped before the run ended. */
	void onDfuAborted(String deviceAddress);

	/** errorType is one of DfuTransfer.ERROR_*; error is the GATT or device status. */
	void onError(String deviceAddress, int error, int errorType, String message);
}
