/*
 * Checks RetPasswordActivity, the password reset opened from the login screen's forget links,
 * against LocalCloud seeded with a phone account and an email account. openFromLogin clicks a
 * link, checks the intent it starts and builds the reset screen from that same intent. reset asks
 * for a code, reads it back from LocalCloud, types it with the new password twice and submits.
 * logsIn then proves the result by whether the login screen finishes. Tests cover phone and email
 * resets, the error messages, the country-code field and picking a country in CountryActivity.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.service.LocalCloud;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.healthtracker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetPasswordActivityTest {

	private static final String PHONE = "13800138000";
	private static final String EMAIL = "ann@example.com";

	@Before
	public void setUp() {
		LocalCloud.reset();
		LocalCloud.addAccount(PHONE, "old-pwd", "Ann");
		LocalCloud.addAccount(EMAIL, "old-pwd", "Ann");
	}

	/** Opens the reset screen the way the login screen does, through the given link. */
	private static RetPasswordActivity openFromLogin(int link) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		// Building with the started intent keeps its extras, which select phone or email mode.
		return Robolectric.buildActivity(RetPasswordActivity.class, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gets a code for the account, enters it and the new password twice, submits. */
	private static void reset(RetPasswordActivity r, String account, String pwd) {
		click(r, R.id.vercode_btn);
		// The code field is expected to be enabled once a code has been requested.
		assertTrue(r.findViewById(R.id.vercode).isEnabled());
		type(r, R.id.vercode, LocalCloud.lastVerifyCode(account));
		type(r, R.id.et_password, pwd);
		type(r, R.id.et_password2, pwd);
		click(r, R.id.submit_btn);
	}

	private static boolean logsIn(String account, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_account, account);
		type(a, R.id.et_password, pwd);
		click(a, R.id.login_btn);
		// A successful login finishes the login screen, so isFinishing stands for success.
		return a.isFinishing();
	}

	@Test
	public void resetByPhoneThenLoginWithTheNewPassword() {
		RetPasswordActivity r = openFromLogin(R.id.forget_phone);
		// Phone mode starts with +86 and China.
		assertEquals("+86", text(r, R.id.tv_country_code));
		assertEquals("China", text(r, R.id.tv_chosed_country));
		type(r, R.id.et_usertel, PHONE);
		reset(r, PHONE, "new-pwd");
		assertEquals(r.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		assertTrue(r.isFinishing());
		// The old password no longer works after the reset.
		assertFalse(logsIn(PHONE, "old-pwd"));
		assertTrue(logsIn(PHONE, "new-pwd"));
	}

	@Test
	public void resetByEmailThenLoginWithTheNewPassword() {
		RetPasswordActivity r = openFromLogin(R.id.forget_email);
		// Email mode hides the country row and shows the email label in the code field.
		assertEquals(View.GONE, r.findViewById(R.id.rl_country).getVisibility());
		assertEquals(r.getString(R.string.email), text(r, R.id.tv_country_code));
		type(r, R.id.et_usertel, EMAIL);
		reset(r, EMAIL, "new-pwd");
		assertTrue(r.isFinishing());
		assertTrue(logsIn(EMAIL, "new-pwd"));
	}

	@Test
	public void emptyOrMismatchedPasswordAndWrongCodeShowTheirMessage() {
		RetPasswordActivity r = openFromLogin(R.id.forget_email);
		type(r, R.id.et_usertel, EMAIL);
		// Submitting with no new password at all gives this message first.
		click(r, R.id.submit_btn);
		assertEquals(r.getString(R.string.input_newpsd), ShadowToast.getTextOfLatestToast());

		type(r, R.id.et_password, "new-pwd");
		type(r, R.id.et_password2, "new-pwe");
		click(r, R.id.submit_btn);
		assertEquals(r.getString(R.string.pwd_is_same), ShadowToast.getTextOfLatestToast());

		click(r, R.id.vercode_btn);
		String code = LocalCloud.lastVerifyCode(EMAIL);
		// Types a six-digit code that always differs from the one issued, so the code check must
		// fail.
		type(r, R.id.vercode, code.equals("000000") ? "111111" : "000000");
		type(r, R.id.et_password2, "new-pwd");
		click(r, R.id.submit_btn);
		assertEquals(r.getString(R.string.error_verification_code_error), ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		// The failed reset leaves the old password in force.
		assertTrue(logsIn(EMAIL, "old-pwd"));
	}

	@Test
	public void countryCodeFieldNamesTheCountry() {
		RetPasswordActivity r = openFromLogin(R.id.forget_phone);
		// Each code typed names its country; a code shared by several countries lists them all,
		// joined with spaces.
		type(r, R.id.tv_country_code, "+852");
		assertEquals("Hong Kong", text(r, R.id.tv_chosed_country));
		type(r, R.id.tv_country_code, "+1");
		assertEquals("Canada United States", text(r, R.id.tv_chosed_country));
		type(r, R.id.tv_country_code, "+999");
		assertEquals(r.getString(R.string.country_code_not_exist), text(r, R.id.tv_chosed_country));
		type(r, R.id.tv_country_code, "+");
		assertEquals(r.getString(R.string.select_from_list), text(r, R.id.tv_chosed_country));
		// Clearing the field puts the leading "+" back.
		type(r, R.id.tv_country_code, "");
		assertEquals("+", text(r, R.id.tv_country_code));
	}

	@Test
	public void pickedCountryCodePrefixesThePhoneAccount() {
		LocalCloud.addAccount("0085261234567", "old-pwd", "Bo");
		RetPasswordActivity r = openFromLogin(R.id.forget_phone);
		r.findViewById(R.id.rl_country).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
		// The country picker is started for a result with request code 12.
		assertEquals(12, pick.requestCode);

		CountryActivity c = Robolectric.buildActivity(CountryActivity.class, pick.intent).setup().get();
		ListView list = (ListView) c.findViewById(R.id.country_list);
		// The list is sorted by name, so Argentina comes first; the loop then scans down to Hong
		// Kong's row.
		assertEquals("Argentina", ((CountrySortModel) list.getItemAtPosition(0)).countryName);
		int hk = 0;
		while (!"Hong Kong".equals(((CountrySortModel) list.getItemAtPosition(hk)).countryName)) {
			hk++;
		}
		list.performItemClick(null, hk, hk);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		// The picker's result intent is fed back to the reset screen as if the picker had
		// returned.
		shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		assertEquals("+852", text(r, R.id.tv_country_code));
		assertEquals("Hong Kong", text(r, R.id.tv_chosed_country));
		type(r, R.id.et_usertel, "61234567");
		// The account is the country code with 00 in place of +, followed by the number: +852 and
		// 61234567 give 0085261234567.
		reset(r, "0085261234567", "new-pwd");
		assertTrue(logsIn("0085261234567", "new-pwd"));
	}
}
