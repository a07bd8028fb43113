/*
 * Runs DFUService against a DfuTarget and checks what the progress listener hears in three failure
 * cases: a link that drops during the image, a band that refuses START, and a service destroyed
 * while waiting for the band. setUp registers a listener that turns each callback into a string,
 * so each test compares the full event list. run() starts the service through DfuServiceInitiator,
 * hands the resulting start intent to the target, and drains the main looper so that pending
 * events reach the listener.
 */
package com.belmetro.upgrade.ble.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belmetro.healthtracker.R;
import com.belmetro.upgrade.DfuTarget;
import com.belmetro.upgrade.ble.utils.DfuProgressListenerAdapter;
import com.belmetro.upgrade.ble.utils.DfuServiceInitiator;
import com.belmetro.upgrade.ble.utils.DfuServiceListenerHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DFUServiceTest {
	private static final String ADDR = "C0:11:22:33:44:55";
	/**
	 * Filled by the listener in event order; each test compares the whole list.
	 */
	private final List<String> events = new ArrayList<String>();
	private Application app;
	private DfuTarget target;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		target = new DfuTarget(ADDR, "DfuTarg");
		DfuServiceListenerHelper.registerProgressListener(app, new DfuProgressListenerAdapter() {
			@Override
			public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int part, int parts) {
				events.add(deviceAddress + " " + percent + "%");
			}

			@Override
			public void onDfuCompleted(String deviceAddress) {
				events.add(deviceAddress + " completed");
			}

			@Override
			public void onDfuAborted(String deviceAddress) {
				events.add(deviceAddress + " aborted");
			}

			@Override
			public void onError(String deviceAddress, int error, int errorType, String message) {
				events.add(deviceAddress + " error " + error + " type " + errorType);
			}
		});
	}

	private ServiceController<DFUService> run() {
		new DfuServiceInitiator(ADDR).setDeviceName("DfuTarg").setKeepBond(true).setZip(R.raw.sma07_v112)
				.start(app, DFUService.class);
		// Under Robolectric, the start request is recorded as an intent, and the target builds and
		// starts the service from it.
		ServiceController<DFUService> c = target.serve(shadowOf(app).getNextStartedService());
		// Idling the main looper delivers pending listener events before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void droppedLinkMidImageIsAConnectionError() {
		// The link drops on the second packet, so only the progress after the first packet, 22%,
		// is heard before the connection error.
		target.dropOnPacket = 2;
		run();
		assertEquals("[" + ADDR + " 22%, " + ADDR + " error 0 type " + DfuTransfer.ERROR_CONNECTION + "]",
				events.toString());
		// After the error, the service must have closed its Gatt.
		assertTrue(shadowOf(target.gatt).isClosed());
	}

	@Test
	public void refusedStartIsADeviceError() {
		// A non-zero START status comes back as the error code, with the device error type.
		target.startStatus = 5;
		run();
		assertEquals("[" + ADDR + " error 5 type " + DfuTransfer.ERROR_DEVICE + "]", events.toString());
		// No packet is written once START has been refused.
		assertEquals(0, target.image.size());
	}

	@Test
	public void stoppingTheServiceMidRunAborts() {
		// START gets no answer, so the run keeps waiting and no event is heard until the service
		// is destroyed.
		target.silent = true;
		ServiceController<DFUService> c = run();
		assertTrue(events.isEmpty());
		// Destroying the service mid-run must report an abort and close the Gatt.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[" + ADDR + " aborted]", events.toString());
		assertTrue(shadowOf(target.gatt).isClosed());
	}
}
