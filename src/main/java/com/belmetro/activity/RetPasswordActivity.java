/*
 * Drives a password-reset screen: the user enters an account (a phone number with a country code,
 * or an email), asks for a verification code, then submits a new password twice together with that
 * code. onCreate runs init, which registers a receiver, reads the account type from the intent and
 * loads the country list, and then initView, which wires the listeners and sets up the form for
 * that type. The verification-code button leads to sendVerifyCode, and the submit button leads to
 * ModifyPassword; both go through the cloud account manager. Country picking returns through
 * onActivityResult with request code 12, and typing in the code field searches the preloaded
 * country list.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.bestmafen.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.country.CharacterParserUtil;
import com.belmetro.country.CountryActivity;
import com.belmetro.country.CountrySortModel;
import com.belmetro.country.GetCountryNameSort;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowErrorToast;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 重置密码
 */
public class RetPasswordActivity extends BaseActivity implements Handler.Callback, HomeKeyListener {
	private EditText edt_account;
	private EditText edt_pwd;
	private EditText edt_pwd2;
	private EditText edt_verify;
	private String mAccount = "";
	private String mPwd = "";
	private String client_id;
	private String mPwd2 = "";
	private String mCountryCode = "";
	private String mVerifyCode = ""; // 验证码
	private ACAccountMgr accountMgr;
	/**
	 * Comes from the "type" intent extra and defaults to 2, so the email layout is used when the
	 * extra is absent.
	 */
	private int mType; // 1代表手机号，其他代表电邮
	private EditText edt_country_code;
	private TextView tv_country_name;// 显示对应的国家名

	private List<CountrySortModel> mAllCountryList;
	private GetCountryNameSort countryChangeUtil;
	/**
	 * Holds the code field's text from just before each edit, so afterTextChanged can put it back
	 * if the field is cleared.
	 */
	private String beforText = null;
	private CharacterParserUtil characterParserUtil;
	private UserEntity user = new UserEntity();

