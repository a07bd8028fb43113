/*
 * Shows one day's sleep summary for the current account, computed from stored sleep records.
 * getCurSleepData loads records for the selected day and the day before, and keeps only those from
 * the last record with sleep type 1 and model 1 onward. It then sums the gaps between consecutive
 * records into deep, tint and clear minutes and fills the text views and a quality label.
 * day_index picks the day relative to today, and a content observer reloads the shown day when
 * sleep data changes.
 */
package com.belmetro.activity;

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
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.healthtracker.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SleepActivity extends BaseActivity {
	private TextView fallsleep;

	private TextView deepsleep;
	private TextView tintsleep;
	private TextView cleartime;
	private TextView sleep_quality;
	private TextView sleep_day;

	private String userAccount;
	/**
	 * Offset in days from today of the shown day, kept between -30 and 0 by onClick.
	 */
	private int day_index = 0;
	/**
	 * Pads hours and minutes to two digits, so 7 becomes "07".
	 */
	private DecimalFormat df = new DecimalFormat("00");

	private SmaDao dao;

	private Date dt;

	private SleepEntity sleep;

	private SleepObserver mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_layout);
		init();
		initUI();
		initComplete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	private void init() {
		dao = new SmaDao(this);
		mObserver = new SleepObserver(new Handler());
		// Descendant URIs are included, so a change under the sleep URI triggers a reload. The
		// Handler is made on the UI thread, so onChange runs there.
		getContentResolver().registerContentObserver(Sma.Sleep.CONTENT_URI, true, mObserver);
	}

	private void initUI() {
		userAccount = application.getAccount();

		fallsleep = (TextView) findViewById(R.id.fall_time);

		deepsleep = (TextView) findViewById(R.id.deep_long);

		tintsleep = (TextView) findViewById(R.id.tint_long);

		cleartime = (TextView) findViewById(R.id.wake_times);

		sleep_quality = (TextView) findViewById(R.id.sleep_quality);
		sleep_day = (TextView) findViewById(R.id.sleep_day);

		findViewById(R.id.btn_share).setOnClickListener(this);
		left_btn = (ImageButton) findViewById(R.id.pre_day);
		left_btn.setOnClickListener(this);
		right_btn = (ImageButton) findViewById(R.id.next_day);
		right_btn.setOnClickListener(this);
		sleep_detail_layout = (LinearLayout) findViewById(R.id.sleep_detail_layout);
		sleep_detail_layout.setOnClickListener(this);
	}

	private ImageButton left_btn;
	private ImageButton right_btn;
	private LinearLayout sleep_detail_layout;

	private void initComplete() {
		getCurSleepData(0);
	}

	/**
	 * Adds index_day to today's day of month and lets Calendar roll over month and year
	 * boundaries: an offset of -3 on the 2nd lands in the previous month. Also stores the result
	 * in dt.
	 */
	private String getCurDate(int index_day) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, day + index_day);
		dt = calendar.getTime();

		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return ft.format(dt);
	}

	private void getCurSleepData(int index) {
		String dt = getCurDate(index);
		// Strips the year so other days are labelled MM-dd; the current day shows the cur_day
		// string instead.
		int t = dt.indexOf("-");
		String tempString = dt.substring(t + 1, dt.length());
		if (dt.equals(getCurDate(0))) {
			sleep_day.setText(getResources().getString(R.string.cur_day));
		} else {
			sleep_day.setText(tempString);
		}

		String pre = getCurDate(index - 1);
		String today = getCurDate(index);
		ArrayList<SleepEntity> list = dao.getOneDaySleepList(pre, today, userAccount);

		// When the query returns null, the views keep what they showed before.
		if (list != null) {
			boolean isHaveFallSleep = false;
			// Scans from the end. Once a type-1, model-1 record is met, every record before it is
			// dropped while that record itself is kept, so [A, B, F, C, D] with F matching becomes
			// [F, C, D].
			for (int i = list.size() - 1; i >= 0; i--) {
				SleepEntity se = list.get(i);
				if (isHaveFallSleep) {
					list.remove(se);
				}
				if (se.getSleep_type() == 1 && se.getSleep_model() == 1) {
					isHaveFallSleep = true;
				}
			}

			int deep = 0;
			int tint = 0;
			int clear = 0;

			// Each record opens an interval that ends at the next record's time, counted by the
			// opening record's model: 1 is deep, 2 is tint, anything else is clear.
			for (int i = 0; i < list.size() - 1; i++) {
				int start = Integer.parseInt(list.get(i).getActionTime());
				int end = Integer.parseInt(list.get(i + 1).getActionTime());

				// minutes up to 10:00 are counted as belonging to the following day
				if(start <= 600){
					start += 24 * 60;
				}
				if(end <= 600){
					end += 24 * 60;
				}
				// For example, start 1380 and end 90: end becomes 1530, giving 150 minutes. A
				// non-increasing pair adds nothing.
				int time = 0;
				if (end > start) {
					time = end - start;
				}
				int mode = list.get(i).getSleep_model();
				if (mode == 1) {
					deep += time;
				} else if (mode == 2) {
					tint += time;
				} else {
					clear += time;
				}
			}

			int total = deep + tint + clear;
			if (total > 0) {
				// For example, 455 minutes shows as 07 and 35.
				int min = total % 60;
				int hour = (int) Math.floor(total / 60);
				fallsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
			} else {
				fallsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
			}
			// From here total is in whole hours, truncated, so 8 h 59 min counts as 8 for the
			// quality rules.
			total = total / 60;

			if (deep > 0) {
				int hour = (int) Math.floor(deep / 60);
				L.i("total = " + total + ",deep = " + hour);
				int min = deep % 60;
				deepsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
				// A total of 9 or more hours gives sleep_corrupt. Between 6 and 8 hours, 4 or more
				// deep hours is good, 3 is normal and fewer is bad.
				if (total >= 9) {
					sleep_quality.setText(getResources().getString(R.string.sleep_corrupt));
				} else if (total >= 6) {
					if (hour >= 4) {
						sleep_quality.setText(getResources().getString(R.string.sleep_good));
					} else if (hour >= 3) {
						sleep_quality.setText(getResources().getString(R.string.sleep_normal));
					} else {
						sleep_quality.setText(getResources().getString(R.string.sleep_bad));
					}
				} else {
					sleep_quality.setText(getResources().getString(R.string.sleep_bad));
				}
			} else {
				// With no deep minutes, the quality is sleep_bad whatever the total.
				sleep_quality.setText(getResources().getString(R.string.sleep_bad));
				deepsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
			}

			if (tint > 0) {
				int hour = (int) Math.floor(tint / 60);
				int min = tint % 60;
				tintsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
			} else {
				tintsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
			}

			if (clear > 0) {
				int hour = (int) Math.floor(clear / 60);
				int min = clear % 60;
				cleartime.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
			} else {
				cleartime.setText(getString(R.string.format_how_long_slept, "00", "00"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_share:
			super.share();
			break;
		case R.id.pre_day:
			// Going back stops at 30 days before today, and going forward stops at today.
			if (day_index != -30) {
				day_index--;
				getCurSleepData(day_index);
			}
			break;
		case R.id.next_day:
			if (day_index != 0) {
				day_index++;
				getCurSleepData(day_index);
			}
			break;

		case R.id.sleep_detail_layout:
			Intent i = new Intent(this, SleepDetailActivity.class);
			i.putExtra("index", day_index);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	private class SleepObserver extends ContentObserver {

		public SleepObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Reloads the day currently shown, not necessarily today.
			getCurSleepData(day_index);
		}

	}

}
