/*
 * Each start command builds a fresh DfuTransfer from the intent extras and starts it. The
 * transfer's listener turns its callbacks into broadcasts built by event. The end method clears
 * the transfer before stopping the service. onDestroy broadcasts an abort only while a transfer is
 * still held, so a run that already ended is not reported twice.
 */
package com.belmetro.upgrade.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bestmafen.utils.L;

/**
 * 蓝牙固件升级服务: upgrades the device named in the start intent (DfuServiceInitiator) with the
 * raw firmware archive over DfuTransfer, and reports progress, completion, errors and an abort
 * (the service stopped mid-run) as app-only broadcasts that DfuServiceListenerHelper hands to the
 * registered listeners. It stops itself when a run ends.
 */
public class DFUService extends Service {

	public static final String EXTRA_ADDRESS = "dfu_address", EXTRA_NAME = "dfu_name",
			EXTRA_KEEP_BOND = "dfu_keep_bond", EXTRA_ZIP = "dfu_zip";
	public static final String BROADCAST_EVENT = "com.belmetro.upgrade.ble.DFU_EVENT";
	public static final String EXTRA_EVENT = "event", EXTRA_PERCENT = "percent", EXTRA_SPEED = "speed",
			EXTRA_AVG_SPEED = "avg_speed", EXTRA_ERROR = "error", EXTRA_ERROR_TYPE = "error_type",
			EXTRA_MESSAGE = "message";
	public static final int EVENT_PROGRESS = 1, EVENT_COMPLETED = 2, EVENT_ABORTED = 3, EVENT_ERROR = 4;

	/**
	 * volatile, so a clear made by end is seen by onDestroy even when the two run on different
	 * threads.
	 */
	private volatile DfuTransfer transfer;
	private String address;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		address = intent.getStringExtra(EXTRA_ADDRESS);
		final boolean keepBond = intent.getBooleanExtra(EXTRA_KEEP_BOND, false);
		L.i("DFU start " + intent.getStringExtra(EXTRA_NAME) + " " + address);
		transfer = new DfuTransfer(this, address, intent.getIntExtra(EXTRA_ZIP, 0), new DfuTransfer.Listener() {
			private long startTime, lastTime;
			// lastPercent starts at -1 so that the first progress call always broadcasts, even at
			// 0 percent.
			private int lastSent, lastPercent = -1;

			@Override
			public void onStarted(int total) {
				startTime = lastTime = SystemClock.elapsedRealtime();
			}

			@Override
			public void onProgress(int sent, int total) {
				// Integer percent: 512 of 2048 bytes gives 25, and 2047 of 2048 still gives 99.
				int percent = sent * 100 / total;
				// Calls that fall in the same percent are dropped, so at most one broadcast goes
				// out per percent value.
				if (percent == lastPercent) {
					return;
				}
				// speeds in bytes per ms
				long now = SystemClock.elapsedRealtime();
				// Math.max(1, ...) keeps the divisor non-zero when two updates fall in the same
				// millisecond; for example, 4096 bytes over 200 ms gives a speed of 20.48.
				Intent i = event(EVENT_PROGRESS).putExtra(EXTRA_PERCENT, percent)
						.putExtra(EXTRA_SPEED, (sent - lastSent) / (float) Math.max(1, now - lastTime))
						.putExtra(EXTRA_AVG_SPEED, sent / (float) Math.max(1, now - startTime));
				lastPercent = percent;
				lastSent = sent;
				lastTime = now;
				sendBroadcast(i);
			}

			@Override
			public void onCompleted() {
				// The bond is kept only when the start intent asked for it; otherwise it is
				// removed before completion is broadcast.
				if (!keepBond) {
					removeBond();
				}
				end(event(EVENT_COMPLETED));
			}

			@Override
			public void onError(int error, int errorType, String message) {
				end(event(EVENT_ERROR).putExtra(EXTRA_ERROR, error).putExtra(EXTRA_ERROR_TYPE, errorType)
						.putExtra(EXTRA_MESSAGE, message));
			}
		});
		transfer.start();
		// START_NOT_STICKY: if the process is killed, the service is not recreated with a null
		// intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is read once into a local. A non-null value means the run had not ended, so
		// the run is closed and reported as aborted.
		DfuTransfer t = transfer;
		if (t != null) {
			transfer = null;
			t.close();
			sendBroadcast(event(EVENT_ABORTED));
		}
	}

	private Intent event(int event) {
		// setPackage limits delivery to receivers inside this app; every event also carries the
		// device address.
		return new Intent(BROADCAST_EVENT).setPackage(getPackageName()).putExtra(EXTRA_EVENT, event)
				.putExtra(EXTRA_ADDRESS, address);
	}

	private void end(Intent event) {
		// Cleared before stopSelf, so the onDestroy that follows sees null and sends no abort
		// broadcast.
		transfer = null;
		sendBroadcast(event);
		stopSelf();
	}

	private void removeBond() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		try {
			// removeBond is invoked by reflection. Any failure is only logged, so the completion
			// broadcast still goes out.
			device.getClass().getMethod("removeBond").invoke(device);
		} catch (Exception e) {
			L.e("DFU removeBond " + e);
		}
	}
}
