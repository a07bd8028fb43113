/*
 * Drives LoginActivity under Robolectric against LocalCloud, which setUp resets and seeds with one
 * account before every test, so each test starts from the same cloud state. The logIn helper fills
 * the account and password fields, clicks the login button and drains the main looper, so the
 * queued login work finishes before the checks run. Tests cover the right password, the wrong
 * password and the skip button. A further test checks that logging in copies the account's cloud
 * records into SmaDao tables and the "sma" preferences.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.accloud.service.ACObject;
import com.accloud.service.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String ACCOUNT = "13800138000";
	private static final String MAIN = MainActivity.class.getName();
	/**
	 * The application and its "sma" preferences are shared with the code under test, so the tests
	 * read login results straight from them.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences sma = app.getSharedPreferences("sma", Context.MODE_PRIVATE);
	/**
	 * Id returned by LocalCloud.addAccount for the seeded account; the first test expects the
	 * application's alias id to equal it.
	 */
	private long userId;

	@Before
	public void setUp() {
		// reset runs before addAccount so that accounts, records and bindings from an earlier test
		// cannot leak into this one.
		LocalCloud.reset();
		userId = LocalCloud.addAccount(ACCOUNT, "123456", "Ann");
	}

	private LoginActivity logIn(String account, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_account)).setText(account);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
		// Without idling the main looper, callbacks posted by the login would not have run, and
		// every assertion would see the state from before login.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void rightPasswordKeepsTheLoginAndOpensMain() {
		// The client id goes into preferences before login, so the test can see it copied into the
		// account's cloud profile.
		sma.edit().putString("client_id", "cid-7").commit();
		LoginActivity a = logIn(ACCOUNT, "123456");
		assertTrue(app.getHasLogin());
		assertEquals(ACCOUNT, app.getAccount());
		assertEquals("123456", app.getAccountPwd());
		assertEquals(userId, app.getAliasID());
		assertTrue(LocalCloud.isAliasBound(userId));
		assertTrue(sma.getBoolean("is_login", false));
		assertEquals("cid-7", LocalCloud.profileOf(ACCOUNT).getString("client_id"));
		assertEquals(MAIN, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The login screen finishes itself after starting MainActivity, so back does not return to
		// it.
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() {
		LoginActivity a = logIn(ACCOUNT, "654321");
		assertEquals(a.getString(R.string.error_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(app.getHasLogin());
		// null means no activity was started at all.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void skipOpensMainWithoutLogin() {
		// No credentials are typed, because skip needs none.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.skip_btn).performClick();
		assertEquals(MAIN, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.getHasLogin());
	}

	@Test
	public void loginPullsTheAccountsRecordsIntoTheDatabaseAndSettings() {
		SmaDao dao = new SmaDao(app);
		// A local clock saved before login; the checks expect it gone, so the pulled clock list
		// replaces the local one rather than adding to it.
		ClockEntity old = new ClockEntity();
		old.setClockName("old");
		dao.addNewClock(ACCOUNT, old);
		LocalCloud.addRecord(ACCOUNT, "sport_sync_rt", record("sport_id", 1, "user_account", ACCOUNT, "mac_Address", "D0:11",
				"offset", 8, "steps", 500, "distance", 0.4, "calorie", 20, "count_date", "20240102"));
		LocalCloud.addRecord(ACCOUNT, "sleep_sync_rt", record("sleep_id", 2, "user_account", ACCOUNT, "mac_Address", "D0:11",
				"sleep_date", "2024-01-02", "action_time", "120", "time_type", 1, "sleep_type", 0));
		LocalCloud.addRecord(ACCOUNT, "ratelist", record("rate_id", 3, "user_account", ACCOUNT, "rate_value", 72,
				"rate_time", "600", "rate_status", 0, "rate_date", "2024-01-02"));
		LocalCloud.addRecord(ACCOUNT, "clock_sync_rt", record("clock_id", 4, "user_account", ACCOUNT, "name", "Wake",
				"clock_time", "07:30", "clockOpen", 1, "repeat", 1, "mon_day", 1));
		// The settings record's fields land under preference keys with other names: long_min 45
		// becomes long_sit_time, weeks becomes long_sit_weekDays, lost_open 1 turns lost_notice on
		// and tel_notic 1 turns call_notic on.
		LocalCloud.setRecord(ACCOUNT, "sma_data", record("long_min", 45, "long_sit_start", 9, "long_sit_end", 18,
				"weeks", "1111100", "lost_open", 1, "msg_notic", 2, "tel_notic", 1, "long_sit_open", 0));

		logIn(ACCOUNT, "123456");

		assertEquals(500, dao.getTodaySportListData("2024-01-02", ACCOUNT).get(0).getSteps());
		// The sleep query spans the day before through the record's date, and exactly one row is
		// expected.
		assertEquals(1, dao.getOneDaySleepList("2024-01-01", "2024-01-02", ACCOUNT).size());
		assertEquals(72, dao.getOneDayRateLists(ACCOUNT, "2024-01-02").get(0).getRate_value());
		ArrayList<ClockEntity> clocks = dao.queryClockList(ACCOUNT);
		assertEquals(1, clocks.size());
		assertEquals("Wake", clocks.get(0).getClockName());
		// The pulled clock keeps its cloud id 4 as its local id.
		assertEquals(4, clocks.get(0).get_id());
		assertEquals(45, sma.getInt("long_sit_time", 0));
		assertEquals("1111100", sma.getString("long_sit_weekDays", ""));
		assertTrue(sma.getBoolean("lost_notice", false));
		assertTrue(sma.getBoolean("call_notic", false));
		assertFalse(sma.getBoolean("msg_notic", true)); // only 1 means on
		// long_sit_open 0 leaves the long-sit switch off.
		assertFalse(sma.getBoolean("long_sit", true));
	}

	/**
	 * Builds an ACObject from alternating key and value arguments, e.g. record("a", 1, "b", 2)
	 * puts a=1 and b=2; each key must be a String for the cast to succeed.
	 */
	private static ACObject record(Object... pairs) {
		ACObject o = new ACObject();
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}
}
