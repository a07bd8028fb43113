/*
 * Shows one day's steps, distance and calories for the signed-in account, with the step goal drawn
 * as a ring, and lets the user page back up to 30 days from today. Loads start from onResume, the
 * day buttons, the goal screen's return and a content observer on the sport table. Each load reads
 * the database and posts a sport_data message; that handler case formats the values, then posts
 * circle_msg to update the ring. A pull-to-refresh sends a request broadcast, and the spinner ends
 * when a REFRESH_DATA broadcast comes back.
 */
package com.belmetro.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.CircleBar;
import com.belmetro.utils.PullToRefresthLayout;
import com.belmetro.utils.UnitUtils;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SportActivity extends BaseActivity {
	private CircleBar circle;
	private TextView distence, steps, calories,aim_value;
	private TextView curDay_v;
	private MyApplication mApplication;
	private String curDay = "";
	/**
	 * Days before today being shown: 0 is today, and the pre_day and next_day buttons keep it
	 * within 0 to 30.
	 */
	private int day_index = 0;
	private ImageButton pre_day, next_day,share_btn;
	private AimEntity aimEntity;
	private SmaDao dao;
	private String userAccount;
	private int aim_steps;
	private SportObserver mObserver;
	/**
	 * Message codes for the handler below, 0 to 4 in order; SET_ANIM is the request code that
	 * onActivityResult matches when the goal screen returns.
	 */
	private static final int sport_data = 0x0;
	private static final int aim_data = sport_data + 1;
	private static final int day_changed = aim_data + 1;
	private static final int circle_msg = day_changed + 1;
	private static final int sync = circle_msg + 1;
	private static final int SET_ANIM = 548;
	private PullToRefresthLayout mPT;
	private RefreshReceiver mRefreshReceiver;

	/**
	 * Ends a pull-to-refresh only while one is running, using the result in the broadcast; a
	 * missing REFRESH_RESULT extra counts as failure.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (mPT.isRefreshing()) {
				boolean isSucceed = intent.getBooleanExtra(CmdKeyValue.Extra.REFRESH_RESULT, false);
				mPT.completeRefresh(isSucceed);
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_layout);
		initUI();
		mApplication = (MyApplication) getApplication();
		mRefreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CmdKeyValue.Action.REFRESH_DATA);
		registerReceiver(mRefreshReceiver, filter);
		day_index = 0;

		mObserver = new SportObserver(new Handler());
		// Passing true also reports changes on URIs below Sma.Sport.CONTENT_URI; the observer's
		// Handler is made on the main thread, so onChange runs there.
		getContentResolver().registerContentObserver(Sma.Sport.CONTENT_URI, true, mObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isResume comes from the base class; only when it is set are the account re-read and the
		// shown day reloaded.
		if (isResume) {
			userAccount = mApplication.getAccount();
			getCurDaySport();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mRefreshReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code is checked, so this also runs for RESULT_CANCELED, which
		// SportAimActivity sets on submit; getCurDaySport reloads sport and goal, and day_changed
		// queues one more sport reload.
		if (requestCode == SET_ANIM) {
			getCurDaySport();
			handler.sendEmptyMessage(day_changed);
		}
	}

	private void initUI() {
		circle = (CircleBar) findViewById(R.id.circle);
		circle.setOnClickListener(this);
		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		steps = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		aim_value = (TextView) findViewById(R.id.aim_value);
		next_day = (ImageButton) findViewById(R.id.next_day);
		pre_day = (ImageButton) findViewById(R.id.pre_day);
		next_day.setOnClickListener(this);
		pre_day.setOnClickListener(this);
		aim_value.setOnClickListener(this);
		curDay_v = (TextView) findViewById(R.id.sport_day);
		curDay_v.setText(this.getResources().getString(R.string.cur_day));
		share_btn = (ImageButton) findViewById(R.id.btn_share);
		share_btn.setOnClickListener(this);
		
		findViewById(R.id.tv_ranking).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		
		mPT = (PullToRefresthLayout) findViewById(R.id.pt);
		// preRefresh records whether the application reports a connection, and startRefresh sends
		// the sport request only then; the reply ends the refresh through RefreshReceiver, not
		// through the empty completeRefresh here.
		mPT.setOnRefreshListener(new PullToRefresthLayout.OnRefreshListener() {
			
			@Override
			public void startRefresh() {
				if (mPT.getCanRefresh()) {
					Intent sport_shouhuan_Intent = new Intent(CmdKeyValue.AskAction.AskActionString);
					sport_shouhuan_Intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.sport_shouhuan);
					sendBroadcast(sport_shouhuan_Intent);
				}
			}
			
			@Override
			public void preRefresh() {
				boolean canRefresh = mApplication.isConnected;
				mPT.setCanRefresh(canRefresh);
			}
			
			@Override
			public void completeRefresh(boolean isSucceed) {
			}
		});
	}

	/**
	 * The database reads run on a new thread, and results reach the views only through handler
	 * messages. With no stored goal, aim_steps is parsed from aim_value's current text, which must
	 * be a plain integer or parseInt throws on this thread.
	 */
	private void getCurDaySport() {
		new Thread(new Runnable() {
			public void run() {
				getCurSportData(day_index); // the day shown, not always today
				aimEntity = getAimValue(userAccount);
				if (aimEntity != null) {
					aim_steps = aimEntity.getSteps();
					handler.sendEmptyMessage(aim_data);
				} else {
					aim_steps = Integer.parseInt(aim_value.getText().toString().trim());
					handler.sendEmptyMessage(aim_data);
				}
			}
		}).start();
	}

	/**
	 * Called from the worker thread and from the handler and observer on the main thread. A day
	 * with no stored row is sent as a new SportEntity, so messages from here always carry an
	 * entity.
	 */
	private void getCurSportData(int day) {
		curDay = getCurDate(day);
		mApplication = (MyApplication) getApplication();
		userAccount = mApplication.getAccount();

		SportEntity sport = dao.getCurDaySportData(curDay, userAccount);

		if (sport == null) {
			sport = new SportEntity();
		}
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("sport_key", sport);
		msg.setData(data);
		msg.what = sport_data;
		handler.sendMessage(msg);
	}

	private AimEntity getAimValue(String userAccount) {
		return dao.getAim(userAccount);
	}

	/**
	 * Subtracting from DAY_OF_MONTH relies on Calendar's default lenient mode: on the 2nd with
	 * index 3 the date becomes -1, which resolves to the second-to-last day of the previous month.
	 * The yyyy-MM-dd string is what getCurDaySportData receives and what is compared with
	 * getCurDate(0) to detect today.
	 */
	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DATE, day - index_day);
		Date dt = calendar.getTime();
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return ft.format(dt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.circle:
			Intent detail_intent = new Intent(this, SportDetailActivity.class);
			detail_intent.putExtra("aim_num", aim_steps);
			detail_intent.putExtra("date", curDay);
			startActivity(detail_intent);
			break;
		
		case R.id.btn_share:
			super.share();
			break;
		case R.id.pre_day:
			if (day_index != 30) {
				++day_index;
				handler.sendEmptyMessage(day_changed);
			}
			break;
		case R.id.next_day:
			if (day_index != 0) {
				--day_index;
				handler.sendEmptyMessage(day_changed);
			}
			break;
		case R.id.tv_ranking:
			startActivity(new Intent(SportActivity.this, RankActivity.class));
			break;
		case R.id.aim_value:
			Intent sportIntent = new Intent(SportActivity.this, SportAimActivity.class);
			startActivityForResult(sportIntent, SET_ANIM);
			break;

		default:
			break;
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Distance and calories are recomputed from the user profile rather than taken from
			// the stored row, then divided by 1000. With height 170 and 1000 steps, distance 765
			// becomes 0.765, which shows as 0.7 because the format rounds down.
			case sport_data:
				SportEntity sp = (SportEntity) msg.getData().getSerializable("sport_key");

				if (sp != null) {
					sp = countDistanceAndCalories(sp);
					mdistance = sp.getDistance() / 1000.0f;
					msteps = sp.getSteps();
					mcalories = sp.getCalorie() / 1000.0f;
				} else {
					mdistance = CmdKeyValue.sport_distance / 1000.0f; // 千米
					msteps = CmdKeyValue.sport_steps;
					mcalories = CmdKeyValue.sport_calories / 1000.0f; // 千卡
				}
				
				
				DecimalFormat df = new DecimalFormat("##0.0");
				df.setRoundingMode(RoundingMode.DOWN);
				if (mApplication.getUnit()== 0) {
					// 公制
					distence.setText(df.format(mdistance) + getResources().getString(R.string.distance_unit));
				} else if (mApplication.getUnit() == 1) {
					// 英制
					distence.setText(df.format(UnitUtils.convertToMile(mdistance)) + getResources().getString(R.string.distance_mile));
				}
				steps.setText(String.valueOf(msteps) + getResources().getString(R.string.step_unit));
				calories.setText(df.format(mcalories) + getResources().getString(R.string.caloire_unit));
				// For a yyyy-MM-dd date this keeps MM-dd, which is shown for any day but today.
				int index = curDay.indexOf("-");
				String tempString = curDay.substring(index + 1, curDay.length());
				if (curDay.equals(getCurDate(0))) {
					curDay_v.setText(SportActivity.this.getResources().getString(R.string.cur_day));
				} else {
					curDay_v.setText(tempString);
				}
				handler.sendEmptyMessage(circle_msg);
				break;
			// A goal of 0 still becomes the ring's maximum but leaves the aim_value text as it
			// was.
			case aim_data:
				int aim_num;
				if (aimEntity != null) {
					aim_num = aimEntity.getSteps();
				} else {
					aim_num = Integer.parseInt(aim_value.getText().toString().trim());
				}
				circle.setMaxstepnumber(aim_num);
				if (aim_num != 0) {
					aim_value.setText(String.valueOf(aim_num));
				}
				break;
			case day_changed:
				getCurSportData(day_index);
				break;
			case circle_msg:
				circle.update(msteps, 10);
				break;
			case sync:
				getCurDaySport();
				break;
			}
		}
	};
	/**
	 * Set by the sport_data case and read by circle_msg, both on the main thread.
	 */
	float mcalories;
	float mdistance;
	int msteps;

	/**
	 * Copies a sport_msg bundle's "sport_data" into the CmdKeyValue fields, which the sport_data
	 * case falls back to when no entity is sent.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case CmdKeyValue.MessageID.sport_msg:
			SportEntity sport = (SportEntity) msg.getData().getSerializable(CmdKeyValue.MessageID.sport_key);
			if(sport != null){
				CmdKeyValue.sport_steps = sport.getSteps();
				CmdKeyValue.sport_distance = sport.getDistance();
				CmdKeyValue.sport_calories = sport.getCalorie();
			}
			
			break;

		}
		return super.handleMessage(msg);
	}

	/**
	 * Overwrites the entity's calorie and distance and returns the same object; with no stored
	 * user both become 0. Calories are weight × 0.55 (sex 1) or 0.46 × steps, e.g. 60 × 0.55 ×
	 * 1000 = 33000, shown by the caller as 33.0. Distance is height in centimetres × steps × 45 /
	 * 10000.
	 */
	public SportEntity countDistanceAndCalories(SportEntity se) {
		float mcalories = 0.0f;// 卡路里
		float d = 0.0f;// 距离

		UserEntity user = dao.getUserInfo(mApplication.getAccount());

		if (user != null) {

			if (user.getSex() == 1) {
				// 男士
				if(mApplication.getUnit()==0){
					mcalories = (float) (user.getWeight() * 0.55 * se.getSteps());
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight())* 0.55 * se.getSteps());
				}
			} else {
				// 女士
				if(mApplication.getUnit()==0){
					mcalories = (float) (user.getWeight() * 0.46 * se.getSteps());
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight())* 0.46 * se.getSteps());
				}
			}

			if(mApplication.getUnit()==0){
				d = (user.getHight()* se.getSteps() * 45.0f)/10000.0f;// 距离
			}else{
				// 英尺和英寸换算成厘米: the height is in feet, its fraction tenths of a foot (12 in)
				int ft = (int) user.getHight();
				// A height of 5.6 gives 5 ft and 7.2 in, so 152.4 + 18.288 = 170.688 cm, then the
				// same 45 / 10000 factor as the metric branch.
				float in = (user.getHight()-ft) * 12;
				d = (float) ((ft*30.48+in*2.54)* se.getSteps() * 45.0/10000.0);// 距离
			}
			
		}
		se.setCalorie(mcalories);
		se.setDistance(d);

		return se;
	}

	/**
	 * Reloads the shown day whenever the sport table changes, so synced data appears without a
	 * pull; its database read runs on the main thread.
	 */
	private class SportObserver extends ContentObserver {

		public SportObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getCurSportData(day_index);
		}
	}

}
