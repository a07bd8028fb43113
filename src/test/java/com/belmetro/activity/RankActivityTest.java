/*
 * Checks that RankActivity ranks the days of the last 30 by total steps, using records written
 * through HealthRecords, and shows an empty note when there are none.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belmetro.HealthRecords;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belmetro.HealthRecords.day;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	private final HealthRecords records = new HealthRecords();

	@Test
	public void ranksTheUsersDaysOfTheLast30ByTheirSteps() {
		// The second argument is the day offset given to day() and the fourth is the steps. The
		// two day-0 rows sum to 5000, day 30 is still in range, and day 31 is left out despite
		// having the most steps.
		records.sport(1, 0, 10, 3000, 0, 0);
		records.sport(2, 0, 20, 2000, 0, 0);
		records.sport(3, 4, 10, 9000, 0, 0);
		records.sport(4, 30, 10, 4000, 0, 0);
		records.sport(5, 31, 10, 99000, 0, 0);
		Activity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.rank_list);
		// Three days remain, in falling order: day 4 with 9000, day 0 with 5000 and day 30 with
		// 4000, each shown as "rank. day: N steps".
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1. " + day(4) + ": 9000 steps", list.getAdapter().getItem(0));
		assertEquals("2. " + day(0) + ": 5000 steps", list.getAdapter().getItem(1));
		assertEquals("3. " + day(30) + ": 4000 steps", list.getAdapter().getItem(2));
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void saysSoWhenNoDayHasSteps() {
		Activity a = Robolectric.buildActivity(RankActivity.class).setup().get();
		// Without records, the list is hidden and the empty note is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rank_empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rank_list).getVisibility());
	}
}
