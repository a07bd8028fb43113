/*
 * Signs in through the AC account manager with the entered account and password, or skips straight
 * to the main screen. On success it stores the credentials and login flags in the "sma"
 * preferences and registers the user id as the push alias. It then uploads the stored client id to
 * the user profile and starts downloading the account's sport, sleep, rate, clock and sma records.
 * Finally it opens MainActivity and finishes. A failed login shows ShowErrorToast's message for
 * the error code. Login is attempted only when NetWorkHelper reports a network.
 */
package com.belmetro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserInfo;
import com.bestmafen.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.ablecloud.DownloadDataManager;
import com.belmetro.healthtracker.R;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowErrorToast;

/**
 * 登录: account (phone number or email) and password. After a login the user's records are
 * pulled into the local database and the main screen opens; the user can also go on without one.
 */
public class LoginActivity extends BaseActivity {

	private EditText edt_account;
	private EditText edt_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		edt_account = (EditText) findViewById(R.id.et_account);
		edt_pwd = (EditText) findViewById(R.id.et_password);
		// Prefills the last stored credentials, or empty strings if none are stored.
		edt_account.setText(application.getAccount());
		edt_pwd.setText(application.getAccountPwd());
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forget_phone).setOnClickListener(this);
		findViewById(R.id.forget_email).setOnClickListener(this);
		findViewById(R.id.skip_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn:
			if (!NetWorkHelper.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
			} else {
				// Both fields are trimmed, so leading and trailing spaces in the password are
				// dropped before sending.
				login(edt_account.getText().toString().trim(), edt_pwd.getText().toString().trim());
			}
			break;
		case R.id.forget_phone: // RetPasswordActivity: type 1 phone, 2 email
			startActivity(new Intent(this, RetPasswordActivity.class).putExtra("type", 1));
			break;
		case R.id.forget_email:
			startActivity(new Intent(this, RetPasswordActivity.class).putExtra("type", 2));
			break;
		case R.id.skip_btn:
			gotoMain();
			break;
		}
	}

	private void login(final String account, final String pwd) {
		// Nothing is stored before success, so a failed login leaves the previously stored account
		// and password as they were.
		AC.accountMgr().login(account, pwd, new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo userInfo) {
				application.editAccount(account);
				application.editAccountPwd(pwd);
				application.editHasLogin(true);
				// The user id is the push alias; SettingActivity removes it on logout.
				application.editAliasID(userInfo.getUserId());
				// The alias result is only logged; login carries on either way.
				AC.notificationMgr().addAlias(userInfo.getUserId(), new VoidCallback() {
					@Override
					public void success() {
					}

					@Override
					public void error(ACException e) {
						L.e("addAlias error " + e.getErrorCode());
					}
				});
				// PushReceiver uploads the next client id while is_login is true; the one this
				// device already has goes to the profile now (logout clears both).
				getSharedPreferences("sma", Context.MODE_PRIVATE).edit().putBoolean("is_login", true).commit();
				uploadClientID(application.getClientID());

				// Uses the application context because this activity finishes in gotoMain. The
				// downloads are started without waiting, so MainActivity can open before the
				// records arrive.
				DownloadDataManager download = new DownloadDataManager(account, getApplicationContext());
				download.downloadSport();
				download.downloadSleep();
				download.downloadRate();
				download.downloadClock();
				download.downloadSma();
				gotoMain();
			}

			@Override
			public void error(ACException e) {
				ShowErrorToast.showToast(LoginActivity.this, e.getErrorCode());
			}
		});
	}

	private void uploadClientID(String client_id) {
		// An empty string means no client id has been stored yet, so nothing is sent.
		if ("".equals(client_id)) {
			return;
		}
		ACObject uprofile = new ACObject();
		uprofile.put("client_id", client_id);
		AC.accountMgr().setUserProfile(uprofile, new VoidCallback() {
			@Override
			public void success() {
			}

			@Override
			public void error(ACException e) {
				L.e("upload client_id error " + e.getErrorCode());
			}
		});
	}

	private void gotoMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP drops any activities above an existing MainActivity in the task, and finish
		// removes this screen from the back stack.
		startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
