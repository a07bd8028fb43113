/*
 * Drives the unbind flow end to end against the Watch test band. A logged-in service, a stored
 * alarm and two reminder settings are set up first. The test then clicks the unbond button and its
 * confirm dialog. It checks that the app asked the band to unbind and dropped its bond record,
 * alarms and reminders. It also checks that the unbonded icon is shown and the service stopped
 * itself.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.belmetro.MyApplication;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.Watch;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnBondActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Watch watch = new Watch("SM07");

	@After
	public void tearDown() {
		watch.close();
	}

	@Test
	public void unbindingTellsTheBandAndClearsTheBondAlarmsAndReminders() throws Exception {
		BlueToothService service = watch.loggedIn("SM07");
		// Both reminders start on so the asserts can see them turned off; loggedIn stored the
		// account "tester" that the alarm below is filed under.
		Watch.setting("lost_notice", true);
		Watch.setting("long_sit", true);
		SmaDao dao = new SmaDao(app);
		ClockEntity clock = new ClockEntity();
		clock.setClock_time("7:30");
		dao.addNewClock("tester", clock);
		UnBondActivity unbond = Robolectric.buildActivity(UnBondActivity.class).setup().get();

		unbond.findViewById(R.id.unbond_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_submit).performClick();
		// Waits until the app has written a frame with command 3 and key 5 to the band.
		watch.awaitFrame(3, 5);
		Watch.awaitBroadcast("UnBondingActionResult");
		// Lets the activity handle the result broadcast before its views and stored state are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		MyApplication a = (MyApplication) app;
		assertFalse(a.getBonded());
		assertEquals("", a.getBondedDeviceAddress());
		assertTrue(dao.queryClockList("tester").isEmpty());
		SharedPreferences sp = app.getSharedPreferences("sma", Context.MODE_PRIVATE);
		// The default is true, so these pass only if the keys were written back as false; a
		// removed key would return true and fail.
		assertFalse(sp.getBoolean("lost_notice", true));
		assertFalse(sp.getBoolean("long_sit", true));
		assertEquals(R.drawable.unbond_btn,
				shadowOf(((ImageView) unbond.findViewById(R.id.unbond_status)).getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
