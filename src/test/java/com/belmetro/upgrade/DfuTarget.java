/*
 * Plays the band's side of a DFU exchange over Robolectric's Bluetooth shadows. On construction it
 * builds a service with a control and a packet characteristic and registers an interceptor, so
 * each new Gatt connection to the device gets that service and a Peer callback wrapped around the
 * app's own. Peer passes each event on to the app, appends packet writes to image, and answers
 * START and VALIDATE writes on control with a response notification; ACTIVATE only sets activated.
 * Tests tune a run through the public fields startStatus, dropOnPacket and silent before
 * connecting.
 */
package com.belmetro.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.belmetro.upgrade.ble.service.DFUService;
import com.belmetro.upgrade.ble.service.DfuTransfer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * Test stand-in for a band in upgrade mode: answers DfuTransfer's protocol over Robolectric's
 * Bluetooth shadows and keeps the image it receives.
 */
public class DfuTarget {
	public final BluetoothDevice device;
	/**
	 * Collects every packet write in order; VALIDATE checks its length and CRC-32 against the
	 * values sent with START.
	 */
	public final ByteArrayOutputStream image = new ByteArrayOutputStream();
	/**
	 * Set by the interceptor on each new connection; connect() needs it, so it stays null until
	 * the app has opened a Gatt.
	 */
	public BluetoothGatt gatt;
	/** Status sent back for START; 0 accepts. */
	public int startStatus = 0;
	/** Link drops on this packet (1-based); 0 never. */
	public int dropOnPacket = 0;
	/** Never answers START. */
	public boolean silent;
	/**
	 * Set when an ACTIVATE command arrives and never cleared.
	 */
	public boolean activated;

	private final BluetoothGattService service = new BluetoothGattService(DfuTransfer.SERVICE,
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(DfuTransfer.CONTROL,
			BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattCharacteristic packet = new BluetoothGattCharacteristic(DfuTransfer.PACKET,
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	/**
	 * size and crc come from the START command; packets counts packet writes for comparison with
	 * dropOnPacket.
	 */
	private int size, crc, packets;

	public DfuTarget(String address, String name) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		// The descriptor lets the app enable notifications on control, which is how answers reach
		// it.
		control.addDescriptor(new BluetoothGattDescriptor(DfuTransfer.CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(control);
		service.addCharacteristic(packet);
		// Every Gatt opened to this device is captured and given the service and the wrapping
		// callback.
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt g) {
				gatt = g;
				ShadowBluetoothGatt sg = shadowOf(g);
				sg.addDiscoverableService(service);
				sg.allowCharacteristicNotification(control);
				// The app's own callback is wrapped, so each write passes through Peer first.
				sg.setGattCallback(new Peer(sg.getGattCallback()));
			}
		});
	}

	/** Runs the service for a start intent and lets the app connect. */
	public ServiceController<DFUService> serve(Intent started) {
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1; connect() comes
		// after it, since gatt is only set once the service has opened its connection.
		ServiceController<DFUService> c = Robolectric.buildService(DFUService.class, started).create().startCommand(0, 1);
		connect();
		return c;
	}

	public void connect() {
		// Reports the link as connected; the shadow passes this on to the wrapped callback.
		shadowOf(gatt).notifyConnection(device.getAddress());
	}

	private class Peer extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Peer(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			// A copy is taken, so later changes to the characteristic's value do not alter what is
			// checked here.
			byte[] v = c.getValue().clone();
			if (c == packet) {
				// A packet is kept even when the link drops on it, so image shows everything that
				// was written.
				image.write(v, 0, v.length);
				// packets counts from 1, so dropOnPacket = 2 disconnects on the second write, and
				// the app gets no write confirmation for that packet.
				if (++packets == dropOnPacket) {
					shadowOf(g).notifyDisconnection(device.getAddress());
					return;
				}
				app.onCharacteristicWrite(g, c, status);
				return;
			}
			// The app sees its control write confirmed before any answer is notified.
			app.onCharacteristicWrite(g, c, status);
			if (v[0] == DfuTransfer.OP_START && !silent) {
				// The 8 bytes after the opcode hold size and then CRC, each as a little-endian
				// int.
				ByteBuffer b = ByteBuffer.wrap(v, 1, 8).order(ByteOrder.LITTLE_ENDIAN);
				size = b.getInt();
				crc = b.getInt();
				answer(g, DfuTransfer.OP_START, startStatus);
			} else if (v[0] == DfuTransfer.OP_VALIDATE) {
				CRC32 got = new CRC32();
				got.update(image.toByteArray());
				// Status is 0 only if the byte count and the CRC-32 of all received bytes match
				// START; the CRC is cast to int so it compares with the signed value that was
				// sent.
				answer(g, DfuTransfer.OP_VALIDATE, image.size() == size && (int) got.getValue() == crc ? 0 : 1);
			} else if (v[0] == DfuTransfer.OP_ACTIVATE) {
				activated = true;
			}
		}

		private void answer(BluetoothGatt g, byte op, int status) {
			// Each answer has the form {OP_RESPONSE, opcode answered, status} and arrives as a
			// change notification on control.
			control.setValue(new byte[] {DfuTransfer.OP_RESPONSE, op, (byte) status});
			app.onCharacteristicChanged(g, control);
		}
	}
}
