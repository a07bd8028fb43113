/*
 * Implements all four callbacks of DfuProgressListener with empty bodies, so a registered subclass
 * gets every event the helper dispatches but reacts only to the ones it overrides.
 */
package com.belmetro.upgrade.ble.utils;

/**
 * A DfuProgressListener that ignores every event; override the ones wanted.
 */
public class DfuProgressListenerAdapter implements DfuProgressListener {

	@Override
	public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart,
			int partsTotal) {
	}

	@Override
	public void onDfuCompleted(String deviceAddress) {
	}

	@Override
	public void onDfuAborted(String deviceAddress) {
	}

	@Override
	public void onError(String deviceAddress, int error, int errorType, String message) {
	}
}
