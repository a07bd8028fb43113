/*
 * Shows one day's heart-rate summary (the latest, mean and highest bpm) from the local database
 * and lets the user step back through earlier days. onCreate first broadcasts a request for fresh
 * readings and builds the views. It then registers RateObserver, so any change under Sma.Rate
 * reruns getCurHeartData for the day on screen; onDestroy unregisters it. day_index is the shared
 * state: it is 0 for today and drops by one for each day back, and both the buttons and the
 * observer read it.
 */
package com.belmetro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bestmafen.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.healthtracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class HeartActivity extends BaseActivity {

	private ImageButton back_btn;
	private TextView heart_status;
	private TextView heart_monitor;
	private TextView heart_quite_value;
	private TextView heart_mean_value;
	private TextView heart_max_value;
	private LinearLayout heart_detail_layout;
	private TextView heart_day;
	private TextView heart_rate_day;
	private TextView heart_details;

	private ImageButton left_btn;
	private ImageButton right_btn;
	/**
	 * This is the offset in days from today. It is never positive, because next_day stops at 0.
	 */
	private int day_index = 0;
	private String mCurDate;
	Date dt;
	private String mSwatchType;
	private MyApplication application;
	private SmaDao dao;

	private ContentObserver mRateObserver;
	private String userAccount;

	private final int update_msg = 16;
	private final int update_weekDay = 17;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_msg:
				break;
			case update_weekDay:

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_layout);
		application = (MyApplication) getApplication();
		mSwatchType = application.getWatchType();
		getRate();

		initUI();
		mRateObserver = new RateObserver(handler);
		getContentResolver().registerContentObserver(Sma.Rate.CONTENT_URI, true, mRateObserver);
		getCurHeartData(0);
		
		String latestHeartValue = application.getLatestHeartValue();
		// The application's latest heart value, if there is one, fills heart_quite_value with "
		// bpm" appended; getCurHeartData never sets that field.
		if(latestHeartValue != null && !("").equals(latestHeartValue)){
			heart_quite_value.setText(latestHeartValue + " bpm");
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Unregistering here stops the observer from reloading the views of a destroyed activity.
		getContentResolver().unregisterContentObserver(mRateObserver);
	}

	private void initUI() {
		userAccount = application.getAccount();
		heart_status = (TextView) findViewById(R.id.heart_status);
		heart_monitor = (TextView) findViewById(R.id.heart_monitor);
		heart_quite_value = (TextView) findViewById(R.id.heart_quite_value);
		heart_mean_value = (TextView) findViewById(R.id.heart_mean_value);
		heart_max_value = (TextView) findViewById(R.id.heart_max_value);
		heart_day = (TextView) findViewById(R.id.heart_day);
		heart_rate_day = (TextView) findViewById(R.id.heart_rate_day);
		heart_details = (TextView) findViewById(R.id.heart_details);

		findViewById(R.id.btn_share).setOnClickListener(this);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		dao = new SmaDao(HeartActivity.this);

		left_btn = (ImageButton) findViewById(R.id.pre_day);
		left_btn.setOnClickListener(this);

		right_btn = (ImageButton) findViewById(R.id.next_day);
		right_btn.setOnClickListener(this);

		heart_detail_layout = (LinearLayout) findViewById(R.id.heart_detail_layout);
		heart_detail_layout.setOnClickListener(this);
		
		heart_details.setOnClickListener(this);
		heart_monitor.setOnClickListener(this);
	}

	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DATE);
		// Calendar is lenient by default, so an out-of-range day rolls into the next or previous
		// month; for example, day 1 with index -1 becomes the last day of the previous month. The
		// result is also kept in dt.
		calendar.set(Calendar.DATE, day + index_day);
		dt = calendar.getTime();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return ft.format(dt);
	}
	
	private void getRate() {
		Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
		// Only the SM07 watch type adds the Action_key extra; other types broadcast the bare
		// action.
		if ("SM07".equals(mSwatchType)) {
			intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.rate_shouhuan);
		}
		sendBroadcast(intent);
	}

	private void getCurHeartData(int index) {
		int maxRate = 0;
		int meanRate = 0;
		int currentRate = 0;
		mCurDate = getCurDate(index);
		L.e("date = " + mCurDate);
		ArrayList<RateEntity> rateLists = dao.getOneDayRateLists(userAccount,
				mCurDate);
		// A null or empty list leaves all three values at 0.
		if (rateLists != null && rateLists.size() > 0) {
			// The current rate is taken from the last entry of the list, in the order the DAO
			// returns it.
			currentRate = rateLists.get(rateLists.size() - 1).getRate_value();
			int total = 0;
			int num = 0;
			for (int i = 0; i < rateLists.size(); i++) {
				int value = rateLists.get(i).getRate_value();
				if (value > maxRate) {
					maxRate = value;
				}
				// Zero readings are skipped for the mean. For example, readings of 60, 0 and 75
				// give a total of 135 over 2 readings, so the mean is 67 after integer division.
				if(value > 0){
					total += value;
					num ++;
				}
			}
			if(num != 0){
				meanRate = total/num;
			}
		} 

		int t = mCurDate.indexOf("-");
		// Drops the year from the yyyy-MM-dd string, leaving MM-dd as the label for past days.
		String tempString = mCurDate.substring(t + 1, mCurDate.length());
		// For today the status shows the latest reading; for past days it shows the mean instead.
		if (mCurDate.equals(getCurDate(0))) {
			heart_day.setText(getResources().getString(R.string.cur_day));
			heart_rate_day.setText(getResources().getString(
					R.string.recently_rate));
			heart_mean_value.setText(meanRate + " bpm");
			heart_max_value.setText(maxRate + " bpm");
			heart_status.setText(currentRate + "");
		}else{
			heart_day.setText(tempString);
			heart_rate_day.setText(getResources().getString(
					R.string.mean_rate));
			heart_mean_value.setText(meanRate + " bpm");
			heart_max_value.setText(maxRate + " bpm");
			heart_status.setText(meanRate + "");
		}

		handler.sendEmptyMessage(update_msg);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_share:
			super.share();
			break;
		case R.id.pre_day:// 前一天
			// There is no lower bound, so the user can step back any number of days.
			day_index--;
			getCurHeartData(day_index);
			break;
		case R.id.next_day:// 后一天
			// Moving forward is ignored when today is shown, so the view never reaches a future
			// date.
			if (day_index != 0) {
				day_index++;
			} else {
				return;
			}
			getCurHeartData(day_index);
			break;

		case R.id.heart_detail_layout:
			Intent i = new Intent(HeartActivity.this, HeartDetailActivity.class);
			// The detail screen receives the displayed date string, not the day offset.
			i.putExtra("date", mCurDate);
			startActivity(i);
			break;
		case R.id.heart_details:
			startActivity(new Intent(HeartActivity.this, HeartDetailsActivity.class));
			break;
		case R.id.heart_monitor:
			startActivity(new Intent(HeartActivity.this, SportHeartActivity.class));
			break;
		default:
			break;
		}
	}

	private class RateObserver extends ContentObserver {

		public RateObserver(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads whichever day is currently on screen, not only today.
			getCurHeartData(day_index);
		}
	}

}