	private HomeKeyEventReceiver homeKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassord_layout);
		init();
		initView();
	}

	private void init() {
		client_id = application.getClientID();
		homeKeyListener = new HomeKeyEventReceiver(this);
		// This receiver is unregistered in onDestroy, so both calls must stay paired.
		registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		accountMgr = AC.accountMgr();
		mType = getIntent().getIntExtra("type", 2);
		mAllCountryList = new ArrayList<CountrySortModel>();
		countryChangeUtil = new GetCountryNameSort();
		characterParserUtil = new CharacterParserUtil();
		// Must run after the helpers above are built, because it uses both of them.
		initCountryList();
	}

	private void initView() {
		tv_country_name = (TextView) findViewById(R.id.tv_chosed_country);
		edt_country_code = (EditText) findViewById(R.id.tv_country_code);
		edt_account = (EditText) findViewById(R.id.et_usertel);
		edt_pwd = (EditText) findViewById(R.id.et_password);
		edt_pwd2 = (EditText) findViewById(R.id.et_password2);
		edt_verify = (EditText) findViewById(R.id.vercode);
		// Listeners are attached before the texts below are set, so those setText calls already
		// pass through the code field's watcher.
		initListener();
		if (mType == 1) {
			edt_account.setHint(R.string.input_phonenum);
			mCountryCode = application.getSelectCountryNum();
			// With no saved country number, the field falls back to "+86".
			if (null == mCountryCode || "".equals(mCountryCode)) {
				edt_country_code.setText("+" + "86");
			} else {
				edt_country_code.setText("+" + mCountryCode);
			}
		} else {
			edt_account.setHint(R.string.input_email);
			findViewById(R.id.rl_country).setVisibility(View.GONE);
			edt_country_code.setText(R.string.email);
			edt_country_code.setEnabled(false);
		}
	}

	private void initListener() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.vercode_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		findViewById(R.id.rl_country).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent countryIntent = new Intent(RetPasswordActivity.this, CountryActivity.class);
				// Request code 12 is the one onActivityResult matches to read the chosen country
				// back.
				startActivityForResult(countryIntent, 12);
			}
		});

		edt_country_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String contentString = edt_country_code.getText().toString();
				L.v("contentString = " + contentString);
				Editable searchEditable = edt_country_code.getText();
				// Any text longer than one character, such as "+4", is searched, and every match's
				// name is shown, separated by spaces.
				if (contentString.length() > 1) {
					ArrayList<CountrySortModel> fileterList = (ArrayList<CountrySortModel>) countryChangeUtil.search(
							contentString, mAllCountryList);
					if (fileterList.size() > 0) {
						StringBuffer country_name = new StringBuffer();
						for (int i = 0; i < fileterList.size(); i++) {
							country_name.append(fileterList.get(i).countryName);
							if (i != fileterList.size() - 1) {
								country_name.append(" ");
							}
						}
						tv_country_name.setText(country_name.toString());
					} else {
						tv_country_name.setText(getResources().getString(R.string.country_code_not_exist));
					}
				} else if (contentString.length() == 0) {
					edt_country_code.setText(beforText);
					tv_country_name.setText(getResources().getString(R.string.select_from_list));
				} else if (contentString.length() == 1 && contentString.equals("+")) {
					tv_country_name.setText(getResources().getString(R.string.select_from_list));
				}
				// Keeps the caret at the end after each change, including after the restore above.
				if (searchEditable instanceof Spannable) {
					Spannable spanText = (Spannable) searchEditable;
					Selection.setSelection(spanText, searchEditable.length());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyListener);
		// Clears the current-activity name that gotoActivity records.
		application.editCurActivity("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn: { // 修改按钮
			mAccount = edt_account.getText().toString().trim();
			if (mType == 1) {
				String tem = edt_country_code.getText().toString().trim();
				// Any code other than "+86" is prefixed to the number with "+" turned into "00".
				// For example, "+44" with "7700" gives "00447700", while "+86" sends the bare
				// number.
				if (!(tem.equals("+86"))) {
					mAccount = tem.replace("+", "00") + edt_account.getText().toString().trim();
				}
				// Saves the code without "+" so initView can show it again next time.
				application.editSelectCountryNum(tem.replace("+", ""));
			}
			mPwd = edt_pwd.getText().toString().trim();
			mPwd2 = edt_pwd2.getText().toString().trim();
			mVerifyCode = edt_verify.getText().toString().trim();
			user.setAccount(mAccount);
			user.setClient_id(client_id);
			// The checks run in order: an empty new password, then mismatched entries, then no
			// network. Only when all three pass is the reset sent. The verification code is not
			// checked here; it is passed on exactly as typed.
			if (!("".equals(mPwd)) && mPwd != null && mPwd2 != null) {
				if (mPwd.equals(mPwd2)) {
					if (!NetWorkHelper.isNetworkAvailable(this)) {
						Toast.makeText(this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
					} else {
						ModifyPassword(mAccount, mPwd, mVerifyCode);
					}
				} else {
					Toast.makeText(this, R.string.pwd_is_same, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.input_newpsd, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.vercode_btn: { // 获取验证码
			mAccount = edt_account.getText().toString().trim();
			if (mType == 1) {
				String tem = edt_country_code.getText().toString().trim();
				// Builds the account the same way as submit, so the code is requested for the same
				// account string that the reset later uses.
				if (!(tem.equals("+86"))) {
					mAccount = tem.replace("+", "00") + edt_account.getText().toString().trim();
				}
			}
			sendVerifyCode(mAccount);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * @Description 修改密码
	 * @param account
	 * @param pwd
	 * @param verifyCode
	 */
	private void ModifyPassword(String account, String pwd, String verifyCode) {
		AC.accountMgr().resetPassword(account, pwd, verifyCode, new PayloadCallback<ACUserInfo>() {
			@Override
			public void success(ACUserInfo acUserInfo) {
				Toast.makeText(context, getResources().getString(R.string.modify_success), Toast.LENGTH_LONG).show();
				// Closes the screen only after a successful reset; on an error, the user stays
				// here to retry.
				finish();
			}

			@Override
			public void error(ACException e) {
				ShowErrorToast.showToast(RetPasswordActivity.this, e.getErrorCode());
			}
		});
	}

	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(RetPasswordActivity.class.getName());
	}

	/**
	 * @Description 发送验证码
	 * @param account
	 */
	public void sendVerifyCode(String account) {

		// 按账号类型和系统地区选择验证码类型
		int tem = 0;
		if (mType == 1) { // 1为手机号，其他为email
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tem = 3;
			} else {
				tem = 2;
			}
		} else {
			if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
				tem = 6;
			} else {
				tem = 5;
			}
		}
		L.i(account + "," + mType + "," + tem);
		accountMgr.sendVerifyCode(account, tem, new VoidCallback() {
			@Override
			public void success() {
				L.i("success");
				Toast.makeText(RetPasswordActivity.this, getResources().getString(R.string.send_code),
						Toast.LENGTH_SHORT).show();
				// The code field is made focusable and enabled only after a code has been sent
				// successfully.
				edt_verify.setFocusable(true);
				edt_verify.setEnabled(true);
			}

			@Override
			public void error(ACException e) {
				L.i("error");
				Toast.makeText(RetPasswordActivity.this, getResources().getString(R.string.get_vercode_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 读取国家列表
	private void initCountryList() {
		String[] countryList = getResources().getStringArray(R.array.country_code_list);
		int length = countryList.length;
		for (int i = 0; i < length; i++) {
			// Each entry is split on "*" into a name and a dialling number. For example, "Name*+1"
			// gives the name "Name" and the number "+1".
			String[] country = countryList[i].split("\\*");
			String countryName = country[0];
			String countryNumber = country[1];
			String countrySortKey = characterParserUtil.getSelling(countryName);
			CountrySortModel countrySortModel = new CountrySortModel(countryName, countryNumber, countrySortKey);
			String sortLettersBySortKey = countryChangeUtil.getSortLetterBySortKey(countrySortKey);
			// When no sort letter can be found from the converted key, the raw country name is
			// tried instead.
			if (null == sortLettersBySortKey) {
				sortLettersBySortKey = countryChangeUtil.getSortLetterBySortKey(countryName);
			}
			countrySortModel.sortLetters = sortLettersBySortKey;
			mAllCountryList.add(countrySortModel);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 12: {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String countryName = bundle.getString("countryName");
				String countryNumber = bundle.getString("countryNumber");
				// A returned "+44" becomes "0044" here, is saved as "44", and is shown as "+44" in
				// the code field. Setting that text also runs the code field's watcher.
				mCountryCode = countryNumber.replace("+", "00");
				application.editSelectCountryNum(countryNumber.replace("+", ""));
				edt_country_code.setText(countryNumber);
				tv_country_name.setText(countryName);
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
