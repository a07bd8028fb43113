/*
 * Lists the current account's stored heart-rate readings by day over 31 dates, today first. For
 * each date it asks SmaDao for that day's readings. A day with readings becomes one text row, and
 * a day without is skipped. When no day has any readings, the list shows its empty view. Values
 * keep the order getOneDayRateLists returns and include zero readings.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belmetro.BaseActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.healthtracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The stored heart-rate readings by day, from today back to 30 days ago: one row a day with
 * readings, its values in time order.
 */
public class HeartDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_details_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);

		SmaDao dao = new SmaDao(this);
		ArrayList<String> rows = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// i runs from 0 to 30 inclusive, giving 31 dates. Each pass ends by stepping the calendar
		// back one day.
		for (int i = 0; i <= 30; i++) {
			String date = ft.format(calendar.getTime());
			ArrayList<RateEntity> rates = dao.getOneDayRateLists(application.getAccount(), date);
			if (!rates.isEmpty()) {
				StringBuilder row = new StringBuilder(date).append('\n');
				for (RateEntity rate : rates) {
					row.append(rate.getRate_value()).append(' ');
				}
				// For example, readings 72 and 80 on a date give the row "<date>\n72 80 bpm".
				rows.add(row.append("bpm").toString());
			}
			calendar.add(Calendar.DATE, -1);
		}
		ListView list = (ListView) findViewById(R.id.heart_details_list);
		list.setEmptyView(findViewById(R.id.heart_details_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
