/*
 * Exercises the profile screen for a signed-in account: fields are unlocked with the modify
 * button, typed in and saved. Each save is checked in three places: the local database, the
 * AskAction broadcast that carries the user to the band, and the cloud profile. A second pass
 * switches to imperial units. It checks how feet, inches and pounds are shown, and that they are
 * stored as feet plus tenths of a foot, rounded or truncated in each direction. The helpers all
 * act on the activity held in field a, so each test builds it before calling them.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.accloud.service.ACObject;
import com.accloud.service.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.SignedIn;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static final String ACCOUNT = "13800138000";

	/**
	 * Set by each test before any helper is called.
	 */
	private Activity a;

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String shown(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/** The user carried by the last AskAction broadcast, which must ask for key 38. */
	private UserEntity sentToBand() {
		// The list holds every broadcast of the test, so after a second save the newest one is
		// returned.
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("AskAction", last.getAction());
		assertEquals(38, last.getIntExtra("action_key", 0));
		return (UserEntity) last.getSerializableExtra("user");
	}

	@Test
	public void profileIsEditedAndSavedInBothUnits() {
		MyApplication app = SignedIn.as(ACCOUNT, "123456");
		a = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
		assertEquals(ACCOUNT, shown(R.id.account));
		// Fields stay read-only until modify_btn is clicked.
		assertFalse(a.findViewById(R.id.nicknmae).isEnabled());

		click(R.id.modify_btn);
		type(R.id.nicknmae, "Ann");
		type(R.id.birthday, "30");
		click(R.id.man);
		type(R.id.edt_height1, "170");
		type(R.id.weight, "70");
		type(R.id.loc, "Main St 1");
		click(R.id.save_btn);

		UserEntity stored = new SmaDao(a).getUserInfo(ACCOUNT);
		assertEquals("Ann", stored.getNickName());
		assertEquals(30, stored.getAge());
		assertEquals(1, stored.getSex());
		// A zero delta means the stored float must match exactly.
		assertEquals(170f, stored.getHight(), 0f);
		assertEquals(70f, stored.getWeight(), 0f);
		assertEquals("Main St 1", stored.getAddress());
		UserEntity band = sentToBand();
		assertEquals(170f, band.getHight(), 0f);
		assertEquals(0, band.getUnit());
		// Runs posted main-looper work so the cloud save has finished before the profile is read.
		shadowOf(Looper.getMainLooper()).idle();
		ACObject profile = LocalCloud.profileOf(ACCOUNT);
		assertEquals(170f, (Float) profile.get("hight"), 0f);
		assertEquals(70f, (Float) profile.get("weight"), 0f);
		assertEquals(1, profile.getInt("sex"));
		assertEquals(30, profile.getInt("age"));
		// The nickname is read through nameOf, separately from the profile object's fields.
		assertEquals("Ann", LocalCloud.nameOf(ACCOUNT));
		assertEquals(a.getString(R.string.user_update_success), ShadowToast.getTextOfLatestToast());

		// imperial: 170 cm -> 5 ft 6 in (both steps truncated), 70 kg -> 154 lbs;
		// stored as feet.(inches / 1.2) = 5.5
		click(R.id.modify_btn);
		// unit_set converts the values already in the fields rather than reloading the stored
		// user.
		click(R.id.unit_set);
		assertEquals("5", shown(R.id.edt_height1));
		assertEquals("6", shown(R.id.edt_height2));
		assertEquals("154", shown(R.id.weight));
		assertEquals(a.getString(R.string.inch_weight_unit), shown(R.id.weight_unit));
		click(R.id.save_btn);
		stored = new SmaDao(a).getUserInfo(ACCOUNT);
		assertEquals(5.5f, stored.getHight(), 0f);
		assertEquals(154f, stored.getWeight(), 0f);
		// The chosen unit is kept on the application as well as on the user sent to the band.
		assertEquals(1, app.getUnit());
		assertEquals(1, sentToBand().getUnit());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5.5f, (Float) LocalCloud.profileOf(ACCOUNT).get("hight"), 0f);

		click(R.id.back_btn);
		// Leaving hands the edited nickname back to the caller with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Ann", shadowOf(a).getResultIntent().getStringExtra("nickname"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void imperialProfileShowsTenthsOfAFootAsInchesAndConvertsBackRounded() {
		SignedIn.as(ACCOUNT, "123456");
		UserEntity user = new UserEntity();
		user.setUnit(1);
		user.setHight(5.9f);
		user.setWeight(165.7f);
		// The user arrives as the "user" extra with unit 1, so height 5.9 is read as 5 feet and 9
		// tenths.
		a = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("user", user)).setup().get();
		// 9 tenths of a foot show as 9 * 1.2 = 10.8, rounded to 11 in; the weight is truncated
		assertEquals("5", shown(R.id.edt_height1));
		assertEquals("11", shown(R.id.edt_height2));
		// 165.7 lbs shows as 165.
		assertEquals("165", shown(R.id.weight));
		assertEquals(a.getString(R.string.feet), shown(R.id.heigh_unit1));

		// 7 in is 5.83 tenths, kept rounded as 6
		click(R.id.modify_btn);
		type(R.id.edt_height2, "7");
		click(R.id.save_btn);
		// Stored as 5 feet plus 6 tenths.
		assertEquals(5.6f, new SmaDao(a).getUserInfo(ACCOUNT).getHight(), 0f);

		// inches typed as 11 are kept as 11 / 1.2 = 9 tenths
		click(R.id.modify_btn);
		type(R.id.edt_height2, "11");
		click(R.id.save_btn);
		// The 11 inches shown at start come back as the original 5.9, so the round trip keeps the
		// value.
		assertEquals(5.9f, new SmaDao(a).getUserInfo(ACCOUNT).getHight(), 0f);

		// back to metric: 5 ft 11 in = 180.34 cm rounded to 180; 165 lbs = 74.8 kg rounded to 75
		click(R.id.modify_btn);
		click(R.id.unit_set);
		assertEquals("180", shown(R.id.edt_height1));
		assertEquals("75", shown(R.id.weight));
		assertEquals(a.getString(R.string.cm), shown(R.id.heigh_unit1));

		// empty fields stay empty both ways while the unit still switches
		type(R.id.edt_height1, "");
		type(R.id.weight, "");
		click(R.id.unit_set);
		// With height1 empty, the switch to imperial converts nothing into it.
		assertEquals("", shown(R.id.edt_height1));
		// Height2 is cleared too before switching back, so nothing is converted into height1 on
		// the way to metric.
		type(R.id.edt_height2, "");
		click(R.id.unit_set);
		assertEquals("", shown(R.id.edt_height1));
		assertEquals("", shown(R.id.weight));
		// Two switches starting from metric land on metric again.
		assertEquals(a.getString(R.string.cm), shown(R.id.heigh_unit1));
	}
}
