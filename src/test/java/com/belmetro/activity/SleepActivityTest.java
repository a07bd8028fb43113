/*
 * Checks the sleep summary screen against sleep records built by HealthRecords. It covers the
 * figures of each night (date, total, quality rating, deep, light and awake times), paging back up
 * to 30 days and forward to today, opening the detail screen for the shown day, and reloading when
 * a record arrives.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.day;
import static com.belmetro.HealthRecords.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belmetro.HealthRecords;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {

	/**
	 * Puts the test sleep and user data where the screens read it; each test starts with a new
	 * one.
	 */
	private final HealthRecords records = new HealthRecords();

	/** day, total, quality, deep, light, awake */
	private static String night(Activity a) {
		// Joins the six fields in the order of the doc comment with " / " between them, so a whole
		// night fits in one assertion.
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.sleep_day, R.id.fall_time, R.id.sleep_quality, R.id.deep_long, R.id.tint_long, R.id.wake_times }) {
			s.append(((TextView) a.findViewById(id)).getText()).append(id == R.id.wake_times ? "" : " / ");
		}
		return s.toString();
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
		// A single idle after all the clicks, so several clicks are handled before the figures are
		// read.
		idle();
	}

	@Test
	public void showsEachNightFromTodayBackTo30Days() {
		// the night to today: 23:00 deep, 01:00 light, 03:30 awake, 04:00 deep, up at 07:00
		records.sleep(1, 1, 1380, 1, 1);
		// Today's night: deep 23:00 to 01:00 plus 04:00 to 07:00 is 5h, light 01:00 to 03:30 is
		// 2h30, awake 03:30 to 04:00 is 30 min, 8h in all.
		records.sleep(2, 0, 60, 0, 2);
		records.sleep(3, 0, 210, 0, 3);
		records.sleep(4, 0, 240, 0, 1);
		records.sleep(5, 0, 420, 0, 3);
		// the night to two days ago: 23:00 deep, 02:00 light, up at 05:00
		records.sleep(6, 3, 1380, 1, 1);
		records.sleep(7, 2, 120, 0, 2);
		records.sleep(8, 2, 300, 0, 3);
		// 30 days back: deep from 01:00 to 03:00, 2h in all, rated Poor.
		records.sleep(9, 30, 60, 1, 1);
		records.sleep(10, 30, 180, 0, 3);
		SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
		idle();

		assertEquals("Today / 08h 00min / Good / 05h 00min / 02h 30min / 00h 30min", night(a));
		click(a, R.id.pre_day, 1);
		// No records the night before yesterday, so every length reads zero and the rating is
		// Poor.
		assertEquals(day(1, "MM-dd") + " / 00h 00min / Poor / 00h 00min / 00h 00min / 00h 00min", night(a));
		click(a, R.id.pre_day, 1);
		assertEquals(day(2, "MM-dd") + " / 06h 00min / Normal / 03h 00min / 03h 00min / 00h 00min", night(a));

		// 30 days back is the oldest
		click(a, R.id.pre_day, 29);
		assertEquals(day(30, "MM-dd") + " / 02h 00min / Poor / 02h 00min / 00h 00min / 00h 00min", night(a));
		click(a, R.id.sleep_detail_layout, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SleepDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the shown day as a negative offset from today, here -30.
		assertEquals(-30, detail.getIntExtra("index", 0));
		// 31 forward clicks starting 30 days back must end on Today.
		click(a, R.id.next_day, 31);
		assertEquals("Today / 08h 00min / Good / 05h 00min / 02h 30min / 00h 30min", night(a));

		// a record the band adds reloads the shown night: awake on until 08:00
		records.sleep(11, 0, 480, 0, 3);
		idle();
		assertEquals("Today / 09h 00min / Too long / 05h 00min / 02h 30min / 01h 30min", night(a));
	}

	@Test
	public void littleDeepSleepInANormalLengthNightIsPoorAfterAGoodOne() {
		// today: 23:00 deep, 03:00 light, up at 07:00; the night before: 23:00 deep, 01:00 light, up at 06:00
		records.sleep(1, 1, 1380, 1, 1);
		records.sleep(2, 0, 180, 0, 2);
		records.sleep(3, 0, 420, 0, 3);
		records.sleep(4, 2, 1380, 1, 1);
		records.sleep(5, 1, 60, 0, 2);
		records.sleep(6, 1, 360, 0, 3);
		SleepActivity a = Robolectric.buildActivity(SleepActivity.class).setup().get();
		idle();
		// Today: deep 23:00 to 03:00 and light 03:00 to 07:00, 4h each and 8h in all, rated Good.
		assertEquals("Today / 08h 00min / Good / 04h 00min / 04h 00min / 00h 00min", night(a));
		click(a, R.id.pre_day, 1);
		// The night before: 7h in all but only 2h deep (23:00 to 01:00) and 5h light, rated Poor.
		assertEquals(day(1, "MM-dd") + " / 07h 00min / Poor / 02h 00min / 05h 00min / 00h 00min", night(a));
	}
}
