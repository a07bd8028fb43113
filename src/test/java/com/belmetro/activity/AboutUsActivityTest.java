/*
 * Checks the contact button of the about screen in two cases. With no activity able to take the
 * chat link, it shows an error toast and starts nothing. Once a matching activity is registered,
 * it starts a view intent carrying the mqqwpa scheme and a uin query instead.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	@Test
	public void contactWithoutChatAppShowsErrorCode() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		a.findViewById(R.id.contact_customer_service).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is matched only on its ending, the code the failed start reports, so the
		// leading message text is free to change.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("error:-2"));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.back_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void contactHandsChatToTheAppThatHandlesIt() {
		ComponentName chat = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Chat");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("mqqwpa");
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// Registering the component and then its view filter for the mqqwpa scheme in the default
		// category lets the click's intent resolve to it.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(chat, filter);
		a.findViewById(R.id.contact_customer_service).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals("mqqwpa", started.getData().getScheme());
		assertEquals("YOUR_SERVICE_QQ", started.getData().getQueryParameter("uin"));
		// With a handler present, the click goes straight to it and no error toast is raised in
		// this test.
		assertNull(ShadowToast.getLatestToast());
	}
}
