/*
 * Checks the sleep detail screen for one day, opened with a negative day offset as the sleep
 * summary sends it. The tests assert the times of falling asleep and waking, the stage lengths and
 * the chart's series, which is read by reflection. They also pin which records belong to a day's
 * night: the last falling asleep before waking counts, and a night may run until 10:00.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.belmetro.HealthRecords;
import com.belmetro.entity.SleepStatusObject;
import com.belmetro.healthtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SleepDetailActivityTest {

	private final HealthRecords records = new HealthRecords();

	/**
	 * Sets the system clock to 24-hour format so the times read as 23:00, not as 12-hour times.
	 */
	@Before
	public void clock24h() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
	}

	/** index: days from today (0, -1, ...), as the sleep screen sends it */
	private static Activity open(int index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SleepDetailActivity.class).putExtra("index", index);
		// Builds the screen with the extra set, so it loads the night that many days back.
		Activity a = Robolectric.buildActivity(SleepDetailActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** fell asleep, woke up, total, deep, light, awake */
	private static String night(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.fall_sleep, R.id.weak_sleep, R.id.sleep_long, R.id.deep_long, R.id.tint_long, R.id.clear_time }) {
			s.append(((TextView) a.findViewById(id)).getText()).append(id == R.id.clear_time ? "" : " / ");
		}
		return s.toString();
	}

	private static String chart(Activity a) {
		// Reads the panel's private series field by reflection. Each entry prints as
		// start+length:type, with the start in minutes counted from the day before's midnight.
		ArrayList<SleepStatusObject> series = ReflectionHelpers.getField(a.findViewById(R.id.sleep_panel), "series");
		StringBuilder s = new StringBuilder();
		for (SleepStatusObject o : series) {
			s.append(o.getAction_time()).append('+').append(o.getAction_long()).append(':').append(o.getAction_type()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void showsTheNightOfTheDayItIsOpenedFor() {
		records.sleep(1, 1, 1380, 1, 1);
		records.sleep(2, 0, 60, 0, 2);
		records.sleep(3, 0, 210, 0, 3);
		records.sleep(4, 0, 240, 0, 1);
		records.sleep(5, 0, 420, 0, 3);
		// Day offset 3 at 22:00 and day offset 2 at 01:15: a night crossing midnight is shown on
		// the day it ends, which is open(-2).
		records.sleep(6, 3, 1320, 1, 1);
		records.sleep(7, 2, 75, 0, 3);

		Activity today = open(0);
		// Deep 2h plus 3h, light 2h30 and awake 30 min, as in the night 23:00 to 07:00.
		assertEquals("23:00 / 7:00 / 08h 00min / 05h 00min / 02h 30min / 00h 30min", night(today));
		// the first quarter hour is drawn as light sleep
		assertEquals("1380+15:2 1395+105:1 1500+150:2 1650+30:3 1680+180:1", chart(today));
		assertEquals("22:00 / 1:15 / 03h 15min / 03h 15min / 00h 00min / 00h 00min", night(open(-2)));
		// No night ends yesterday, so every field shows dashes.
		assertEquals("-- / -- / -- / -- / -- / --", night(open(-1)));
	}

	@Test
	public void aNightRunsFrom10To10AndFromItsLastFallingAsleep() {
		records.sleep(1, 1, 540, 1, 1); // 09:00 the day before: the night before
		records.sleep(2, 1, 780, 1, 1); // a nap at 13:00, before the last falling asleep: dropped
		records.sleep(3, 1, 840, 0, 3);
		records.sleep(4, 1, 1380, 1, 1);
		records.sleep(5, 0, 60, 0, 2);
		records.sleep(6, 0, 90, 0, 2);
		records.sleep(7, 0, 600, 0, 3); // 10:00 still ends this night
		records.sleep(8, 0, 660, 0, 1); // 11:00: the next night
		Activity a = open(0);
		// Totals count deep from 23:00 to 01:00 as 2h. Light runs from 01:00 until the 10:00
		// record, 9h.
		assertEquals("23:00 / 10:00 / 11h 00min / 02h 00min / 09h 00min / 00h 00min", night(a));
		// The last entry runs 510 min, from 01:30 (1530) to 10:00 the next morning (2040).
		assertEquals("1380+15:2 1395+105:1 1500+30:2 1530+510:2", chart(a));
	}

	@Test
	public void aNightEndingAfter10ShowsItsWakeUpTime() {
		records.sleep(1, 1, 780, 1, 1); // 13:00 the day before, up at 14:00
		records.sleep(2, 1, 840, 0, 3);
		// Only a night from 13:00 to 14:00 the day before exists. Since it is the only one,
		// today's screen shows it with its real wake time.
		assertEquals("13:00 / 14:00 / 01h 00min / 01h 00min / 00h 00min / 00h 00min", night(open(0)));
	}
}
