/*
 * Checks the reminder tab NoticActivity. Each switch is saved in the "sma" preferences and sends a
 * request through AskActions, and the long-sit reminder sends a LongSitEntity on every change.
 * With no band connected, the switches turn back and nothing is sent. open sets the application's
 * isConnected flag and then builds a fresh activity.
 */
package com.belmetro.activity;

import static com.belmetro.AskActions.last;
import static com.belmetro.AskActions.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticActivityTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private NoticActivity open(boolean connected) {
		app.isConnected = connected;
		return Robolectric.buildActivity(NoticActivity.class).setup().get();
	}

	@Test
	public void eachReminderSwitchStoresItsValueAndSendsItsKey() {
		NoticActivity a = open(true);
		int[] boxes = { R.id.call_notic_cb, R.id.msg_notic_cb, R.id.lost_notic_cb };
		String[] prefs = { "call_notic", "msg_notic", "lost_notice" };
		// Keys sent for on and off of each switch, in the order of boxes; the test checks only
		// that these values arrive.
		int[][] keys = { { 25, 32 }, { 33, 34 }, { 35, 36 } };
		for (int i = 0; i < boxes.length; i++) {
			a.findViewById(boxes[i]).performClick();
			assertTrue(app.getSharedPreferences("sma", Context.MODE_PRIVATE).getBoolean(prefs[i], false));
			assertEquals(keys[i][0], last().getIntExtra("action_key", 0));
			a.findViewById(boxes[i]).performClick();
			assertFalse(app.getSharedPreferences("sma", Context.MODE_PRIVATE).getBoolean(prefs[i], true));
			assertEquals(keys[i][1], last().getIntExtra("action_key", 0));
		}
		// Three switches, each turned on and then off, give six requests.
		assertEquals(6, sent().size());

		// long sit: on with the stored defaults, then each of its values changes the payload
		a.findViewById(R.id.long_sit_cb).performClick();
		LongSitEntity e = longSit();
		assertEquals(1, e.getOpen());
		assertEquals(60, e.getSit());
		assertEquals(9, e.getStart());
		assertEquals(18, e.getEnd());
		// 0x7F sets the low seven bits, one for each day of the week.
		assertEquals(0x7F, e.getReapte());

		a.findViewById(R.id.long_sit_time_layout).performClick();
		// Item 2 of the sit-time list gives 90 minutes, changed from the default 60.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(90, longSit().getSit());
		a.findViewById(R.id.long_sit_start_layout).performClick();
		// The hour lists map the item index straight to the hour: item 8 is 8 and item 20 is 20.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
		assertEquals(8, longSit().getStart());
		a.findViewById(R.id.long_sit_end_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
		assertEquals(20, longSit().getEnd());

		// weekdays: Saturday and Sunday off leaves bits 0..4
		a.findViewById(R.id.long_sit_week_layout).performClick();
		Dialog week = ShadowDialog.getLatestDialog();
		ListView days = (ListView) week.findViewById(R.id.week_list);
		// Positions 5 and 6 are Saturday and Sunday; clicking them turns them off.
		days.performItemClick(null, 5, 5);
		days.performItemClick(null, 6, 6);
		week.findViewById(R.id.week_ok).performClick();
		e = longSit();
		// With days 0 to 4 left on, the mask is 1+2+4+8+16 = 0x1F, and getDays lists the same days
		// as 1s.
		assertEquals(0x1F, e.getReapte());
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 0, 0 }, e.getDays());
		assertEquals("Mon Tue Wed Thu Fri", ((TextView) a.findViewById(R.id.long_sit_week_tv)).getText().toString());

		a.findViewById(R.id.long_sit_cb).performClick();
		// Turning the switch off still sends the entity, with open 0 and the other values kept.
		assertEquals(0, longSit().getOpen());
		assertEquals(90, longSit().getSit());

		// the settings stay for the next time the tab opens
		NoticActivity again = open(true);
		assertFalse(((CheckBox) again.findViewById(R.id.long_sit_cb)).isChecked());
		assertEquals("08", ((TextView) again.findViewById(R.id.long_sit_start_tv)).getText().toString());

		a.findViewById(R.id.clock_layout).performClick();
		assertEquals(ClockListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the latest request, checks that it carries the long-sit key and returns its entity,
	 * since every long-sit change is expected to send one.
	 */
	private static LongSitEntity longSit() {
		Intent i = last();
		assertEquals(37, i.getIntExtra("action_key", 0));
		return (LongSitEntity) i.getSerializableExtra("long_sit");
	}

	@Test
	public void disconnectedSwitchTurnsBackAndShowsBleDisconnet() {
		NoticActivity a = open(false);
		CheckBox call = (CheckBox) a.findViewById(R.id.call_notic_cb);
		call.performClick();
		// When disconnected, the click is undone, the preference stays false and a toast says so.
		assertFalse(call.isChecked());
		assertFalse(app.getCallNotic());
		assertEquals(a.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.long_sit_time_layout).performClick();
		// Setting rows open no dialog when disconnected.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(sent().isEmpty());
	}
}
