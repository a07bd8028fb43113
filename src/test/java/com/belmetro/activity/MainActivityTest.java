/*
 * Checks MainActivity, which embeds its tab pages through a LocalActivityManager and shows the
 * current page as the first child of content_layout. start prepares everything the activity reads
 * at creation: activity groups allowed, Bluetooth LE present and enabled, optionally the
 * notification listener enabled, plus the watch type and bonded flag. It then lets 50 ms of
 * main-looper time pass, as click does after every click, so delayed posts run. Tests cover the
 * menu that switches pages and opens the heart and camera screens, the two-step back press, and
 * the listener prompt with the Bluetooth service start for a bonded band.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetro.AskActions;
import com.belmetro.MyApplication;
import com.belmetro.StartApp;
import com.belmetro.ble.BlueToothService;
import com.belmetro.camera.CameraAty;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private MainActivity a;

	private void start(boolean listenerOn, boolean bonded) throws Exception {
		// allowActivityGroups is called first, before the activity is built.
		StartApp.allowActivityGroups();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		if (listenerOn) {
			// The setting names this app's NotificationService; when it is present, the test
			// expects no prompt dialog.
			Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
					"com.belmetro.healthtracker/com.belmetro.NotificationService");
		}
		app.editWatchType("SM07");
		app.editBonded(bonded);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		wait50();
	}

	private void wait50() {
		// Advancing 50 ms of virtual time, rather than a plain idle, also runs messages posted
		// with short delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		wait50();
	}

	/** The page embedded under id, after checking it is the one content_layout shows. */
	private Activity page(String id) {
		Activity page = a.getLocalActivityManager().getActivity(id);
		// The page's decor view must be the first child of content_layout, which confirms the page
		// is the one on screen and not just created.
		assertSame(page.getWindow().getDecorView(), ((ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0));
		return page;
	}

	@Test
	public void menuSwitchesTheEmbeddedPagesAndOpensHeartAndCamera() throws Exception {
		start(true, false);
		assertTrue(page("sport") instanceof SportActivity);
		// With the listener enabled and no bonded band, neither the prompt nor the service start
		// appears.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedService());

		View menu = a.findViewById(R.id.menu);
		assertEquals(View.GONE, menu.getVisibility());
		click(R.id.action_btn);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(R.id.sleep_item);
		// Picking a menu item also hides the menu.
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(page("sleep") instanceof SleepActivity);
		assertTrue(a.findViewById(R.id.sleep_btn).isSelected());
		assertFalse(a.findViewById(R.id.sport_btn).isSelected());
		click(R.id.action_btn);
		click(R.id.notic_item);
		assertTrue(page("notic") instanceof NoticActivity);
		click(R.id.action_btn);
		click(R.id.setting_item);
		Activity settings = page("setting");
		// With no login, the settings page shows "welcome" as the nickname.
		assertEquals("welcome", ((TextView) settings.findViewById(R.id.nickName)).getText().toString());
		click(R.id.action_btn);
		// Tapping outside the menu closes it without changing the shown page; the same settings
		// instance stays embedded.
		click(R.id.out_point);
		assertEquals(View.GONE, menu.getVisibility());
		assertSame(settings, page("setting"));

		click(R.id.action_btn);
		// The heart and camera buttons sit in heart_ll, which is shown once the menu opens.
		assertEquals(View.VISIBLE, a.findViewById(R.id.heart_ll).getVisibility());
		click(R.id.heart_btn);
		assertEquals(HeartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(R.id.camera_btn);
		Intent ask = AskActions.last();
		// The camera button sends a request through AskActions with this key and a camera value of
		// 1 before starting CameraAty.
		assertEquals(0x39, ask.getIntExtra("action_key", 0));
		assertEquals(1, ask.getIntExtra("camera_btyes", 0));
		assertEquals(CameraAty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backClosesTheMenuThenLeavesOnTheSecondPress() throws Exception {
		start(true, false);
		click(R.id.action_btn);
		// The first back press only closes the open menu and shows no toast.
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.menu).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		a.onBackPressed();
		// The second press warns with a toast and keeps the activity; a third press right after it
		// finishes the activity.
		assertEquals(a.getString(R.string.back_press_message), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void asksForTheNotificationListenerAndStartsTheServiceForABondedBand() throws Exception {
		// With the listener off and the band bonded, both the service start and the prompt are
		// expected.
		start(false, true);
		assertEquals(BlueToothService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(a.getString(R.string.notification),
				((TextView) prompt.findViewById(R.id.delete_content)).getText().toString());
		// Confirming the prompt closes it and opens the system listener settings through the
		// intent MainActivity exposes.
		prompt.findViewById(R.id.delete_submit).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(MainActivity.NOTIFICATION_LISTENER_INTENT.getAction(), shadowOf(a).getNextStartedActivity().getAction());
	}
}
