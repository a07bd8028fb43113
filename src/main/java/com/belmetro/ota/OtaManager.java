package com.belmetro.ota;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.belmetro.MyApplication;
import com.belmetro.healthtracker.R;
import com.belmetro.upgrade.ble.service.DfuTransfer;

/**
 * 蓝牙OTA: upgrades the bonded band over its own connection (BlueToothService stopped first) with
 * the bundled archive for its watch type and firm type, reporting to OtaCallbacks. One per app.
 */
public class OtaManager implements DfuTransfer.Listener {

	private static OtaManager otaManager;
	private OtaCallbacks callbacks;
	private DfuTransfer transfer;

	/** The one manager; the band's settings are read from the context given to connect. */
	public static synchronized OtaManager getOtaManager(Context context) {
		if (otaManager == null) {
			otaManager = new OtaManager();
		}
		return otaManager;
	}

	public void setGattCallbacks(OtaCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect(Context context, BluetoothDevice device) {
		MyApplication application = (MyApplication) context.getApplicationContext();
		boolean arrow = "Arrow".equals(application.getFirmType());
		int zip;
		if ("SM07".equals(application.getWatchType())) {
			zip = arrow ? R.raw.asma07_v122 : R.raw.sma07_v112;
		} else {
			zip = arrow ? R.raw.asma07b_v122 : R.raw.sma07b_v111;
		}
		transfer = new DfuTransfer(context, device.getAddress(), zip, this);
		transfer.start();
	}

	/** Ends and forgets the last run before a new connect. */
	public void resetStatus() {
		disconnect();
		transfer = null;
	}

	public void disconnect() {
		if (transfer != null) {
			transfer.close();
		}
	}

	@Override
	public void onStarted(int total) {
		callbacks.onOTATransferStarted(total);
	}

	@Override
	public void onProgress(int sent, int total) {
		callbacks.onOTATranfering(sent);
	}

	@Override
	public void onCompleted() {
		callbacks.onOTATransferCompleted();
	}

	@Override
	public void onError(int error, int errorType, String message) {
		callbacks.onOTAError(errorType);
	}
}
