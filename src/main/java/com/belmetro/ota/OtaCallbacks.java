package com.belmetro.ota;

/**
 * Events of an OtaManager upgrade, on the thread that delivers the GATT callbacks.
 */
public interface OtaCallbacks {

	void onOTATransferStarted(int totalSize);

	void onOTATranfering(int sizeTransfered);

	void onOTATransferCompleted();

	/** errorId is one of DfuTransfer.ERROR_*. */
	void onOTAError(int errorId);
}
