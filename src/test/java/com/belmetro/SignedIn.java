/*
 * Prepares a signed-in state for tests. It empties the local cloud, registers one account and logs
 * in through the account manager. It then lets the main looper run and writes the same account,
 * password and logged-in flag into the application, which it returns.
 */
package com.belmetro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.accloud.service.LocalCloud;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a fresh cloud with one account, signed in there and in the app's settings. */
public class SignedIn {

	public static MyApplication as(String account, String password) {
		LocalCloud.reset();
		LocalCloud.addAccount(account, password, "");
		AC.accountMgr().login(account, password, new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo info) {
			}

			@Override
			public void error(ACException e) {
				throw new AssertionError(e);
			}
		});
		// Idling the main looper lets any callback posted there run before the app settings are
		// written.
		shadowOf(Looper.getMainLooper()).idle();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.editAccount(account);
		app.editAccountPwd(password);
		app.editHasLogin(true);
		return app;
	}
}
