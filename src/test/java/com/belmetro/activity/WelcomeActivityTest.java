/*
 * Checks the three-page intro. The dot indicators follow the pager's page, and the go button is
 * shown only on the last page. Clicking it opens the login screen and finishes the intro.
 * shownGoButton searches only the pages the pager has laid out, so it finds the button only once
 * the last page is among them and visible.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void threePagesDotsFollowAndLastPageOpensLogin() {
		WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		View one = a.findViewById(R.id.point_one), two = a.findViewById(R.id.point_two), three = a.findViewById(R.id.point_three);
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(one.isSelected());
		// On page one the pager holds pages one and two, and neither shows go_btn.
		assertNull(shownGoButton(pager));

		pager.setCurrentItem(1);
		assertTrue(two.isSelected());
		assertFalse(one.isSelected());
		pager.setCurrentItem(2);
		assertTrue(three.isSelected());
		assertFalse(two.isSelected());

		shownGoButton(pager).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** The shown go button among the pages the pager holds (the current one and its neighbours). */
	private static View shownGoButton(ViewPager pager) {
		// Each page view is expected to hold a go_btn; a page without one would make findViewById
		// return null and throw below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View go = pager.getChildAt(i).findViewById(R.id.go_btn);
			if (go.getVisibility() == View.VISIBLE) {
				return go;
			}
		}
		return null;
	}
}
