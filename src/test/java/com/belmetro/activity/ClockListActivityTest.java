/*
 * Exercises the alarm list and its setting screen against the local database, reading what is sent
 * to the band through AskActions. While app.isConnected is true, each change to the stored alarms
 * ends in a broadcast of all enabled alarms. This holds whether the change is made on screen or
 * straight through SmaDao. Otherwise the change shows a disconnect toast. getBytesByClockList
 * packs each enabled alarm into 23 bytes: four bit-packed bytes of date, time and id, one repeat
 * byte and 18 label bytes.
 */
package com.belmetro.activity;

import static com.belmetro.AskActions.last;
import static com.belmetro.AskActions.select;
import static com.belmetro.AskActions.sent;
import static com.belmetro.AskActions.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SmaDao dao = new SmaDao(app);

	/**
	 * The date fields are left unset; getBytesByClockListPacksEnabledAlarms shows they pack as
	 * zeros.
	 */
	private static ClockEntity clock(String time, String name, int open) {
		ClockEntity c = new ClockEntity();
		c.setClock_time(time);
		c.setClockName(name);
		c.setOpenOrClose(open);
		c.setRepeat(1);
		c.setMon_day(1);
		return c;
	}

	/** Idles the main looper until a key-19 broadcast beyond the first count ones arrives. */
	private static byte[] alarmsSent(int count) throws InterruptedException {
		// Runs up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds, and
		// stops as soon as more than count broadcasts exist.
		for (int i = 0; i < 500 && sent().size() <= count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one new broadcast is allowed, so a duplicate send fails here.
		assertEquals(count + 1, sent().size());
		assertEquals(19, last().getIntExtra("action_key", 0));
		byte[] frame = last().getByteArrayExtra("clock_btyes");
		// A fixed byte of the frame is checked before value extracts the alarm payload from it.
		assertEquals(44, frame[10]);
		return value(frame);
	}

	@Test
	public void addEditSwitchOffAndDeleteSendTheEnabledAlarms() throws Exception {
		// isConnected is set before the list opens so its changes are sent instead of ending in
		// the disconnect toast.
		app.isConnected = true;
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.clock_list);

		// add 07:30 on Monday, Wednesday and Sunday, labelled "Wake"
		list.findViewById(R.id.add_btn).performClick();
		ClockSettingActivity add = Robolectric.buildActivity(ClockSettingActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		select(add.findViewById(R.id.hour_wv), 7);
		select(add.findViewById(R.id.mintue_wv), 30);
		add.findViewById(R.id.week_layout).performClick();
		Dialog week = ShadowDialog.getLatestDialog();
		// Item positions 0, 2 and 6 are Monday, Wednesday and Sunday, as the weekdays text then
		// shows.
		for (int day : new int[] { 0, 2, 6 }) {
			((ListView) week.findViewById(R.id.week_list)).performItemClick(null, day, day);
		}
		week.findViewById(R.id.week_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mon Wed Sun", ((TextView) add.findViewById(R.id.weekdays)).getText().toString());
		add.findViewById(R.id.name_layout).performClick();
		label(add, "Wake", true);
		add.findViewById(R.id.submit_btn).performClick();
		assertTrue(add.isFinishing());
		byte[] v = alarmsSent(0);
		// One enabled alarm gives one record of 23 bytes.
		assertEquals(23, v.length);
		// hour 7 and minute 30 across bytes 2-3, id 0, repeat bits 0, 2 and 6
		assertEquals(0x77, v[2] & 0xFF);
		assertEquals(0x80, v[3] & 0xFF);
		// Repeat bits 0, 2 and 6 give 1 + 4 + 64 = 69, which is 0x45.
		assertEquals(0x45, v[4]);
		assertArrayEquals("Wake".getBytes("UTF-8"), Arrays.copyOfRange(v, 5, 9));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.no_click).getVisibility());

		// edit: the row opens it with its values, 08:30 is saved
		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		ClockSettingActivity edit = Robolectric.buildActivity(ClockSettingActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Wake", ((TextView) edit.findViewById(R.id.clock_name)).getText().toString());
		select(edit.findViewById(R.id.hour_wv), 8);
		edit.findViewById(R.id.submit_btn).performClick();
		v = alarmsSent(1);
		// Hour 8 is 01000, so byte 2 becomes 1000 0111, 0x87, while the minute bits stay as
		// before.
		assertEquals(0x87, v[2] & 0xFF);
		assertEquals("08:30", dao.queryClockList("").get(0).getClock_time());

		// a second alarm gets id 1
		dao.addNewClock("", clock("06:00", "Run", 1));
		v = alarmsSent(2);
		assertEquals(46, v.length);
		// The second record starts at byte 23. Its byte 3 holds minute 0's low bits 00, id 001 and
		// three spare zeros, giving 0000 1000, which is 1 << 3.
		assertEquals(1 << 3, v[23 + 3]);

		// switched off, the first one is left out: the second goes alone with id 0
		View row = lv.getAdapter().getView(0, null, lv);
		// getView builds a fresh row for position 0, and clicking its switch turns the first alarm
		// off.
		row.findViewById(R.id.clock_check).performClick();
		v = alarmsSent(3);
		assertEquals(23, v.length);
		// The remaining alarm is renumbered to id 0, and with minute 0 its byte 3 is all zeros.
		assertEquals(0, v[3]);
		assertArrayEquals("Run".getBytes("UTF-8"), Arrays.copyOfRange(v, 5, 8));

		// delete the second: none enabled is an empty alarm list
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, lv.getAdapter().getItemId(1));
		// Confirming the dialog's positive button performs the delete the long click asked for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		v = alarmsSent(4);
		assertEquals(0, v.length);
		assertEquals(1, lv.getAdapter().getCount());

		// disconnected, a change tells the user and sends nothing
		app.isConnected = false;
		dao.delClock(lv.getAdapter().getItemId(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
		// Still five broadcasts: the disconnected change sent nothing.
		assertEquals(5, sent().size());
		// the deleted row is gone all the same
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_click).getVisibility());
	}

	@Test
	public void submitSendsTheStoredAlarms() throws Exception {
		// The alarm is stored before the list opens, so submit sends what is already in the
		// database without any change on screen.
		dao.addNewClock("", clock("06:00", "Run", 1));
		app.isConnected = true;
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		list.findViewById(R.id.submit_btn).performClick();
		assertArrayEquals("Run".getBytes("UTF-8"), Arrays.copyOfRange(alarmsSent(0), 5, 8));
	}

	@Test
	public void savingWithoutWeekdayOrTooLongLabelShowsItsMessage() throws Exception {
		ClockSettingActivity add = Robolectric.buildActivity(ClockSettingActivity.class).setup().get();
		// Nothing has been chosen yet, so the first submit is refused for the missing weekday and
		// the screen stays open.
		add.findViewById(R.id.submit_btn).performClick();
		assertEquals(add.getString(R.string.setting_not_finish), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// the field keeps six characters: six of three bytes each are the most a label takes
		add.findViewById(R.id.name_layout).performClick();
		// Each of these characters is three bytes in UTF-8, so the six the field keeps make
		// exactly 18 bytes.
		assertEquals("一二三四五六", label(add, "一二三四五六七", true));
		// text past the field's filter over 18 bytes is refused with its message
		add.findViewById(R.id.name_layout).performClick();
		// With the filters cleared, seven characters (21 bytes) reach the activity's own check,
		// which refuses them and keeps the previous label.
		assertEquals("一二三四五六", label(add, "一二三四五六七", false));
		assertEquals(add.getString(R.string.the_lable_is_too_long), ShadowToast.getTextOfLatestToast());
		// Neither label attempt saved an alarm.
		assertTrue(dao.queryClockList("").isEmpty());
	}

	/** Types text into the label dialog just opened and confirms it; returns the label shown. */
	private static String label(ClockSettingActivity a, String text, boolean withFilter) {
		// The dialog's view is its EditText. Emptying its filters lets over-long text through to
		// the activity's length check, and the idle after confirming lets the label reach
		// clock_name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText et = (EditText) shadowOf(dialog).getView();
		if (!withFilter) {
			et.setFilters(new InputFilter[0]);
		}
		et.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(R.id.clock_name)).getText().toString();
	}

	@Test
	public void noMoreThanEightAlarms() {
		// Eight stored alarms fill the list, so the add button starts no setting screen.
		for (int i = 0; i < 8; i++) {
			dao.addNewClock("", clock("06:00", "", 1));
		}
		ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class).setup().get();
		list.findViewById(R.id.add_btn).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void getBytesByClockListPacksEnabledAlarms() {
		ArrayList<ClockEntity> clocks = new ArrayList<ClockEntity>();
		// An empty list packs to an empty array.
		assertEquals(0, ClockListActivity.getBytesByClockList(clocks).length);
		ClockEntity a = clock("23:59", "A", 1);
		a.setYear(5);
		a.setMonth(12);
		a.setDay(31);
		a.setRepeat(0x7F);
		clocks.add(a);
		clocks.add(clock("12:00", "off", 0));
		clocks.add(clock("00:01", "abcdefghijklmnopqr", 1));
		byte[] b = ClockListActivity.getBytesByClockList(clocks);
		// year 6 bits, month 4, day 5, hour 5, minute 6, id 3, 3 spare; repeat; 18 label bytes
		byte[] first = { 0x17, 0x3F, 0x7E, (byte) 0xC0, 0x7F, 'A', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		assertArrayEquals(first, Arrays.copyOfRange(b, 0, 23));
		byte[] second = Arrays.copyOfRange(b, 23, b.length);
		// The disabled 12:00 alarm is skipped, so 00:01 becomes the second record with id 1. Its
		// byte 3 is minute 01, id 001 and 000, which is 0x48, and its repeat byte is 1.
		assertArrayEquals(new byte[] { 0, 0, 0, 0x48, 1 }, Arrays.copyOfRange(second, 0, 5));
		// An 18-character ASCII label fills every label byte, leaving no terminator.
		assertEquals("abcdefghijklmnopqr", new String(second, 5, 18));
		// Removing index 2 and then index 0 leaves only the disabled alarm, which packs to
		// nothing.
		clocks.remove(2);
		clocks.remove(0);
		assertEquals(0, ClockListActivity.getBytesByClockList(clocks).length);
	}
}
