package com.belmetro.dfu;

/**
 * Events of a DfuManager transfer, possibly off the main thread.
 */
public interface DfuManagerCallbacks {

	void onFileTransferStarted();

	void onFileTranfering(long sizeTransfered);

	void onFileTransferCompleted();

	/** 1 file error, 2 write error. */
	void onError(int errorId);
}
