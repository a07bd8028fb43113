package com.belmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.accloud.service.LocalCloud;
import com.belmetro.activity.PairedActivity;
import com.belmetro.healthtracker.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	static final String ASKER = "13800000001";
	static final String ME = "13800000002";

	Application app;
	SharedPreferences sma;
	ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sma = app.getSharedPreferences("sma", Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		LocalCloud.reset();
		LocalCloud.addAccount(ASKER, "pw1", "Ann");
		LocalCloud.addAccount(ME, "pw2", "Bob");
	}

	/** The push SDK's delivery: a broadcast with the action PushReceiver is registered for. */
	void deliver(Intent extras) {
		app.sendBroadcast(extras.setAction("com.igexin.sdk.action.YOUR_APP_ID"));
		idle();
	}

	void push(String json) {
		deliver(new Intent().putExtra("payload", json.getBytes()));
	}

	Intent sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void clientIdIsStoredAndSentToTheProfile() {
		AC.accountMgr().login(ME, "pw2", new PayloadCallback<ACUserInfo>() {
			public void success(ACUserInfo user) {
			}

			public void error(ACException e) {
			}
		});
		idle();
		deliver(new Intent().putExtra("clientid", "cid-42"));
		assertEquals("cid-42", sma.getString("client_id", ""));
		assertEquals("cid-42", LocalCloud.profileOf(ME).get("client_id"));
		assertFalse(sma.getBoolean("is_login", true));
	}

	/** Asker's request on this phone, then a tap on one of the notification's buttons. */
	void askAndTap(int button) throws Exception {
		push("{\"method\":\"askFriend\",\"uAccount\":\"" + ASKER + "\",\"fAccount\":\"" + ME + "\",\"nickName\":\"Ann\"}");
		Notification n = notifications.getNotification(110);
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Ann" + app.getString(R.string.add_new_friend), ((TextView) v.findViewById(R.id.content)).getText().toString());
		v.findViewById(button).performClick();
		idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void friendRequestAccepted() throws Exception {
		askAndTap(R.id.agree_btn);
		List<String> toAsker = LocalCloud.pushesTo(ASKER);
		assertEquals(1, toAsker.size());
		JSONObject answer = new JSONObject(toAsker.get(0));
		assertEquals("responseAsk", answer.getString("method"));
		assertEquals(1, answer.getInt("agree"));
		assertEquals(ME, answer.getString("uAccount"));
		assertEquals("Bob", answer.getString("nickName"));
		assertEquals("Ann", sma.getString("friendName", ""));
		assertEquals(ASKER, sma.getString("friend_Account", ""));
	}

	@Test
	public void friendRequestRefused() throws Exception {
		askAndTap(R.id.unagree_btn);
		assertEquals(0, new JSONObject(LocalCloud.pushesTo(ASKER).get(0)).getInt("agree"));
		assertFalse(sma.contains("friend_Account"));
	}

	@Test
	public void acceptedAnswerOpensPairedActivity() throws Exception {
		push("{\"method\":\"responseAsk\",\"agree\":1,\"nickName\":\"Bob\",\"uAccount\":\"" + ME + "\",\"fAccount\":\"" + ASKER + "\"}");
		assertEquals(ME, sma.getString("friend_Account", ""));
		notifications.getNotification(120).contentIntent.send();
		Intent started = shadowOf(app).getNextStartedActivity();
		PairedActivity a = Robolectric.buildActivity(PairedActivity.class, started).setup().get();
		assertEquals("Bob", ((TextView) a.findViewById(R.id.friend_name)).getText().toString());
		assertEquals(ME, ((TextView) a.findViewById(R.id.friend_account)).getText().toString());
	}

	@Test
	public void unBondFriendsClearsTheFriend() {
		sma.edit().putString("friendName", "Ann").putString("friend_Account", ASKER).commit();
		push("{\"method\":\"unBondFriends\",\"nickName\":\"Ann\"}");
		assertEquals("", sma.getString("friend_Account", null));
		assertEquals("", sma.getString("friendName", null));
		assertNotNull(sent("unBondIntent"));
	}

	@Test
	public void dispatcherMsgReachesTheBand() {
		push("{\"method\":\"dispatcherMsg\",\"content_key\":23}");
		assertEquals(23, sent("InteractActionString").getIntExtra("pair_key", 0));
	}
}
