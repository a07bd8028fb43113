/*
 * Checks that MessageSetActivity lists installed user apps and lets the user select one. It also
 * checks that NotificationService then forwards a selected app's notifications to the band through
 * AskActions, and drops those of an unselected app. install registers a fake package with the
 * shadow package manager, and posted builds a status-bar notification for a package.
 */
package com.belmetro.activity;

import static com.belmetro.AskActions.last;
import static com.belmetro.AskActions.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetro.NotificationService;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest {

	private static void install(String pkg, String label, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		// FLAG_SYSTEM marks a system app, which the list is expected to skip.
		pi.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	private static StatusBarNotification posted(String pkg) {
		Notification n = new Notification();
		n.extras.putCharSequence(Notification.EXTRA_TITLE, "Ann");
		n.extras.putCharSequence(Notification.EXTRA_TEXT, "See you");
		// Arguments are package, op package, id, tag, uid, initial pid, notification, user,
		// override group key and post time.
		return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null, 0);
	}

	@Test
	public void chosenUserAppsNotificationsReachTheBand() throws Exception {
		install("com.chat.app", "Chat", 0);
		install("com.vendor.app", "Vendor", ApplicationInfo.FLAG_SYSTEM);
		MessageSetActivity a = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.applist_lv);
		// The adapter is set once loading off the main thread finishes, so the loop polls up to
		// 500 times, 10 ms apart (about 5 s), idling the main looper each time so the posted
		// result can land.
		for (int i = 0; i < 500 && lv.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// user apps only, this app left out
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Chat", ((TextView) row.findViewById(R.id.appname)).getText().toString());

		// Selecting stores a boolean preference keyed by the package name.
		row.findViewById(R.id.appselect).performClick();
		SharedPreferences sma = a.getSharedPreferences("sma", Context.MODE_PRIVATE);
		assertTrue(sma.getBoolean("com.chat.app", false));
		NotificationService listener = Robolectric.setupService(NotificationService.class);
		listener.onNotificationPosted(posted("com.chat.app"));
		assertEquals(51, last().getIntExtra("action_key", 0));
		// The payload's first four bytes hold the label, so the message starts with the app's
		// name.
		assertEquals("Chat", new String(last().getByteArrayExtra("message_btyes"), 0, 4, "UTF-8"));

		row.findViewById(R.id.appselect).performClick();
		assertFalse(sma.getBoolean("com.chat.app", true));
		listener.onNotificationPosted(posted("com.chat.app"));
		// After unselecting, the second notification is dropped, and only the first request stays
		// in the sent list.
		assertEquals(1, sent().size());
	}
}
