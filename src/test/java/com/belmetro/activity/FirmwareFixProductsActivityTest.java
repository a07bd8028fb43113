/*
 * Checks the product list of the repair entry screen. It holds two rows, the second labelled
 * coach_b_fix, and tapping the first starts FirmwareFixDevicesActivity with the coach_fix text in
 * its name extra.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareFixProductsActivityTest {

	@Test
	public void choosingAProductOpensTheRepairScanForIt() {
		Activity a = Robolectric.buildActivity(FirmwareFixProductsActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// getView builds the row outside any window, and the row view is itself the TextView
		// holding the product name.
		TextView second = (TextView) lv.getAdapter().getView(1, null, lv);
		assertEquals(a.getString(R.string.coach_b_fix), second.getText().toString());

		// FirmwareFixDevicesActivity picks the SM07 archive only for the coach_fix name
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FirmwareFixDevicesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.coach_fix), next.getStringExtra("name"));
	}
}
