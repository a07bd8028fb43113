/*
 * Shows a heart-rate screen whose chart and zone figures are filled with fixed values, not with
 * data from SmaDao. onCreate first binds the views and click listeners in initUI and then fills
 * them in initData; the back button closes the screen.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.HeartChartView;
import com.belmetro.utils.HeartPoint;

import java.util.ArrayList;

public class SportHeartActivity extends BaseActivity{
	
	private ImageButton share_btn,back_btn;
	private HeartChartView mLineChart;//折线图
	private TextView max_rate,mean_rate,quit_rate;//最大，平均，静止心率
	private TextView strenuous,anaerobic,aerobic,consumption,warm_up;//极限，无氧，有氧，燃脂，热身
	private String userAccount;
	
	private SmaDao dao;
	
	private int[] marray;
	private ArrayList<HeartPoint> mlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_heart_layout);
		initUI();
		initData();
	}
	
	private void initUI() {
		// Read from the shared application object once, when the screen opens.
		userAccount = application.getAccount();
		dao = new SmaDao(this);
		
		mLineChart = (HeartChartView) findViewById(R.id.sport_heart_line_chart) ;
		max_rate = (TextView) findViewById(R.id.sport_heart_max_rate) ;
		mean_rate = (TextView) findViewById(R.id.sport_heart_mean_rate) ;
		quit_rate = (TextView) findViewById(R.id.sport_heart_quit_rate) ;
		strenuous = (TextView) findViewById(R.id.sport_heart_strenuous) ;
		anaerobic = (TextView) findViewById(R.id.sport_heart_anaerobic) ;
		aerobic = (TextView) findViewById(R.id.sport_heart_aerobic) ;
		consumption = (TextView) findViewById(R.id.sport_heart_consumption) ;
		warm_up = (TextView) findViewById(R.id.sport_heart_warm_up) ;
		
		share_btn = (ImageButton) findViewById(R.id.btn_share) ;
		back_btn = (ImageButton) findViewById(R.id.back_btn) ;
		
		share_btn.setOnClickListener(this) ;
		back_btn.setOnClickListener(this) ;
	}
	
	private void initData(){
		mlist = new ArrayList<HeartPoint>();
		// Twelve points at x positions 0 to 11, with y values between 50 and 70.
		HeartPoint point = new HeartPoint(0,65);
		HeartPoint point2 = new HeartPoint(1,50);
		HeartPoint point3 = new HeartPoint(2,70);
		HeartPoint point4 = new HeartPoint(3,55);
		HeartPoint point5 = new HeartPoint(4,65);
		HeartPoint point6 = new HeartPoint(5,50);
		HeartPoint point7 = new HeartPoint(6,70);
		HeartPoint point8 = new HeartPoint(7,55);
		HeartPoint point9 = new HeartPoint(8,65);
		HeartPoint point10 = new HeartPoint(9,60);
		HeartPoint point11 = new HeartPoint(10,65);
		HeartPoint point12 = new HeartPoint(11,55);
		mlist.add(point);
		mlist.add(point2);
		mlist.add(point3);
		mlist.add(point4);
		mlist.add(point5);
		mlist.add(point6);
		mlist.add(point7);
		mlist.add(point8);
		mlist.add(point9);
		mlist.add(point10);
		mlist.add(point11);
		mlist.add(point12);
		// Six ascending values from 50 to 75 in steps of 5, which cover every y value in mlist;
		// drawLine gets this array first and the points second.
		marray = new int[]{50,55,60,65,70,75};
		mLineChart.drawLine(marray, mlist);
		
		// The five zone figures are fixed text, so they do not change with the chart points.
		strenuous.setText("24");
		anaerobic.setText("08");
		aerobic.setText("15");
		consumption.setText("33");
		warm_up.setText("07");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish() ;
			break;
			
		case R.id.btn_share:
			break;

		default:
			break;
		}
	}

}
