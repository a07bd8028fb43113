package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.HeartChartView;
import com.belmetro.utils.HeartPoint;

import java.util.ArrayList;

/**
 * The heart-rate readings of one day (extra "date", yyyy-MM-dd) as a line, in time order; failed
 * readings (0) are left out as HeartActivity leaves them out of the mean.
 */
public class HeartDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_detail_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		String date = getIntent().getStringExtra("date");
		((TextView) findViewById(R.id.heart_detail_date)).setText(date);

		ArrayList<HeartPoint> points = new ArrayList<HeartPoint>();
		for (RateEntity rate : new SmaDao(this).getOneDayRateLists(application.getAccount(), date)) {
			if (rate.getRate_value() > 0) {
				points.add(new HeartPoint(points.size(), rate.getRate_value()));
			}
		}
		((HeartChartView) findViewById(R.id.heart_chart)).drawLine(new int[] { 40, 80, 120, 160, 200 }, points);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
