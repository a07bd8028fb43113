/*
 * Runs an over-the-air upgrade of a simulated band from start to finish. The application is set to
 * a watch type, OtaManager connects to the band's device, and a DfuTarget answers the transfer.
 * The callback records every event, so the expected list fixes the whole sequence: a start with a
 * total of 90, progress at 20, 40, 60, 80 and 90, then completion.
 */
package com.belmetro.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmetro.MyApplication;
import com.belmetro.upgrade.DfuTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtaManagerTest {

	@Test
	public void upgradesTheBandWithTheArchiveForItsType() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editWatchType("SM07B");
		app.editFirmType("");
		DfuTarget band = new DfuTarget("C0:11:22:33:44:77", "SM07B");
		final List<String> events = new ArrayList<String>();
		OtaManager ota = OtaManager.getOtaManager(app);
		ota.setGattCallbacks(new OtaCallbacks() {
			@Override
			public void onOTATransferStarted(int totalSize) { events.add("start " + totalSize); }
			@Override
			public void onOTATranfering(int sizeTransfered) { events.add("" + sizeTransfered); }
			@Override
			public void onOTATransferCompleted() { events.add("done"); }
			@Override
			public void onOTAError(int errorId) { events.add("error " + errorId); }
		});
		ota.resetStatus();
		ota.connect(app, band.device);
		// The band's connection is raised only after ota.connect, because DfuTarget captures the
		// Gatt in its interceptor when that connection is opened, and connect() uses it.
		band.connect();
		assertEquals("[start 90, 20, 40, 60, 80, 90, done]", events.toString());
		// The received bytes, read as text, must begin with the expected archive prefix.
		assertTrue(band.image.toString().startsWith("sma07b_v111 "));
		// activated turns true only once the band has received the activate command.
		assertTrue(band.activated);
	}
}
