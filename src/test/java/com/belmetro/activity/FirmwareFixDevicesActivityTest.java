/*
 * Runs the repair path for one product. The screen, opened with the coach_fix name, scans over
 * Bluetooth LE and lists what it finds. A tap on the row starts an upgrade service that the
 * DfuTarget answers. The test checks the progress dialog at 100%, the firmware image the target
 * received and its activation. It then checks that the dialog and the screen close a short time
 * later.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmetro.healthtracker.R;
import com.belmetro.upgrade.DfuTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirmwareFixDevicesActivityTest {

	@Test
	public void repairRunUpgradesTheFoundBandWithTheProductsArchive() {
		Application app = RuntimeEnvironment.getApplication();
		DfuTarget target = new DfuTarget("C0:11:22:33:44:55", "DfuTarg");
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66");
		shadowOf(band).setName("SM07");
		FirmwareFixDevicesActivity a = Robolectric.buildActivity(FirmwareFixDevicesActivity.class,
				new Intent().putExtra("name", app.getString(R.string.coach_fix))).setup().get();

		// The screen's single LE scan callback is fed results directly. Three results from two
		// devices, with the DfuTarget seen twice, leave one row.
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		scan.onLeScan(band, -50, new byte[0]);
		scan.onLeScan(target.device, -40, new byte[0]);
		scan.onLeScan(target.device, -40, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(1, lv.getAdapter().getCount());

		shadowOf(lv).performItemClick(0);
		// The DfuTarget takes the service the row tap started, and idling delivers its progress to
		// the dialog.
		target.serve(shadowOf(a).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.upgrade_progress_bar)).getProgress());
		assertEquals("100%", ((TextView) progress.findViewById(R.id.upgrade_progress_text)).getText().toString());
		// The image's text begins with the archive name picked for the coach_fix product.
		assertTrue(target.image.toString().startsWith("asma07_v122 "));
		assertTrue(target.activated);

		// Advancing the looper clock by 200 ms lets the delayed close run: the dialog is dismissed
		// and the screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(progress.isShowing());
		assertTrue(a.isFinishing());
	}
}
