package com.belmetro.upgrade.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 固件传输: the app's own upgrade protocol over GATT. The image is the .bin file inside a firmware
 * archive in res/raw. The target has one service with a control point (write, notify) and a
 * packet characteristic (write). Control point writes: START 0x01 + image size + CRC32 of the
 * image (4 bytes each, little endian), VALIDATE 0x02, ACTIVATE 0x03; the target answers START and
 * VALIDATE with a notification 0x10, opcode, status (0 = ok). Between START and VALIDATE the image
 * goes to the packet characteristic in 20-byte packets, the next one after each write callback.
 * The run is complete once ACTIVATE is written; the target then restarts with the new image.
 */
public class DfuTransfer extends BluetoothGattCallback {

	public static final UUID SERVICE = UUID.fromString("b3c40001-5a2e-4d8f-9c61-2f0e7a1d3b58");
	public static final UUID CONTROL = UUID.fromString("b3c40002-5a2e-4d8f-9c61-2f0e7a1d3b58");
	public static final UUID PACKET = UUID.fromString("b3c40003-5a2e-4d8f-9c61-2f0e7a1d3b58");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final byte OP_START = 1, OP_VALIDATE = 2, OP_ACTIVATE = 3, OP_RESPONSE = 0x10;
	public static final int PACKET_SIZE = 20;
	/** errorType of Listener.onError: the archive, the link, the target's answer. */
	public static final int ERROR_FILE = 1, ERROR_CONNECTION = 2, ERROR_DEVICE = 3;

	/** Called on the thread that delivers the GATT callbacks. */
	public interface Listener {
		void onStarted(int total);

		void onProgress(int sent, int total);

		void onCompleted();

		void onError(int error, int errorType, String message);
	}

	private final Context context;
	private final String address;
	private final int zipRawId;
	private final Listener listener;
	private byte[] image;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic control, packet;
	private int sent;
	private byte lastOp;
	private boolean finished;

	public DfuTransfer(Context context, String address, int zipRawId, Listener listener) {
		this.context = context;
		this.address = address;
		this.zipRawId = zipRawId;
		this.listener = listener;
	}

	/** Reads the archive and connects to the target; the rest follows from its callbacks. */
	public void start() {
		try {
			image = readImage();
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			finish(0, ERROR_FILE, "no firmware image in the archive");
			return;
		}
		gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, this);
	}

	/** Drops the link; nothing is reported after this. */
	public synchronized void close() {
		finished = true;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	private byte[] readImage() throws IOException {
		ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(zipRawId));
		try {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (e.getName().endsWith(".bin")) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n = zip.read(buf); n > 0; n = zip.read(buf)) {
						out.write(buf, 0, n);
					}
					return out.toByteArray();
				}
			}
			return null;
		} finally {
			zip.close();
		}
	}

	/** Ends the run once: an error (errorType != 0) or completion. */
	private synchronized void finish(int error, int errorType, String message) {
		if (finished) {
			return;
		}
		close();
		if (errorType == 0) {
			listener.onCompleted();
		} else {
			listener.onError(error, errorType, message);
		}
	}

	private void write(BluetoothGattCharacteristic c, byte[] value) {
		lastOp = c == control ? value[0] : 0;
		c.setValue(value);
		gatt.writeCharacteristic(c);
	}

	private void sendPacket() {
		int n = Math.min(PACKET_SIZE, image.length - sent);
		byte[] p = Arrays.copyOfRange(image, sent, sent + n);
		sent += n;
		write(packet, p);
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			finish(status, ERROR_CONNECTION, "device disconnected");
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService s = gatt.getService(SERVICE);
		if (s == null) {
			finish(status, ERROR_DEVICE, "device has no upgrade service");
			return;
		}
		control = s.getCharacteristic(CONTROL);
		packet = s.getCharacteristic(PACKET);
		gatt.setCharacteristicNotification(control, true);
		BluetoothGattDescriptor d = control.getDescriptor(CCCD);
		d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(d);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		CRC32 crc = new CRC32();
		crc.update(image);
		write(control, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put(OP_START)
				.putInt(image.length).putInt((int) crc.getValue()).array());
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
		byte[] v = c.getValue();
		if (c != control || v == null || v.length < 3 || v[0] != OP_RESPONSE) {
			return;
		}
		if (v[2] != 0) {
			finish(v[2], ERROR_DEVICE, "device refused step " + v[1]);
		} else if (v[1] == OP_START) {
			listener.onStarted(image.length);
			sendPacket();
		} else if (v[1] == OP_VALIDATE) {
			write(control, new byte[] {OP_ACTIVATE});
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			finish(status, ERROR_CONNECTION, "write failed");
		} else if (c == packet) {
			listener.onProgress(sent, image.length);
			if (sent < image.length) {
				sendPacket();
			} else {
				write(control, new byte[] {OP_VALIDATE});
			}
		} else if (c == control && lastOp == OP_ACTIVATE) {
			finish(0, 0, null);
		}
	}
}
