/*
 * Checks the daily activity screen built on HealthRecords data. The tests cover steps, distance
 * and calories per day (worked out from the user's weight and height when a record has no
 * calories), paging back up to 30 days, and reloading on a new record. They also cover the detail
 * and ranking screens, the pull-to-refresh exchange with the band, and the round trip to set the
 * step goal.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.asks;
import static com.belmetro.HealthRecords.day;
import static com.belmetro.HealthRecords.idle;
import static com.belmetro.HealthRecords.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belmetro.HealthRecords;
import com.belmetro.MyApplication;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.PullToRefresthLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SportActivityTest {

	/**
	 * Provides the user, sport and goal data the screen reads, plus the helpers idle, until and
	 * asks.
	 */
	private final HealthRecords records = new HealthRecords();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
			// Runs the looper after each click, unlike the sleep test's helper, so each page
			// change is loaded before the next click.
			idle();
		}
	}

	@Test
	public void showsEachDaysFiguresFromTodayBackTo30Days() throws Exception {
		// Metric user of 70 kg and 170 cm; records 1 and 2 are both today, 10000 steps in all.
		records.user(1, 70, 170, 0);
		records.sport(1, 0, 10, 6000, 0, 0);
		records.sport(2, 0, 40, 4000, 0, 0);
		records.sport(3, 2, 10, 2000, 0, 0);
		records.sport(4, 30, 5, 1000, 0, 0);
		// 31 days back: past the oldest page, so never shown.
		records.sport(5, 31, 5, 500, 0, 0);
		AimEntity aim = new AimEntity();
		aim.setSteps(8000);
		records.dao.addAim(HealthRecords.ACCOUNT, aim);
		SportActivity a = Robolectric.buildActivity(SportActivity.class).setup().get();

		// 70 kg x 0.55 cal a step; 170 cm x 0.45 cm a step, cut to one decimal
		until((TextView) a.findViewById(R.id.aim_value), "8000");
		until((TextView) a.findViewById(R.id.steps), "10000 steps");
		assertEquals("7.6 km", text(a, R.id.distance));
		assertEquals("385.0 kcal", text(a, R.id.calories));
		assertEquals("Today", text(a, R.id.sport_day));

		click(a, R.id.pre_day, 1);
		assertEquals(day(1, "MM-dd"), text(a, R.id.sport_day));
		assertEquals("0 steps", text(a, R.id.steps));
		assertEquals("0.0 km", text(a, R.id.distance));
		assertEquals("0.0 kcal", text(a, R.id.calories));
		click(a, R.id.pre_day, 1);
		assertEquals("2000 steps", text(a, R.id.steps));
		// 2000 steps: 2000 × 76.5 cm = 1.53 km, shown as 1.5; 2000 × 38.5 cal = 77.0 kcal.
		assertEquals("1.5 km", text(a, R.id.distance));
		assertEquals("77.0 kcal", text(a, R.id.calories));

		// 30 days back is the oldest: across month ends, never to day 31
		click(a, R.id.pre_day, 29);
		assertEquals(day(30, "MM-dd"), text(a, R.id.sport_day));
		assertEquals("1000 steps", text(a, R.id.steps));
		// 30 forward clicks from 30 days back reach Today; one more click stays on Today.
		click(a, R.id.next_day, 30);
		assertEquals("Today", text(a, R.id.sport_day));
		click(a, R.id.next_day, 1);
		assertEquals("10000 steps", text(a, R.id.steps));

		// a record the band adds reloads the shown day
		records.sport(6, 0, 60, 1000, 0, 0);
		idle();
		assertEquals("11000 steps", text(a, R.id.steps));

		click(a, R.id.circle, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the shown day's date string and the current goal.
		assertEquals(day(0), detail.getStringExtra("date"));
		assertEquals(8000, detail.getIntExtra("aim_num", 0));
		click(a, R.id.tv_ranking, 1);
		assertEquals(RankActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imperialUnitsTakePoundsFeetAndInchesAndShowMiles() throws Exception {
		// 132 lb = 59.87 kg x 0.46 (not male); 5.5 ft = 5 ft 6 in = 167.64 cm
		records.user(0, 132, 5.5f, 1);
		records.sport(1, 0, 10, 10000, 0, 0);
		SportActivity a = Robolectric.buildActivity(SportActivity.class).setup().get();
		until((TextView) a.findViewById(R.id.steps), "10000 steps");
		assertEquals("4.6 mi", text(a, R.id.distance));
		assertEquals("275.4 kcal", text(a, R.id.calories));
		// the detail screen works a record without calories out the same way
		click(a, R.id.circle, 1);
		// Opens the detail screen with the exact intent the circle click recorded.
		Activity d = Robolectric.buildActivity(SportDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("4.6 mi", text(d, R.id.distance));
		assertEquals("275.4 kcal", text(d, R.id.calories));
	}

	private static void pull(PullToRefresthLayout pt) {
		// A downward drag from y 5 to y 1000 in the middle of the layout, in three events 50 ms
		// apart, enough to trigger a refresh.
		long t = SystemClock.uptimeMillis();
		float x = pt.getWidth() / 2f;
		pt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		pt.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 1000, 0));
		pt.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 1000, 0));
	}

	@Test
	public void pullAsksTheBandAndEndsOnItsReply() {
		SportActivity a = Robolectric.buildActivity(SportActivity.class).setup().get();
		idle();
		PullToRefresthLayout pt = (PullToRefresthLayout) a.findViewById(R.id.pt);

		// no band: nothing is asked, the refresh fails at once
		pull(pt);
		assertFalse(pt.isRefreshing());
		assertTrue(asks().isEmpty());

		((MyApplication) a.getApplication()).isConnected = true;
		pull(pt);
		assertTrue(pt.isRefreshing());
		assertEquals(1, asks().size());
		// asks() returns the requests sent toward the band; a pull sends exactly one, with action
		// key 0x42.
		assertEquals(0x42, asks().get(0).getIntExtra("action_key", 0));
		// The band's reply comes in as this broadcast; a true result ends the refresh.
		a.sendBroadcast(new Intent("refresh_data").putExtra("refresh_result", true));
		idle();
		assertFalse(pt.isRefreshing());
	}

	@Test
	public void goalIsSetOnTheAimScreenAndShownOnReturn() throws Exception {
		SportActivity a = Robolectric.buildActivity(SportActivity.class).setup().get();
		// With no goal stored, the screen shows 20000.
		until((TextView) a.findViewById(R.id.aim_value), "20000");
		click(a, R.id.aim_value, 1);
		ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SportAimActivity.class.getName(), forResult.intent.getComponent().getClassName());

		SportAimActivity aim = Robolectric.buildActivity(SportAimActivity.class, forResult.intent).setup().get();
		idle();
		SportAimActivityTest.turnDialToQuarter(aim);
		aim.findViewById(R.id.submit_btn).performClick();
		assertTrue(aim.isFinishing());

		// Hands the aim screen's result code back to the sport screen, which then reloads the
		// stored goal.
		shadowOf(a).receiveResult(forResult.intent, shadowOf(aim).getResultCode(), null);
		until((TextView) a.findViewById(R.id.aim_value), "25000");
	}
}
