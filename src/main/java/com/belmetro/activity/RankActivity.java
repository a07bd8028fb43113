/*
 * Builds a ranking of up to 31 days for the account that application.getAccount() gives. It makes
 * one SmaDao summary lookup per day, walking a calendar back from today, and skips days without
 * records. The kept days are sorted by steps and turned into rank_item rows in a plain list. The
 * rank_empty view stands in when there are no rows, and the back button finishes the screen.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belmetro.BaseActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.healthtracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Ranking of the user's own days: the stored days from today back to 30 days ago, most steps first.
 */
public class RankActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);

		SmaDao dao = new SmaDao(this);
		ArrayList<SportEntity> days = new ArrayList<SportEntity>();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// i runs from 0 to 30 inclusive, so 31 dates are tried; the calendar steps back a day only
		// after each lookup, so the first date is today's.
		for (int i = 0; i <= 30; i++) {
			SportEntity day = dao.getCurDaySportData(ft.format(calendar.getTime()), application.getAccount());
			if (day != null) {
				days.add(day);
			}
			calendar.add(Calendar.DATE, -1);
		}
		Collections.sort(days, new Comparator<SportEntity>() {
			public int compare(SportEntity pre, SportEntity next) {
				// Descending by steps: pre 9000, next 5000 gives -4000, so the 9000-step day sorts
				// first.
				return next.getSteps() - pre.getSteps();
			}
		});

		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < days.size(); i++) {
			rows.add(getString(R.string.rank_item, i + 1, days.get(i).getCountDate(), days.get(i).getSteps()));
		}
		ListView list = (ListView) findViewById(R.id.rank_list);
		list.setEmptyView(findViewById(R.id.rank_empty));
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
