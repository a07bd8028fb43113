/*
 * Checks that a close-system-dialogs broadcast with reason homekey, sent while BondActivity is up,
 * stores that activity's class name under cur_activity in the sma preferences, and that reason
 * recentapps stores nothing.
 */
package com.belmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belmetro.activity.BondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyEventReceiverTest {

	@Test
	public void homeKeyRecordsTheScreenAsCurrent() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences sma = app.getSharedPreferences("sma", Context.MODE_PRIVATE);
		Robolectric.buildActivity(BondActivity.class).setup();
		// Sent first so the later assert shows that only homekey writes the key; an empty result
		// means no name was stored.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		// Runs the main looper so the receiver handles the broadcast before the assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", sma.getString("cur_activity", ""));
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BondActivity.class.getName(), sma.getString("cur_activity", ""));
	}
}
