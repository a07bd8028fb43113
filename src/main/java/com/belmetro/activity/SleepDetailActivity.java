/*
 * Shows one night's sleep for the current account. onResume picks a two-day date window from the
 * "index" extra and loads sleep records through SmaDao. It trims them to the last fall-asleep
 * marker and turns each pair of neighbouring records into a timed deep, light or awake span. It
 * sums those spans into total, deep, light and awake durations shown as two-digit hours and
 * minutes, shows the fall-asleep and wake-up clock times, and feeds the spans held in slist to the
 * BarChartPanel. The Handler fills the same views from a SleepEntity summary and reuses slist for
 * the chart.
 */
package com.belmetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.entity.SleepStatusObject;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.BarChartPanel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class SleepDetailActivity extends Activity implements View.OnClickListener {

	private TextView fallsleep, wakeup, deepsleep, tintsleep, cleartime,
			sleeptime;
	private SleepEntity sleep;
	LinearLayout content_layout;
	private ImageButton back_btn;
	/**
	 * Chart spans in minutes, built in onResume and also read by the handler, so the handler draws
	 * whatever the last onResume built, or nothing while it is still null.
	 */
	private ArrayList<SleepStatusObject> slist;
	private SmaDao dao;
	private BarChartPanel chart;
	private MyApplication application;
	/**
	 * Message.what value the handler reacts to; it ignores every other value.
	 */
	private final int update_msg = 0x10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_detail_layout);
		dao = new SmaDao(SleepDetailActivity.this);
		application = (MyApplication) this.getApplication();

		initUI();
	}

	private void initUI() {
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		fallsleep = (TextView) findViewById(R.id.fall_sleep);
		wakeup = (TextView) findViewById(R.id.weak_sleep);
		deepsleep = (TextView) findViewById(R.id.deep_long);
		tintsleep = (TextView) findViewById(R.id.tint_long);
		cleartime = (TextView) findViewById(R.id.clear_time);
		sleeptime = (TextView) findViewById(R.id.sleep_long);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		chart = (BarChartPanel) findViewById(R.id.sleep_panel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String user_account = application.getAccount();
		Intent intent = getIntent();
		// Both dates are offsets from today, so the default 0 gives the window from yesterday to
		// today, and each step of index moves both dates by one day.
		int index_day = intent.getIntExtra("index", 0);
		String start_date = getCurDate(index_day - 1);
		String end_date = getCurDate(index_day);

		ArrayList<SleepEntity> list = dao.getOneDaySleepList(start_date,
				end_date, user_account);
		// With no records every view keeps its layout text and the chart is not updated.
		if (list == null || list.size() < 1) {
			return;
		}

		// 因为睡眠的时间跨度是从10点到10点，所以改造数据
		// 这里根据最后一条入睡标志去除其之前的数据
		boolean isHaveFallSleep = false;
		// Walks from newest to oldest. Once the last record with type 1 and model 1 has been
		// passed, every earlier record is removed, so the night starts at that marker, which is
		// kept. Without such a marker nothing is removed. Removing while moving downward leaves
		// the indexes still to visit valid.
		for (int i = (list.size() - 1); i >= 0; i--) {
			SleepEntity se = list.get(i);
			if (isHaveFallSleep) {
				list.remove(se);
			}

			if (se.getSleep_type() == 1 && se.getSleep_model() == 1) {
                isHaveFallSleep = true;
			}

		}

		int total_time = 0;
		int deep_long = 0;
		int clear_time = 0;
		int light_long = 0;
		slist = new ArrayList<SleepStatusObject>();
		// Each record except the last starts a span that ends at the next record, so n records
		// give n-1 spans and the last record only marks the end.
		for (int i = 0; i < (list.size() - 1); i++) {
			int start_time = Integer.parseInt(list.get(i).getActionTime());
			int end_time = Integer.parseInt(list.get(i + 1).getActionTime());
			// Minute-of-day values at or before 600 (10:00) move into the next day so a night
			// across midnight keeps rising: 1380 (23:00) to 30 becomes 1380 to 1470, a 90-minute
			// span. Spans that do not rise count as 0 minutes.
			if (start_time <= 600)
				start_time = 1440 + start_time;
			if (end_time <= 600)
				end_time = 1440 + end_time;
			int long_min = 0;
			if (end_time > start_time)
				long_min = end_time - start_time;

			// Model 1 counts as deep, 2 as light and any other value as awake.
			int status = list.get(i).getSleep_model();
			if (status == 1) {
				deep_long = deep_long + long_min;
			} else if (status == 2) {
				light_long = light_long + long_min;
			} else {
				clear_time = clear_time + long_min;
			}

			SleepStatusObject so = new SleepStatusObject();
			so.setAction_time(start_time);
			so.setAction_long(long_min);
			so.setAction_type(status);
			slist.add(so);
		}

		// 处理第一条数据，把第一条数据分成两部分，分为轻睡  深睡

		if (slist.size()>1 && slist.get(0).getAction_long() >= 15) { // a shorter first span stays whole
			// A 60-minute first span starting at 1380 becomes light from 1380 for 15 minutes, then
			// deep from 1395 for 45 minutes. The totals were summed before this split, so only the
			// chart sees it.
			int first_long = slist.get(0).getAction_long();
			slist.get(0).setAction_type(2);
			slist.get(0).setAction_long(15);
			SleepStatusObject so = new SleepStatusObject();
			so.setAction_type(1);
			so.setAction_time(slist.get(0).getAction_time() + 15);
			so.setAction_long(first_long - 15);
			slist.add(1,so);
		}

		// Example: 485 minutes gives hour 8 and minute 5, shown through df as "08" and "05".
		total_time = deep_long + light_long + clear_time;
		if (total_time > 0) {
			int tmin = total_time % 60;
			int thour = (int) Math.floor(total_time / 60);
			sleeptime.setText(getString(R.string.format_how_long_slept, df.format(thour), df.format(tmin)));
		} else {
			sleeptime.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}

		int thour = total_time / 60;
		if (deep_long > 0) {
			int hour = (int) Math.floor(deep_long / 60);
			int min = deep_long % 60;
			deepsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
		} else {
			deepsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}

		if (light_long > 0) {
			int hour = (int) Math.floor(light_long / 60);
			int min = light_long % 60;
			tintsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
		} else {
			tintsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}

		if (clear_time > 0) {
			int hour = (int) Math.floor(clear_time / 60);
			int min = clear_time % 60;
			cleartime.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
		} else {
			cleartime.setText(getString(R.string.format_how_long_slept, "00", "00"));
		}

		// 上床时间显示
		double hour_double = 0;
		int int_hour = 0;
		int min = 0;
		// The fall time is the first kept record's raw minute of day and, unlike span start times,
		// is not moved past 1440.
		int fall_time = Integer.parseInt(list.get(0).getActionTime());
		int wakeup_time = Integer.parseInt(list.get(list.size() - 1)
				.getActionTime());
		if (fall_time >= 0) {
			min = fall_time % 60;
			hour_double = (double) fall_time / 60;
			int_hour = (int) Math.floor(hour_double);
			boolean is24H = DateFormat.is24HourFormat(SleepDetailActivity.this);
			// In 12-hour mode only hours above 12 are reduced, so 0 and 12 show as they are, and
			// 1380 shows as 11:00.
			if (!is24H && int_hour > 12) {
				int_hour = int_hour - 12;
			}
			if (min < 10 && min >= 0) {
				fallsleep.setText(String.valueOf(int_hour) + ":0" + min);
			} else {
				fallsleep.setText(String.valueOf(int_hour) + ":" + min);
			}
		}

		if (wakeup_time >= 0) {
			min = wakeup_time % 60;
			// Moved into the next day as the spans are (up to 10:00); the hour shown wraps back.
			if (wakeup_time <= (10 * 60))
				wakeup_time = 1440 + wakeup_time;
			hour_double = (double) wakeup_time / 60;
			// Example: 420 (07:00) becomes 1860, hour 31, and % 24 shows it as 7.
			int_hour = (int) Math.floor(hour_double) % 24;
			boolean is24H = DateFormat.is24HourFormat(SleepDetailActivity.this);
			if (!is24H && int_hour > 12) {
				int_hour = int_hour - 12;
			}
			if (min < 10 && min >= 0) {
				wakeup.setText(String.valueOf(int_hour) + ":0" + min);
			} else {
				wakeup.setText(String.valueOf(int_hour) + ":" + min);
			}
		}

		if (slist != null && slist.size() > 0) {
			// The chart gets the raw fall time but the shifted wake-up time, for example 1860 for
			// 07:00.
			chart.updateSeries(slist, fall_time, wakeup_time);
		}
	}

	/**
	 * Returns today moved by index_day days as yyyy-MM-dd in the default locale. The day of month
	 * may go out of range. Calendar is lenient by default and rolls such a day into the next or
	 * previous month, so day 1 with -1 gives the last day of the previous month.
	 */
	private String getCurDate(int index_day) {

		Calendar calendar = Calendar.getInstance();
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, nowDay + index_day);
		Date dt = calendar.getTime();
		java.text.DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return ft.format(dt);

	}

	/**
	 * Pads to at least two digits, so 5 becomes "05", while 100 or more keeps all its digits.
	 */
	private DecimalFormat df = new DecimalFormat("00");
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case update_msg:
				int min = 0;
				int hour = 0;
				// Summary times are minutes held as longs; the light time is used as its absolute
				// value.
				long fall_time = sleep.getFallsleep_time();
				long wakeup_time = sleep.getWeakup_time();
				long deep_long = sleep.getDeep_time();
				long tint_long = Math.abs(sleep.getTint_time());
				long clear_time = sleep.getClear_time();
				if (deep_long <= 0 && wakeup_time > 0) {
					deep_long = wakeup_time - fall_time - tint_long;
				}

				// A positive sleep length always recomputes deep sleep as the remainder: fall
				// 1380, wake 1860, light 120 and awake 30 give sleep 480 and deep 330. A length of
				// zero or less sets all four durations to zero.
				long sleep_long = wakeup_time - fall_time;
				if (sleep_long <= 0) {
					sleep_long = 0;
					deep_long = 0;
					tint_long = 0;
					clear_time = 0;
				} else {
					deep_long = (sleep_long - tint_long - clear_time);
				}

				if (deep_long > 0) {
					hour = (int) Math.floor(deep_long / 60);
					min = (int) (deep_long % 60);
					deepsleep.setText(getString(R.string.format_how_long_slept, df.format(hour),
							df.format(min)));
				} else {
					deepsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}

				if (tint_long > 0) {
					hour = (int) Math.floor(tint_long / 60);
					min = (int) (tint_long % 60);
					tintsleep.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
				} else {
					tintsleep.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}

				if (clear_time > 0) {
					hour = (int) Math.floor(clear_time / 60);
					min = (int) (clear_time % 60);
					cleartime.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
				} else {
					cleartime.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}

				if (sleep_long > 0) {
					hour = (int) Math.floor(sleep_long / 60);
					min = (int) (sleep_long % 60);
					sleeptime.setText(getString(R.string.format_how_long_slept, df.format(hour), df.format(min)));
				} else {
					sleeptime.setText(getString(R.string.format_how_long_slept, "00", "00"));
				}

				if (fall_time > 0) {
					min = (int) (fall_time % 60);
					// Times past 1440 belong to the next day and are brought back to a clock
					// value. The minute is unaffected because 1440 is a multiple of 60. No 12-hour
					// conversion is applied here.
					if (fall_time > 1440) {
						fall_time = fall_time - 1440;
					}
					hour = (int) Math.floor(fall_time / 60);
					if (min < 10 && min >= 0) {
						fallsleep.setText(String.valueOf(hour) + ":0" + min);
					} else {
						fallsleep.setText(String.valueOf(hour) + ":" + min);
					}
				}

				if (wakeup_time > 0) {
					min = (int) (wakeup_time % 60);
					if (wakeup_time > 1440) {
						wakeup_time = wakeup_time - 1440;
					}
					hour = (int) Math.floor(wakeup_time / 60);
					if (min < 10 && min >= 0) {
						wakeup.setText(String.valueOf(hour) + ":0" + min);
					} else {
						wakeup.setText(String.valueOf(hour) + ":" + min);
					}
				}

				if (slist != null && slist.size() > 0) {
					// fall_time has been reduced below 1440 by this point, while the wake-up
					// passed is the entity's unreduced value.
					chart.updateSeries(slist, fall_time, sleep.getWeakup_time());
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// The back button closes the activity.
			this.finish();
			break;

		default:
			break;
		}
	}
}
