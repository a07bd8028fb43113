/*
 * Checks the sport detail screen for one date. Its totals for the day, the week and the month are
 * compared, as are the chart's private mode and points, read by reflection, for each button.
 * Records that carry calories are summed, while records without calories are counted once per slot
 * or day by their largest value and worked out from the user.
 */
package com.belmetro.activity;

import static com.belmetro.HealthRecords.day;
import static com.belmetro.HealthRecords.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belmetro.HealthRecords;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.SportPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {

	private final HealthRecords records = new HealthRecords();

	/**
	 * The goal is always 8000 here, so the aim label can be checked against it.
	 */
	private static SportDetailActivity open(String date) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SportDetailActivity.class);
		i.putExtra("date", date).putExtra("aim_num", 8000);
		SportDetailActivity a = Robolectric.buildActivity(SportDetailActivity.class, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Button 0 means read the figures as shown without tapping anything first.
	 */
	private static String figures(Activity a, int button) {
		if (button != 0) {
			a.findViewById(button).performClick();
			idle();
		}
		return ((TextView) a.findViewById(R.id.steps)).getText() + " / " + ((TextView) a.findViewById(R.id.distance)).getText()
				+ " / " + ((TextView) a.findViewById(R.id.calories)).getText();
	}

	@Test
	public void totalsOfTheDayTheWeekAndTheMonth() {
		records.user(1, 70, 170, 0);
		// The fifth and sixth arguments act as calories in cal and distance in metres. For today,
		// 120000 + 80000 cal = 200.0 kcal and 2000 + 1500 m = 3.5 km.
		records.sport(1, 0, 10, 3000, 120000, 2000);
		records.sport(2, 0, 40, 2000, 80000, 1500);
		records.sport(3, 3, 20, 4000, 160000, 3000);
		records.sport(4, 7, 20, 9000, 360000, 7000);
		records.sport(5, 20, 30, 1000, 40000, 800);
		records.sport(6, 30, 30, 7000, 280000, 5000);

		SportDetailActivity a = open(day(0));
		assertEquals("8000", ((TextView) a.findViewById(R.id.aim_value)).getText().toString());
		assertEquals("5000 steps / 3.5 km / 200.0 kcal", figures(a, 0));
		// the 7 and the 30 days the charts show, today included
		assertEquals("9000 steps / 6.5 km / 360.0 kcal", figures(a, R.id.btn_week));
		assertEquals("19000 steps / 14.3 km / 760.0 kcal", figures(a, R.id.btn_month));
		assertEquals("5000 steps / 3.5 km / 200.0 kcal", figures(a, R.id.btn_today));

		assertEquals("4000 steps / 3.0 km / 160.0 kcal", figures(open(day(3)), 0));
		assertEquals("0 steps / 0.0 km / 0.0 kcal", figures(open(day(1)), 0));
	}

	@Test
	public void everyRecordWithoutCaloriesOfTheDayCounts() {
		records.user(1, 70, 170, 0);
		records.sport(1, 0, 10, 3000, 0, 0);
		records.sport(2, 0, 40, 2000, 0, 0);
		// No calories stored, so both records are worked out from the user: 5000 × 76.5 cm = 3.8
		// km and 5000 × 38.5 cal = 192.5 kcal.
		assertEquals("5000 steps / 3.8 km / 192.5 kcal", figures(open(day(0)), 0));
	}

	private static int[] chart(Activity a, int button, int mode) {
		if (button != 0) {
			a.findViewById(button).performClick();
			idle();
		}
		Object view = a.findViewById(R.id.linechat);
		// Each view has its own expected mode: 0x10 for the day, 0x20 for the week and 0x30 for
		// the month.
		assertEquals(mode, (int) (Integer) ReflectionHelpers.getField(view, "mode"));
		ArrayList<SportPoint> points = ReflectionHelpers.getField(view, "points");
		int[] steps = new int[points.size()];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = points.get(i).getSteps();
		}
		return steps;
	}

	@Test
	public void chartBucketsTwoHoursDaysOfTheWeekAndOfTheMonth() {
		records.user(1, 70, 170, 0);
		// The third argument acts as a quarter-hour index: 10 and 12 both fall in slot 1 (quarters
		// 8 to 15), giving 3000 + 1000.
		records.sport(1, 0, 10, 3000, 100, 10);
		records.sport(2, 0, 12, 1000, 100, 10);
		// records without calories may repeat: the largest of a slot or a day stands for them
		records.sport(3, 0, 95, 500, 0, 0);
		// Quarters 95 and 94 share slot 11; only the larger 500 stands for the slot.
		records.sport(4, 0, 94, 300, 0, 0);
		records.sport(5, 2, 10, 700, 0, 0);
		records.sport(6, 2, 11, 900, 0, 0);
		records.sport(7, 6, 10, 200, 100, 10);
		records.sport(8, 29, 10, 100, 100, 10);

		SportDetailActivity a = open(day(0));
		// twelve slots of eight quarter hours, labelled by their last hour
		int[] dayChart = chart(a, 0, 0x10);
		assertEquals(12, dayChart.length);
		assertEquals(4000, dayChart[1]);
		assertEquals(500, dayChart[11]);
		ArrayList<SportPoint> points = ReflectionHelpers.getField(a.findViewById(R.id.linechat), "points");
		assertEquals(4, points.get(1).getAction_time());
		// Slot 1 covers 02:00 to 04:00, labelled 4; slot 11 is labelled 24.
		assertEquals(24, points.get(11).getAction_time());

		// today last: index 6 of the week, 29 of the month
		assertEquals("[200, 0, 0, 0, 900, 0, 4000]", java.util.Arrays.toString(chart(a, R.id.btn_week, 0x20)));
		int[] month = chart(a, R.id.btn_month, 0x30);
		assertEquals(30, month.length);
		assertEquals(100, month[0]);
		assertEquals(200, month[23]);
		assertEquals(900, month[27]);
		assertEquals(4000, month[29]);
		// a day without calories is counted once, worked out from the user: 900 x 70 x 0.55, 900 x 170 x 0.45
		assertEquals("5200 steps / 0.7 km / 35.0 kcal", figures(a, 0));
	}
}
