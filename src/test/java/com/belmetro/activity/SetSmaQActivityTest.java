/*
 * Checks SetSmaQActivity, the band settings screen for watch type SM07. Each switch and choice is
 * stored in the application and sent as a request carrying a key and a bytes payload. The
 * heart-rate and no-disturb screens it opens send their own requests. With no band connected,
 * every option shows the disconnected toast and sends nothing. choose picks an item in the latest
 * choice dialog and confirms it, assertSent checks the latest request, and next follows the last
 * started intent into a built activity.
 */
package com.belmetro.activity;

import static com.belmetro.AskActions.last;
import static com.belmetro.AskActions.select;
import static com.belmetro.AskActions.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.entity.RateSetEntity;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetSmaQActivityTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private SetSmaQActivity open(boolean connected) {
		app.editWatchType("SM07");
		app.isConnected = connected;
		return Robolectric.buildActivity(SetSmaQActivity.class).setup().get();
	}

	/** Picks item which in the choice dialog just opened and confirms with its submit button. */
	private static void choose(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		// These dialogs confirm on their negative button, so clicking it applies the choice.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so work posted by the confirm runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSent(int key, byte... bytes) {
		assertEquals(key, last().getIntExtra("action_key", 0));
		assertArrayEquals(bytes, last().getByteArrayExtra("bytes"));
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void eachBandOptionIsStoredAndSent() {
		SetSmaQActivity a = open(true);
		a.findViewById(R.id.cb_no_disturb).performClick();
		assertTrue(app.getDisturb());
		assertSent(55, (byte) 1);
		a.findViewById(R.id.cb_sleep_detection).performClick();
		assertTrue(app.getSleepDetection());
		assertSent(81, (byte) 1);

		a.findViewById(R.id.shoct_set).performClick();
		choose(3);
		// The stored value is the index 3, while the label and the payload carry 8 seconds.
		assertEquals(3, app.getShakeTime());
		assertEquals("8 s", ((TextView) a.findViewById(R.id.shoct_time)).getText().toString());
		assertSent(65, (byte) 8);
		a.findViewById(R.id.language_set).performClick();
		choose(1);
		assertEquals(1, app.getLanguageSet());
		assertSent(71, (byte) 1);
		a.findViewById(R.id.screen_set).performClick();
		choose(1);
		assertEquals(1, app.getVerticalScreenSet());
		assertSent(70, (byte) 1);

		// heart-rate measuring: on, 06 to 23 every 10 minutes
		a.findViewById(R.id.rate_set).performClick();
		HeartRateSetActivity rate = next(a, HeartRateSetActivity.class);
		rate.findViewById(R.id.open_cb).performClick();
		// select sets a wheel to a position; the start and end wheels map position straight to
		// hour.
		select(rate.findViewById(R.id.start_wv), 6);
		select(rate.findViewById(R.id.end_wv), 23);
		// Period position 0 gives 10 minutes, as the entity check shows.
		select(rate.findViewById(R.id.period_wv), 0);
		rate.findViewById(R.id.submit_btn).performClick();
		assertEquals(68, last().getIntExtra("action_key", 0));
		RateSetEntity e = (RateSetEntity) last().getSerializableExtra("rate_set");
		assertEquals(1, e.getOpen());
		assertEquals(6, e.getStart_hour());
		assertEquals(23, e.getEnd_hour());
		assertEquals(10, e.getPeriodTime());
		// The submitted setting is also kept in the application.
		assertEquals(23, app.getRateSet().getEnd_hour());
		assertTrue(rate.isFinishing());

		// the band's no-disturb period: on from 23 to 6
		a.findViewById(R.id.layout_disturb).performClick();
		NoDisturbActivity nd = next(a, NoDisturbActivity.class);
		nd.findViewById(R.id.open_cb).performClick();
		select(nd.findViewById(R.id.start_wv), 23);
		select(nd.findViewById(R.id.end_wv), 6);
		nd.findViewById(R.id.submit_btn).performClick();
		// The payload is the open flag, the start hour and the end hour; a start later than the
		// end is accepted.
		assertSent(72, (byte) 1, (byte) 23, (byte) 6);
		a.findViewById(R.id.layout_disturb).performClick();
		// Reopening the no-disturb screen shows the saved switch as on.
		assertTrue(((CheckBox) next(a, NoDisturbActivity.class).findViewById(R.id.open_cb)).isChecked());

		a.findViewById(R.id.message_set).performClick();
		assertEquals(MessageSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disconnectedEachOptionShowsBleDisconnet() {
		SetSmaQActivity a = open(false);
		String msg = a.getString(R.string.ble_disconnet);
		for (int box : new int[] { R.id.cb_no_disturb, R.id.cb_sleep_detection }) {
			ShadowToast.reset();
			a.findViewById(box).performClick();
			// Each switch turns back to unchecked.
			assertFalse(((CheckBox) a.findViewById(box)).isChecked());
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
		for (int row : new int[] { R.id.shoct_set, R.id.language_set, R.id.screen_set, R.id.rate_set, R.id.layout_disturb }) {
			ShadowToast.reset();
			a.findViewById(row).performClick();
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
		// The rows opened no dialog and started no screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
		for (Class<? extends Activity> cls : new Class[] { HeartRateSetActivity.class, NoDisturbActivity.class }) {
			ShadowToast.reset();
			// The sub-screens check the connection themselves on submit, even when opened
			// directly.
			Robolectric.buildActivity(cls).setup().get().findViewById(R.id.submit_btn).performClick();
			assertEquals(msg, ShadowToast.getTextOfLatestToast());
		}
		// No request was sent at all while disconnected.
		assertTrue(sent().isEmpty());
	}
}
