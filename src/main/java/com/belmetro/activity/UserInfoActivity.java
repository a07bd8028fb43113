/*
 * Shows and edits the signed-in user's profile. Each onResume fills the form from the UserEntity
 * passed in the launching intent, or from the empty default, and leaves the fields disabled until
 * the modify button enables them. The unit row converts the typed height and weight between metric
 * and imperial in place. Save reads the form back into the shared user object, stores it through
 * SmaDao and broadcasts it; when logged in with a network, it also pushes height, weight, sex, age
 * and nickname to the cloud account. Cloud callbacks report back through the handler, which also
 * hides the Bluetooth prompt.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.bestmafen.utils.L;
import com.bestmafen.utils.NetWorkManager;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.UnitUtils;

public class UserInfoActivity extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private Button modify_btn, save_btn;
	private TextView tv_account;
	private EditText edt_pwd, edt_nickname, edt_age, edt_height1, edt_height2,
			edt_weight, edt_address;
	private RadioGroup mradioGroup;
	private RadioButton man_radio, woman_radio;
	private LinearLayout unitSet;
	private TextView tv_unit1, tv_unit2, tv_heightUnit1, tv_heightUnit2, tv_weightUnit;

	private Context context;
	private String client_id;

	private SmaDao dao;
	private String userAccount;

	/**
	 * Starts as an empty entity so saving works even when no user extra was passed; checkListener
	 * and modifyInfo both write into this same object.
	 */
	private UserEntity user = new UserEntity();
	/**
	 * Stays -1 until a radio is checked or a stored sex of 0 or 1 is loaded; modifyInfo copies it
	 * into the entity unchanged.
	 */
	int sex = -1;
	// 0 = metric (cm / kg), 1 = imperial (ft+in / lbs)
	private int unit = 0;

	private ProgressDialog checkDialog;
	private SendMsgManager sendManager;

	private String header_url;
	private MyApplication application;
	/**
	 * Set in onResume to the launching intent and reused as the result intent, so the caller gets
	 * its own extras back plus the nickname.
	 */
	Intent user_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_layout);

		context = UserInfoActivity.this;
		dao = new SmaDao(this);
		application = (MyApplication) getApplication();
		userAccount = application.getAccount();
		header_url = application.getHeaderIcon_url();

		initUI();

		sendManager = SendMsgManager.getSendSerivceIntance();
	}

	public void initUI() {

		tv_account = (TextView) findViewById(R.id.account);
		edt_pwd = (EditText) findViewById(R.id.pwd);
		edt_nickname = (EditText) findViewById(R.id.nicknmae);
		edt_age = (EditText) findViewById(R.id.birthday);
		edt_height1 = (EditText) findViewById(R.id.edt_height1);
		edt_height2 = (EditText) findViewById(R.id.edt_height2);
		edt_weight = (EditText) findViewById(R.id.weight);
		edt_address = (EditText) findViewById(R.id.loc);

		mradioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mradioGroup.setOnCheckedChangeListener(checkListener);
		man_radio = (RadioButton) findViewById(R.id.man);
		woman_radio = (RadioButton) findViewById(R.id.woman);

		unitSet = (LinearLayout) findViewById(R.id.unit_set);
		unitSet.setOnClickListener(this);
		tv_unit1 = (TextView) findViewById(R.id.metric_unit);
		tv_unit2 = (TextView) findViewById(R.id.inch_unit);
		tv_heightUnit1 = (TextView) findViewById(R.id.heigh_unit1);
		tv_heightUnit2 = (TextView) findViewById(R.id.heigh_unit2);
		tv_weightUnit = (TextView) findViewById(R.id.weight_unit);

		modify_btn = (Button) findViewById(R.id.modify_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		modify_btn.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		// Built once here and shown only from onResume; handler message 200 hides it.
		checkDialog = new ProgressDialog(context);
		checkDialog.setTitle(null);
		Window window = checkDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		checkDialog.setMessage(getResources().getString(R.string.ble_open_message));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so coming back to this screen refills the form from the intent's
		// user and overwrites most edited fields.
		UserEntity temp_user = (UserEntity) getIntent()
				.getSerializableExtra("user");

		if (temp_user != null) {
			user = temp_user;
		}
		initUserInfo(user);
		
		user_data = getIntent();
		
		// When Bluetooth is not open, the prompt stays up for two seconds until the delayed
		// message 200 dismisses it.
		if(!CmdKeyValue.BLE.ble_hasOpen) {
			checkDialog.show();
			handler.sendEmptyMessageDelayed(200, 2000);
		}
	}
	
	/**
	 * Messages 0 and 1 come from Mycallback: 0 on any cloud error, 1 when the profile upload
	 * succeeds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, // 更新失败
						getResources().getString(R.string.user_update_fail),
						50).show();
				break;
			case 1:
				Toast.makeText(context, // 更新成功
						getResources().getString(R.string.user_update_success),
						50).show();
				break;
			case 200:
				if(checkDialog != null && checkDialog.isShowing()) {
					checkDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param user
	 *            初始化信息
	 */
	private void initUserInfo(UserEntity user) {
		// Returns before touching any view, so the form keeps its layout defaults.
		if (user == null) {
			return;
		}
		if (user != null) {
			// Loaded data is shown read-only; the modify button turns editing on.
			editEnable(false);
			tv_account.setText(userAccount);
			edt_pwd.setText(application.getAccountPwd());
			edt_nickname.setText(user.getNickName());
			
			int age = user.getAge();
			// An age of 0 or less counts as unset and leaves the field empty, matching modifyInfo,
			// which stores 0 for an empty field.
			if (age > 0) {
				edt_age.setText(String.valueOf(user.getAge()));
			}
			
			sex = user.getSex();
			// Checking a radio fires checkListener, which writes the same value back into user;
			// values other than 0 and 1 leave both radios unchecked.
			if (sex == 0) {
				woman_radio.setChecked(true);
			} else if (sex == 1) {
				man_radio.setChecked(true);
			}
			
			// A negative stored unit falls back to the app-wide unit setting.
			if (user.getUnit() < 0) {
				unit = application.getUnit();
			} else {
				unit = user.getUnit();
			}
			
			float h = user.getHight();
			// Weight is truncated for display, so a stored 70.9 shows as 70.
			int w = (int) user.getWeight();
			if (unit == 0) {
				tv_unit1.setTextColor(getResources().getColor(R.color.black));
				tv_unit2.setTextColor(getResources().getColor(R.color.unit_gray));
				tv_heightUnit1.setText(R.string.cm);
				edt_height2.setVisibility(View.GONE);
				tv_heightUnit2.setVisibility(View.GONE);
				tv_weightUnit.setText(getResources().getString(R.string.weight_unit));
				// Metric height is stored as plain centimetres and shown truncated to a whole
				// number.
				if(h > 0) {
					edt_height1.setText((int) (user.getHight()) + "");
				}
			} else if (unit == 1) {
				tv_unit1.setTextColor(getResources().getColor(R.color.unit_gray));
				tv_unit2.setTextColor(getResources().getColor(R.color.black));
				tv_heightUnit1.setText(R.string.feet);
				edt_height2.setVisibility(View.VISIBLE);
				tv_heightUnit2.setVisibility(View.VISIBLE);
				tv_heightUnit2.setText(R.string.inch);
				tv_weightUnit.setText(getResources().getString(R.string.inch_weight_unit));
				if(h > 0) {
					edt_height1.setText(user.getHight()+"");
				}
				// height is stored as "feet.encodedInches"
				String[] arr = String.valueOf(h).split("\\.");
				edt_height1.setText(arr[0]);
				// Shows encoded digit × 1.2, rounded. For example, stored 5.5 gives "5" and 5 ×
				// 1.2 = 6, so 5 ft 6 in; 5.9 gives 10.8, so 11 in. The float's text form contains
				// a '.', so arr[1] exists for ordinary heights.
				edt_height2.setText(Math.round(Integer.parseInt(arr[1]) * 1.2f) + "");
			}

			if (w > 0) {
				edt_weight.setText(w + "");
			}
			edt_address.setText(user.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		boolean isuccess;
		switch (v.getId()) {
		case R.id.back_btn:
			Bundle bundle = new Bundle();
			bundle.putString("nickname", edt_nickname.getText().toString());
			// The extras go onto the intent that launched this screen, so the user extra travels
			// back to the caller too.
			user_data.putExtras(bundle);
			setResult(RESULT_OK, user_data);
			finish();
			break;
		case R.id.unit_set:
            // Reads the text before switching, so values typed in the old unit are converted
            // rather than reinterpreted.
            String weight = edt_weight.getText().toString();
            String height1 = edt_height1.getText().toString();
            String height2 = edt_height2.getText().toString();
            if(unit == 0) { //cm to feet
                unit = 1;

            	tv_unit1.setTextColor(getResources().getColor(R.color.unit_gray));
				tv_unit2.setTextColor(getResources().getColor(R.color.black));
				tv_heightUnit1.setText(R.string.feet);
				edt_height2.setVisibility(View.VISIBLE);
				tv_heightUnit2.setVisibility(View.VISIBLE);
				tv_heightUnit2.setText(R.string.inch);
				tv_weightUnit.setText(getResources().getString(R.string.inch_weight_unit));

                if(!TextUtils.isEmpty(weight)) {
                    float  w = Float.parseFloat(weight);
                    // UnitUtils applies the kg-to-lbs factor, and the result is rounded to a whole
                    // number.
                    edt_weight.setText(Math.round(UnitUtils.convertToLbs(w)) + "");
                }
                if(!TextUtils.isEmpty(height1)) { //cm to feet

						int h1 = Integer.parseInt(height1);

						// Example: 175 cm gives 175 / 30.48 = 5.74, so 5 ft; the rest is 175 -
						// 152.4 = 22.6 cm, and 22.6 / 2.54 = 8.9 truncates to 8 in.
						int ft = (int)(h1 / 30.48d);
						int in = (int) ((h1 - ft*30.48d) / 2.54d);
						edt_height1.setText(ft + "");
						edt_height2.setText(in + "");

                    
				}
            }
            else if(unit == 1) { //feet to cm
                unit = 0;

            	tv_unit1.setTextColor(getResources().getColor(R.color.black));
				tv_unit2.setTextColor(getResources().getColor(R.color.unit_gray));
				tv_heightUnit1.setText(R.string.cm);
				edt_height2.setVisibility(View.GONE);
				tv_heightUnit2.setVisibility(View.GONE);
				tv_weightUnit.setText(getResources().getString(R.string.weight_unit));

                if(!TextUtils.isEmpty(weight)) { //    lb to kg
                    float  w = Float.parseFloat(weight);
                    edt_weight.setText(Math.round(UnitUtils.convertToKg(w)) + "");
                }
                //feet to cm
                int h1 = TextUtils.isEmpty(height1) ? 0 : Integer.parseInt(height1);
                int h2 = TextUtils.isEmpty(height2) ? 0 : Integer.parseInt(height2);
                // Empty fields count as 0; when both are 0 the height field is left as it is and
                // the break leaves onClick.
                if (h1 == 0 && h2 == 0) {
					// 如果为空，下面就不处理
					break;
				}
                // Example: 5 ft 8 in gives 152.4 + 20.32 = 172.72, which rounds to 173 cm.
                int h = (int) (Math.round(h1 * 30.48d + h2 * 2.54d));
                edt_height1.setText(h + "");
            }
			break;
		case R.id.modify_btn:
			// Modify and save swap visibility, so only one of them is shown at a time.
			editEnable(true);
			save_btn.setVisibility(View.VISIBLE);
			modify_btn.setVisibility(View.GONE);
			break;
		case R.id.save_btn:
			editEnable(false);
			save_btn.setVisibility(View.GONE);
			modify_btn.setVisibility(View.VISIBLE);
			// modifyInfo returns the DAO result; if the update fails, nothing is broadcast or
			// uploaded.
			isuccess = modifyInfo();
			if (isuccess) {
				Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
				intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.user_info);
				intent.putExtra("user", user);
				sendBroadcast(intent);

				// The cloud sync runs only when logged in with a network available; otherwise the
				// change stays local.
				if (application.getHasLogin() && NetWorkManager.isNetworkAvailable(this)) {
					updateUser(user);
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putString("nickname", edt_nickname.getText().toString());
		user_data.putExtras(bundle);
		setResult(RESULT_OK, user_data);
		super.onBackPressed(); // after setResult, so the nickname reaches the caller
		finish();
	}

	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Uses the group's current checked id rather than checkedId; a cleared group gives -1
			// and changes nothing.
			int check_id = group.getCheckedRadioButtonId();
			switch (check_id) {
			case R.id.man:
				user.setSex(1);
				sex = 1;
				break;
			case R.id.woman:
				user.setSex(0);
				sex = 0;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Covers the text fields and the unit row, so units can be switched only while editing; the
	 * sex radio buttons are not touched here.
	 */
	private void editEnable(boolean enable) {
		tv_account.setEnabled(enable);
		edt_pwd.setEnabled(enable);
		edt_nickname.setEnabled(enable);
		edt_age.setEnabled(enable);
		edt_height1.setEnabled(enable);
		edt_height2.setEnabled(enable);
		edt_weight.setEnabled(enable);
		edt_address.setEnabled(enable);
		unitSet.setEnabled(enable);
	}

	/**
	 * Copies the form into the shared user, saves the unit app-wide and returns whether the DAO
	 * update succeeded.
	 */
	private boolean modifyInfo() {
		user.setAccount(tv_account.getText().toString());
		user.setClient_id(application.getClientID());
		user.setNickName(edt_nickname.getText().toString());
		String height1 = edt_height1.getText().toString();
		String height2 = edt_height2.getText().toString();
		// An empty field counts as 0, so an empty imperial height is saved as 0.0.
		int h1 = TextUtils.isEmpty(height1) ? 0 : Integer.parseInt(height1);
		int h2 = TextUtils.isEmpty(height2) ? 0 : Integer.parseInt(height2);
		if (unit == 0) {
			// Metric saves whole centimetres, and the inches field is ignored.
			user.setHight(h1);
		}else {
			// Encodes inches as one fractional digit of feet, rounded to the nearest tenth. For
			// example, 5 ft 6 in gives 6 / 1.2 = 5, then "5.5", then 5.5f; 7 in gives 5.8, so 6.
			int in = (int) Math.round(h2 / 1.2);
			String h =h1 + "." + in;
			L.i("h = " + Float.parseFloat(h));
			user.setHight(Float.parseFloat(h));

		}

		String weight_v = edt_weight.getText().toString();
		// An empty weight is stored as 0, which initUserInfo treats as unset.
		if (weight_v == null || "".equals(weight_v)) {
			user.setWeight(0F);
		} else {
			user.setWeight(Float.parseFloat(weight_v));
		}

		user.setSex(sex);

		String age = edt_age.getText().toString();
		if (age == null || "".equals(age)) {// 之前没有填写过的不显示
			user.setAge(0);
		} else {
			user.setAge(Integer.parseInt(age));
		}
		user.setUnit(unit);
		user.setAddress(edt_address.getText().toString());
		user.setHeader_url("");
		
		// Saved app-wide as well, so a later entity with a negative unit picks this one up in
		// initUserInfo.
		application.editUnit(unit);
		return dao.modifyUserInfo(userAccount, user, 0);
	}

	private void updateUser(UserEntity user) {
		ACObject upMsg = new ACObject();
		// Height is sent in its stored form, which for imperial users is the
		// feet-plus-encoded-digit value.
		upMsg.put("hight", user.getHight());
		upMsg.put("weight", user.getWeight());
		upMsg.put("sex", user.getSex());
		upMsg.put("age", user.getAge());
		// The profile and the nickname go out as two separate requests, tagged 1 and 2 for their
		// callbacks.
		AC.accountMgr().setUserProfile(upMsg, new Mycallback(1));
		AC.accountMgr().changeNickName(user.getNickName(), new Mycallback(2));
	}

	/**
	 * Any error posts message 0; success posts a message only for type 1, so a successful nickname
	 * change (type 2) shows no toast.
	 */
	private class Mycallback implements VoidCallback {

		private int ask_type;

		public Mycallback(int type) {
			this.ask_type = type;
		}

		@Override
		public void error(ACException e) {// 更新失败
			handler.sendEmptyMessage(0);
		}

		@Override
		public void success() {
			switch (ask_type) {
			case 1:
				handler.sendEmptyMessage(ask_type);
				break;
			}
		}
	}

}
