package com.belmetro.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Test stand-in for the band (a plain double, not the device): over Robolectric's Bluetooth
 * shadows it accepts the app's connection, ACKs each frame the app writes, answers bond and login
 * with result, sends its sport (8-byte), sleep (7-byte) and heart-rate (5-byte) records, at most 20
 * a frame, on the sync requests and its alarms (5-byte) on a list request, each frame as
 * BlueToothService.receiveData reads it: the 8-byte header alone, then the payload in 20-byte
 * notifications.
 */
public class Watch {
	public static final String ADDRESS = "C0:FF:EE:00:07:01";

	public final BluetoothDevice device;
	public BluetoothGatt gatt;
	/** Every write of the app, as written; every whole data frame of the app. */
	public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<byte[]>());
	public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
	public final List<byte[]> sport = new ArrayList<byte[]>(), sleep = new ArrayList<byte[]>(),
			rate = new ArrayList<byte[]>(), clocks = new ArrayList<byte[]>();
	/** Result byte of the bond and login answers; 0 is success. */
	public int result = 0;
	public ServiceController<BlueToothService> service;

	private final BluetoothGattService info = new BluetoothGattService(CmdKeyValue.Uuid.DEVICE_SERVICE,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattService uart = new BluetoothGattService(CmdKeyValue.Uuid.RX_SERVICE_UUID,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(CmdKeyValue.Uuid.WX_CHAR_UUID,
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(CmdKeyValue.Uuid.RX_CHAR_UUID,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int expected;
	private BluetoothGattCallback app;

	/** A band named name, in range, with the phone's Bluetooth on; the shared link state reset. */
	public Watch(String name) {
		CmdKeyValue.BLE.isRun = false;
		CmdKeyValue.BLE.firstBonded = false;
		CmdKeyValue.BLE.bondNoResult = false;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		BluetoothGattCharacteristic maker = new BluetoothGattCharacteristic(UUID.fromString(
				"00002a29-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		maker.setValue("Watch".getBytes());
		info.addCharacteristic(maker);
		out.addDescriptor(new BluetoothGattDescriptor(CmdKeyValue.Uuid.CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		uart.addCharacteristic(in);
		uart.addCharacteristic(out);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt g) {
				gatt = g;
				final ShadowBluetoothGatt sg = shadowOf(g);
				sg.addDiscoverableService(info);
				sg.addDiscoverableService(uart);
				sg.allowCharacteristicNotification(out);
				app = sg.getGattCallback();
				sg.setGattCallback(new Peer());
				// accepts once connectGatt has returned to the app
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						sg.notifyConnection(ADDRESS);
					}
				});
			}
		});
	}

	/** The app's settings, as MyApplication keeps them. */
	public static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("sma", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	/** Runs the service for the intent an activity started it with. */
	public BlueToothService serve(Intent started) {
		service = Robolectric.buildService(BlueToothService.class, started).create().startCommand(0, 1);
		return service.get();
	}

	/** The app bonded with this band before: its service reconnects and logs in. */
	public BlueToothService loggedIn(String model) throws Exception {
		setting("account", "tester");
		setting("watch_type", model);
		setting("bonded", true);
		setting("bonded_address", ADDRESS);
		setting("start_sign", true);
		BlueToothService s = serve(new Intent(RuntimeEnvironment.getApplication(), BlueToothService.class));
		awaitBroadcast(CmdKeyValue.Action.LoginActionString);
		return s;
	}

	public void close() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Shows up in the app's scan once the app scans. */
	public void advertise() throws Exception {
		until(new Cond() {
			public boolean ok() {
				return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
			}
		});
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
	}

	/** The first n data frames with cmd and key the app wrote. */
	public List<byte[]> awaitFrames(final int cmd, final int key, final int n) throws Exception {
		final List<byte[]> got = new ArrayList<byte[]>();
		until(new Cond() {
			public boolean ok() {
				got.clear();
				synchronized (frames) {
					for (byte[] f : frames) {
						if (f[8] == cmd && f[10] == (byte) key) {
							got.add(f);
						}
					}
				}
				return got.size() >= n;
			}
		});
		return got;
	}

	/** The value of the first data frame with cmd and key the app wrote. */
	public byte[] awaitFrame(int cmd, int key) throws Exception {
		byte[] f = awaitFrames(cmd, key, 1).get(0);
		return Arrays.copyOfRange(f, 13, f.length);
	}

	/** The first broadcast with action the app sent. */
	public static Intent awaitBroadcast(final String action) throws Exception {
		final Intent[] got = new Intent[1];
		until(new Cond() {
			public boolean ok() {
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (action.equals(i.getAction())) {
						got[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return got[0];
	}

	interface Cond {
		boolean ok();
	}

	/** Runs the main looper, its clock keeping pace with the service's threads, until c holds. */
	static void until(Cond c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("band link timed out");
			}
			long t = System.currentTimeMillis();
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t));
		}
	}

	/** Sends a frame to the app. */
	public synchronized void send(byte[] frame) {
		notify(Arrays.copyOf(frame, 8));
		for (int i = 8; i < frame.length; i += 20) {
			notify(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
		}
	}

	private void notify(byte[] v) {
		out.setValue(v);
		app.onCharacteristicChanged(gatt, out);
	}

	private void answer(int cmd, int key, byte[] value) {
		send(CmdManager.GetCmdBytes((byte) cmd, (byte) key, value));
	}

	/** Up to 20 records, taken off the list. */
	private static byte[] take(List<byte[]> records) {
		ByteArrayOutputStream value = new ByteArrayOutputStream();
		for (int n = 0; n < 20 && !records.isEmpty(); n++) {
			byte[] r = records.remove(0);
			value.write(r, 0, r.length);
		}
		return value.toByteArray();
	}

	private synchronized void received(byte[] v) {
		writes.add(v);
		if (pending.size() == 0) {
			expected = 8 + ((v[2] & 0xff) << 8 | (v[3] & 0xff));
		}
		pending.write(v, 0, v.length);
		if (pending.size() < expected) {
			return;
		}
		byte[] f = pending.toByteArray();
		pending.reset();
		if (f[1] != 0) {
			return; // the app's ACK or NACK
		}
		frames.add(f);
		send(new byte[] { (byte) 0xab, 0x10, 0, 0, 0, 0, f[6], f[7] });
		int what = f[8] << 8 | f[10] & 0xff;
		if (what == 0x0301 || what == 0x0303) {
			answer(3, f[10] + 1, new byte[] { (byte) result });
		} else if (what == 0x0541) {
			answer(5, 0x42, take(sport));
		} else if (what == 0x0545) {
			answer(5, 0x46, take(sleep));
		} else if (what == 0x0543) {
			answer(5, 0x44, take(rate));
		} else if (what == 0x0203) {
			answer(2, 4, take(new ArrayList<byte[]>(clocks)));
		}
	}

	private class Peer extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicRead(g, c, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] v = c.getValue().clone();
			app.onCharacteristicWrite(g, c, status);
			received(v);
		}
	}
}
