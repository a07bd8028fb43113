/*
 * Feeds notifications straight into NotificationService and reads what reaches the band through a
 * Watch, which each test closes afterwards. Tests choose apps with Watch.setting(package, true)
 * and turn on SMS with msg_notic. The shown helper reads a frame as the app label padded to 16
 * bytes from byte 13, followed by the title and text.
 */
package com.belmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.belmetro.ble.Watch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
	private final Watch watch = new Watch("SM07");

	@After
	public void tearDown() {
		watch.close();
	}

	/**
	 * Installs a package with the given label so the service can find it by package name, then
	 * builds a notification that carries only a title and a text extra.
	 */
	private static StatusBarNotification posted(String pkg, String label, String title, String text) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		Notification n = new Notification();
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		return new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n, Process.myUserHandle(), null,
				System.currentTimeMillis());
	}

	/** The app's label in 16 bytes, then the notification's title and text. */
	private static String shown(byte[] frame) throws Exception {
		// Bytes 13 to 28 hold the padded label, hence the trim; everything from byte 29 on is the
		// title and text.
		return new String(frame, 13, 16, "UTF-8").trim() + " " + new String(frame, 29, frame.length - 29, "UTF-8");
	}

	@Test
	public void notificationsOfChosenAppsAndSmsReachTheBand() throws Exception {
		watch.loggedIn("SM07");
		Watch.setting("com.example.chat", true);
		Watch.setting("msg_notic", true);
		NotificationService listener = Robolectric.setupService(NotificationService.class);

		// com.example.other has no setting, so the asserts expect only the SMS frame and then the
		// chat frame, in posting order.
		listener.onNotificationPosted(posted("com.example.other", "Other", "Bob", "not chosen"));
		listener.onNotificationPosted(posted("com.android.mms", "Messages", "+375291234567", "Code 42"));
		listener.onNotificationPosted(posted("com.example.chat", "Chat", "Alice", "Hi there"));
		List<byte[]> sent = watch.awaitFrames(4, 0x51, 2);
		// The title and text arrive in list form, as the brackets and comma show.
		assertEquals("Messages [+375291234567, Code 42]", shown(sent.get(0)));
		assertEquals("Chat [Alice, Hi there]", shown(sent.get(1)));
	}

	@Test
	public void theMessageBroadcastStaysInsideTheApp() throws Exception {
		Watch.setting("msg_notic", true);
		NotificationService listener = Robolectric.setupService(NotificationService.class);
		listener.onNotificationPosted(posted("com.android.mms", "Messages", "Ann", "private"));
		List<Intent> sent = AskActions.sent();
		assertEquals(1, sent.size());
		// Because the broadcast names the app's own package, Android delivers it only inside the
		// app.
		assertEquals(listener.getPackageName(), sent.get(0).getPackage());
	}

	@Test
	public void anAppWithoutALabelStillReachesTheBand() throws Exception {
		watch.loggedIn("SM07");
		Watch.setting("com.example.gone", true);
		Notification n = new Notification();
		n.extras.putCharSequence(Notification.EXTRA_TEXT, "Hi");
		// No package is installed for com.example.gone and no title is set, so the label comes out
		// empty and the title shows as an empty entry.
		Robolectric.setupService(NotificationService.class).onNotificationPosted(new StatusBarNotification(
				"com.example.gone", "com.example.gone", 1, null, 10123, 0, n, Process.myUserHandle(), null, 0));
		assertEquals(" [, Hi]", shown(watch.awaitFrames(4, 0x51, 1).get(0)));
	}
}
