/*
 * Checks the heart screens against readings written through HealthRecords. It covers the day view
 * with its latest or mean figure and max, stepping between days, the request sent to the band on
 * opening, the detail chart and the per-day list. It also covers the exercise heart-rate screen.
 * Tests compare whole strings built from the shown texts and read the chart points by reflection.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.asks;
import static com.belmetro.HealthRecords.day;
import static com.belmetro.HealthRecords.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.HealthRecords;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.HeartPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HeartActivityTest {

	private final HealthRecords records = new HealthRecords();

	/** day, what the big figure is, the figure, mean, max */
	private static String shown(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.heart_day, R.id.heart_rate_day, R.id.heart_status, R.id.heart_mean_value, R.id.heart_max_value }) {
			// Texts are joined with " / " except after the max, which matches the assertion
			// strings.
			s.append(((TextView) a.findViewById(id)).getText()).append(id == R.id.heart_max_value ? "" : " / ");
		}
		return s.toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Readings 1 to 4 show on today and 5 and 6 two days back, with reading 2 a failed 0; the
	 * reading of 99 appears on none of the screens checked.
	 */
	private HeartActivity openWithReadings() {
		records.rate(1, 0, 16, 60);
		records.rate(2, 0, 17, 0);
		records.rate(3, 0, 18, 81);
		records.rate(4, 0, 20, 70);
		records.rate(5, 2, 30, 55);
		records.rate(6, 2, 31, 65);
		records.rate(7, 40, 31, 99);
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		idle();
		return a;
	}

	@Test
	public void showsEachDayAndAsksTheBandForReadings() {
		// With watch_type SM07 in the sma preferences, the first ask carries action_key 67;
		// without it the key is absent, as otherBandsAreAskedWithoutAKey shows.
		records.app.getSharedPreferences("sma", Context.MODE_PRIVATE).edit().putString("watch_type", "SM07").commit();
		HeartActivity a = openWithReadings();
		assertEquals(67, asks().get(0).getIntExtra("action_key", 0));
		// the latest reading; failed readings (0) are not in the mean
		assertEquals("Today / Latest / 70 / 70 bpm / 81 bpm", shown(a));
		// Today's mean leaves out the 0: (60 + 81 + 70) / 3 is 70.33, shown as 70, with max 81.
		// next_day from today stays on today.
		click(a, R.id.next_day);
		assertEquals("Today / Latest / 70 / 70 bpm / 81 bpm", shown(a));
		click(a, R.id.pre_day);
		// A day with no readings shows Mean with zeros.
		assertEquals(day(1, "MM-dd") + " / Mean / 0 / 0 bpm / 0 bpm", shown(a));
		click(a, R.id.pre_day);
		// Two days back, the mean of 55 and 65 is 60 and the max is 65.
		assertEquals(day(2, "MM-dd") + " / Mean / 60 / 60 bpm / 65 bpm", shown(a));
		click(a, R.id.next_day);
		click(a, R.id.next_day);

		// readings the band sends are stored by the service: the screen reloads
		records.rate(8, 0, 22, 90);
		idle();
		// With 90 added, the mean is (60 + 81 + 70 + 90) / 4 = 75.25, shown as 75, and 90 becomes
		// both latest and max.
		assertEquals("Today / Latest / 90 / 75 bpm / 90 bpm", shown(a));
	}

	@Test
	public void otherBandsAreAskedWithoutAKey() {
		Robolectric.buildActivity(HeartActivity.class).setup();
		assertFalse(asks().get(0).hasExtra("action_key"));
	}

	@Test
	public void detailDrawsTheShownDaysReadings() {
		HeartActivity a = openWithReadings();
		click(a, R.id.heart_detail_layout);
		Activity today = Robolectric.buildActivity(HeartDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(day(0), ((TextView) today.findViewById(R.id.heart_detail_date)).getText().toString());
		// The chart leaves out the failed 0 and numbers the remaining points 0, 1, 2.
		assertEquals("0:60 1:81 2:70", points(today));

		click(a, R.id.pre_day);
		click(a, R.id.heart_detail_layout);
		Activity empty = Robolectric.buildActivity(HeartDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(day(1), ((TextView) empty.findViewById(R.id.heart_detail_date)).getText().toString());
		// A day without readings draws no points, so the joined string is empty.
		assertEquals("", points(empty));
	}

	private static String points(Activity a) {
		return points(a, R.id.heart_chart);
	}

	private static String points(Activity a, int chart) {
		// The chart view's points field is read by reflection and written as key:rate pairs,
		// trimmed so an empty chart gives "".
		ArrayList<HeartPoint> points = ReflectionHelpers.getField(a.findViewById(chart), "points");
		StringBuilder s = new StringBuilder();
		for (HeartPoint p : points) {
			s.append(p.getKey()).append(':').append(p.getRate()).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void detailsListTheStoredReadingsByDay() {
		HeartActivity a = openWithReadings();
		click(a, R.id.heart_details);
		Intent details = shadowOf(a).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(HeartDetailsActivity.class, details).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.heart_details_list);
		assertEquals(2, rows.getAdapter().getCount());
		// The details list keeps the 0 in its text, unlike the mean and the chart, and has no row
		// for the empty day in between.
		assertEquals(day(0) + "\n60 0 81 70 bpm", rows.getAdapter().getItem(0));
		assertEquals(day(2) + "\n55 65 bpm", rows.getAdapter().getItem(1));
	}

	@Test
	public void exerciseHeartRateOpensFromTheHeartScreenAndDrawsItsChart() {
		HeartActivity a = openWithReadings();
		click(a, R.id.heart_monitor);
		Intent sportHeart = shadowOf(a).getNextStartedActivity();
		assertEquals(SportHeartActivity.class.getName(), sportHeart.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(SportHeartActivity.class, sportHeart).setup().get();
		// The exercise chart is compared point by point with twelve values, none of which is among
		// the readings stored above.
		assertEquals("0:65 1:50 2:70 3:55 4:65 5:50 6:70 7:55 8:65 9:60 10:65 11:55", points(s, R.id.sport_heart_line_chart));
		assertEquals("08", ((TextView) s.findViewById(R.id.sport_heart_anaerobic)).getText().toString());
		click(s, R.id.back_btn);
		assertTrue(s.isFinishing());
	}
}
