// Stand-in for the cloud SDK: accounts, sign-in, verify codes and the signed-in user's profile.
package com.accloud.service;

import android.util.Log;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import java.security.SecureRandom;

/**
 * Errors: 3501 no such account, 3504 wrong password, 3505 wrong verify code, 3506 no code pending,
 * 3001 not logged in (profile and nickname calls act on the signed-in user).
 */
public class ACAccountMgr {

	private final SecureRandom random = new SecureRandom();

	/** Signs the user in; answers the user's id, account and nickname. */
	public void login(final String account, final String password, PayloadCallback<ACUserInfo> callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<ACUserInfo>() {
			@Override
			public ACUserInfo run() throws ACException {
				LocalCloud.Account user = LocalCloud.account(account);
				if (!user.password.equals(password)) {
					throw new ACException(LocalCloud.WRONG_PASSWORD, "wrong password");
				}
				LocalCloud.current = user;
				return user.info();
			}
		});
	}

	/**
	 * Sends a new six-digit code to the account (template: the text it goes out in). Here it goes
	 * to the log and to LocalCloud.lastVerifyCode(account).
	 */
	public void sendVerifyCode(final String account, final int template, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() {
				String code = String.format("%06d", random.nextInt(1000000));
				LocalCloud.codes.put(account, code);
				Log.i("LocalCloud", "verify code " + code + " to " + account + " (template " + template + ")");
				return null;
			}
		});
	}

	/** Sets a new password if the code is the one last sent (it is used up) and signs the user in. */
	public void resetPassword(final String account, final String password, final String verifyCode,
			PayloadCallback<ACUserInfo> callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<ACUserInfo>() {
			@Override
			public ACUserInfo run() throws ACException {
				LocalCloud.Account user = LocalCloud.account(account);
				String code = LocalCloud.codes.get(account);
				if (code == null) {
					throw new ACException(LocalCloud.NO_CODE, "no verify code sent");
				}
				if (!code.equals(verifyCode)) {
					throw new ACException(LocalCloud.WRONG_CODE, "wrong verify code");
				}
				LocalCloud.codes.remove(account);
				user.password = password;
				LocalCloud.current = user;
				return user.info();
			}
		});
	}

	/** Sets the given fields in the signed-in user's profile; other fields stay. */
	public void setUserProfile(final ACObject profile, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() throws ACException {
				LocalCloud.user().profile.fields.putAll(profile.fields);
				return null;
			}
		});
	}

	public void changeNickName(final String name, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() throws ACException {
				LocalCloud.user().name = name;
				return null;
			}
		});
	}
}
