/*
 * Checks the step goal screen. A touch on the dial sets the goal in thousands, and the screen
 * shows the steps, distance and calories for that goal and an exercise label. Submit stores the
 * goal, saves it to the app's progress, sends it to the band and writes it to the cloud profile.
 * The sport screen test reuses turnDialToQuarter to set the same goal.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.asks;
import static com.belmetro.HealthRecords.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.accloud.service.LocalCloud;
import com.belmetro.HealthRecords;
import com.belmetro.MyApplication;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportAimActivityTest {

	private final HealthRecords records = new HealthRecords();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Touches the dial at three o'clock: a quarter of 100, 25 thousand steps. */
	static void turnDialToQuarter(Activity a) {
		View dial = a.findViewById(R.id.seek_bar);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the right edge and half the height is enough. The dial reads it
		// as a quarter turn, 25000 steps.
		dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dial.getWidth(), dial.getHeight() / 2f, 0));
		idle();
	}

	@Test
	public void dialSetsTheGoalInThousandsAndSubmitStoresSendsAndSyncsIt() {
		LocalCloud.reset();
		LocalCloud.addAccount(HealthRecords.ACCOUNT, "123456", "Ann");
		// Logs into LocalCloud so submit can write steps_Aim to this account's profile; the
		// callbacks do nothing.
		AC.accountMgr().login(HealthRecords.ACCOUNT, "123456", new PayloadCallback<ACUserInfo>() {
			public void success(ACUserInfo info) {
			}

			public void error(ACException e) {
			}
		});
		records.user(1, 70, 170, 0);
		SportAimActivity a = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		idle();
		// first visit: the goal shown (20000) is stored
		assertEquals("20000 steps", text(a, R.id.steps));
		// Opening the screen with no goal stored saves the 20000 it shows.
		assertEquals(20000, records.dao.getAim(HealthRecords.ACCOUNT).getSteps());

		turnDialToQuarter(a);
		assertEquals("25000", text(a, R.id.step_aim));
		assertEquals("25000 steps", text(a, R.id.steps));
		// 25000 × 76.5 cm = 1912500 cm = 19.1 km; 25000 × 70 × 0.55 = 962500 cal = 962.5 kcal.
		assertEquals("19.1 km", text(a, R.id.distance));
		assertEquals("962.5 kcal", text(a, R.id.calories));
		assertEquals("Moderate exercise", text(a, R.id.sport_rt));

		a.findViewById(R.id.submit_btn).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(25000, records.dao.getAim(HealthRecords.ACCOUNT).getSteps());
		// The app's progress holds the dial position, 25 for 25000 steps.
		assertEquals(25, ((MyApplication) a.getApplication()).getProgress());
		// The first request to the band has action key 0x27 and carries the new goal as steps.
		assertEquals(0x27, asks().get(0).getIntExtra("action_key", 0));
		assertEquals(25000, asks().get(0).getIntExtra("steps", 0));
		assertEquals(25000, LocalCloud.profileOf(HealthRecords.ACCOUNT).getInt("steps_Aim"));
	}

	@Test
	public void imperialGoalDistanceTakesFeetAndInches() {
		// 5.5 ft = 5 ft 6 in = 167.64 cm x 0.45 cm a step x 25000 = 18.86 km = 11.7 mi
		records.user(0, 132, 5.5f, 1);
		SportAimActivity a = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		idle();
		turnDialToQuarter(a);
		assertEquals("11.7 mi", text(a, R.id.distance));
		// Calories use the user's weight in pounds converted to kg and the 0.46 factor set for
		// this user.
		assertEquals("688.6 kcal", text(a, R.id.calories));
	}

	@Test
	public void submitWithoutTurningTheDialKeepsTheStoredGoal() {
		records.user(1, 70, 170, 0);
		SportAimActivity a = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		idle();
		turnDialToQuarter(a);
		a.findViewById(R.id.submit_btn).performClick();
		// A second screen opens on the stored 25000; submitting it without a touch keeps that goal
		// and the progress value 25.
		a = Robolectric.buildActivity(SportAimActivity.class).setup().get();
		idle();
		a.findViewById(R.id.submit_btn).performClick();
		idle();
		assertEquals(25000, records.dao.getAim(HealthRecords.ACCOUNT).getSteps());
		assertEquals(25, ((MyApplication) a.getApplication()).getProgress());
	}
}
