/*
 * Shows a step chart and step, distance and calorie totals for one day, the last 7 days or the
 * last 30 days. Each tab loads records from SmaDao into splist, and parseSport sorts them, bins
 * their steps into chart points in pointliList, resets the totals and posts draw_msg. The handler
 * then redraws the chart and sums splist into the three text views, so both lists are read again
 * when that message runs. Records with zero calories get calories and distance worked out from
 * steps by countDistanceAndCalories.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.LineChartView;
import com.belmetro.utils.SportPoint;
import com.belmetro.utils.UnitUtils;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SportDetailActivity extends BaseActivity{
	
	private ImageButton back_btn;
	private TextView distance, mSteps, carlories, aim_num;
	private Button today_btn, week_btn, tenDay_btn;
	private LineChartView linechat;
	
	private String start_date, end_date, todayString;
	
	private int aim_total;
	
	private MyApplication mApplication;

	int screenWidth;
	int screenHeight;
	
	private SmaDao dao;
	/**
	 * Running totals for the text views: parseSport zeroes them before posting draw_msg and the
	 * handler adds to them, so each draw starts from zero.
	 */
	private float carlor_num, step_num, dis_num;
	
	
	ArrayList<SportEntity> pointList = new ArrayList<SportEntity>(); //计算点的步数的
	ArrayList<SportEntity> splist; //获取到的数据
	/**
	 * Serves both as the handler's only message id and as the code for the day view; 0x20 and 0x30
	 * are the week and month codes used by parseSport and passed to LineChartView.redrawLine.
	 */
	private final int draw_msg = 0x10;
	
	/**
	 * Holds the view code of the last parse, which the handler passes to the chart and uses to
	 * pick the duplicate test.
	 */
	private int data_type = draw_msg;
	
	private ArrayList<SportPoint> pointliList = new ArrayList<SportPoint>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_detail_layout);
		mApplication = (MyApplication) getApplication();
		initUI();
		dao = new SmaDao(this);
		getTodayData();
		// Falls back to 2000 when the starting Intent has no aim_num extra.
		aim_total = getIntent().getIntExtra("aim_num", 2000);
		aim_num.setText(String.valueOf(aim_total));
		// Set after getTodayData, which works because the day branch of parseSport never reads
		// todayString; the week and month branches, reached only by later clicks, need it.
		todayString = getCurDate(0);
	}
	
	private void initUI() {
		linechat = (LineChartView) findViewById(R.id.linechat);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		distance = (TextView) findViewById(R.id.distance);
		mSteps = (TextView) findViewById(R.id.steps);
		carlories = (TextView) findViewById(R.id.calories);
		aim_num = (TextView) findViewById(R.id.aim_value);
		today_btn = (Button) findViewById(R.id.btn_today);
		week_btn = (Button) findViewById(R.id.btn_week);
		tenDay_btn  = (Button) findViewById(R.id.btn_month);
		today_btn.setOnClickListener(this);
		week_btn.setOnClickListener(this);
		tenDay_btn.setOnClickListener(this);
	}
	
	/**
	 * Steps the calendar back index_day days from now; the default lenient Calendar carries a
	 * negative day of month into the previous month, so day 2 minus 6 lands near the end of the
	 * month before.
	 */
	private String getCurDate(int index_day) {
		Calendar c = Calendar.getInstance();//获得一个日历的实例  
		int cals=c.get(Calendar.DATE);
		c.set(Calendar.DATE, cals-index_day); 
		Date date = null;//初始日期  
		date = c.getTime();//获取日期     
		DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
		return ft.format(date);
	}
	
	private void getTodayData() {
		initSelectItem(0);
		String date = getIntent().getStringExtra("date");
		// The day comes from the date extra as given; records are fetched for that day and the
		// current account.
		splist = dao.getTodaySportListData(date, application.getAccount());
		parseSport(draw_msg);
	}
	
	private void parseSport(int sportType){
		pointliList.clear();
		if (sportType == draw_msg) {
			// Sorting by steps, highest first, makes the first zero-calorie record met in a bucket
			// the one with the most steps.
			Collections.sort(splist, comparator);
			// Twelve buckets of eight offsets each, so offsets must lie from 0 to 95 to land in
			// one.
			int[] nums = new int[12];
			for (SportEntity s : splist) {
				int curTime = s.getOffSet();
				int sportNum = s.getSteps();
				//卡路里为0的记录可能重复，只取第一条
				if (s.getCalorie() != 0) {
					// Example: offset 37 gives 37/8 = 4, so its steps add to bucket 4.
					nums[curTime/8] = nums[curTime/8] + sportNum;
				}else{
					if(nums[curTime/8] == 0){
						nums[curTime/8] = sportNum;
					}
				}
			}
			
			for (int i = 0; i < nums.length; i++) {
				SportPoint point = new SportPoint();
				// Bucket i is plotted at time (i+1)*2, giving 2, 4, ... 24; bucket 4 above plots
				// at 10.
				point.setAction_time((i+1)*2);
				point.setSteps(nums[i]);
				pointliList.add(point);
			}
			data_type = draw_msg;
			
		}else if(sportType == 0x20){
			// Dates descending, so for each day the zero-calorie record with the most steps comes
			// first.
			Collections.sort(splist, dayComparator);
			int[] nums = new int[7];
			for (SportEntity s : splist) {
				String reocrdDate = s.getCountDate();
				DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
				try {
					Date d1 = ft.parse(todayString);
					Date d2 = ft.parse(reocrdDate);
					// Whole days between today and the record date, both parsed at local midnight,
					// rounded so that a 23- or 25-hour day still counts as one. Today gives 0, which
					// maps to index 6.
					int day = (int) Math.round((d1.getTime() - d2.getTime())/(1000*3600*24.0));
					int sportNum = s.getSteps();
					if (s.getCalorie() != 0) {
						// Day 0 (today) fills index 6 and day 6 fills index 0; this relies on
						// splist holding only dates 0 to 6 days back, as getPeriodData(1) asks
						// for.
						nums[6-day] = nums[6-day] + sportNum;
					}else{
						if(nums[6-day] == 0)
							nums[6-day] = sportNum;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (int i = 0; i < nums.length; i++) {
				SportPoint point = new SportPoint();
				point.setDay_key(i);
				point.setSteps(nums[i]);
				pointliList.add(point);
			}
			data_type = 0x20;
			
		}else if(sportType == 0x30){
			Collections.sort(splist, dayComparator);
			int[] nums = new int[30];
			for (SportEntity s : splist) {
				String reocrdDate = s.getCountDate();
				DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  
				try {
					Date d1 = ft.parse(todayString);
					Date d2 = ft.parse(reocrdDate);
					int day = (int) Math.round((d1.getTime() - d2.getTime())/(1000*3600*24.0));
					int sportNum = s.getSteps();
					// Keeps 0 to 29 days back, so today is index 29.
					if(day < 0 || day > 29){
						continue;
					}
					
					if (s.getCalorie() != 0) {
						nums[29-day] = nums[29-day] + sportNum;
					}else{
						if(nums[29-day] == 0)
							nums[29-day] = sportNum;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (int i = 0; i < nums.length; i++) {
				SportPoint point = new SportPoint();
				point.setDay_key(i);
				point.setSteps(nums[i]);
				pointliList.add(point);
			}
			data_type = 0x30;
		}
		
		// Zeroed here rather than in the handler, so the totals belong to the list just parsed.
		carlor_num = 0;
		step_num = 0;
		dis_num = 0;
		// Queued on this thread's Looper, so drawing and summing happen after parseSport and the
		// click handler return.
		handler.sendEmptyMessage(draw_msg);
	}
	
	/**
	 * Type 1 asks for the 7 days and type 2 for the 30 days the charts show, ending today. Any
	 * other type leaves start_date as it was.
	 */
	private ArrayList<SportEntity> getPeriodData(int day_type){
		end_date = getCurDate(0);
		if (day_type == 1) {
			start_date = getCurDate(6);
		}else if(day_type == 2){
			start_date = getCurDate(29);
		}
		return dao.getPeriodData(start_date, end_date, application.getAccount());
	}
	
	private ArrayList<SportEntity> TestData(int type){
		ArrayList<SportEntity> splist = new ArrayList<SportEntity>();
		if(type == 0){
			for (int i = 0; i < 96; i++) {
				SportEntity sport = new SportEntity();
				if(i <= 8){
					sport.setSteps(0);
				}else if(i > 16 && i <= 24){
					sport.setSteps((int) (i * 80 * Math.random()));
				}else if(i > 24 && i <= 32){
					sport.setSteps(0);
				}else if(i > 32 && i <= 40){
					sport.setSteps(0);
				}else if(i > 40 && i <= 48){
					sport.setSteps((int) (i * 50 * Math.random()));
				}else if(i > 48 && i <= 56){
					sport.setSteps(0);
				}else if(i > 64 && i <= 72){
					sport.setSteps((int) (i * 30 * Math.random()));
				}else if(i > 72 && i <= 80){
					sport.setSteps((int) (i * 25 * Math.random()));
				}else if(i > 88 && i <= 96){
					sport.setSteps((int) (i * 15 * Math.random()));
				}
				sport.setOffSet(i);
				splist.add(sport);
			}
			return splist;
		}else if(type == 1){
			for (int i = 7; i >= 0; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (Math.abs(i) * 205 *Math.random()) );
				splist.add(sport);
			}
		}else if(type == 2){
			splist.clear();
			for (int i = 3; i >= 0; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (Math.abs(i+1) * 205 *Math.random()) );
				splist.add(sport);
			}
			for (int i = 6; i >5; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (Math.abs(i) * 155 *Math.random()) );
				splist.add(sport);
			}
			for (int i = 9; i > 7; i--) {
				SportEntity sport = new SportEntity();
				String dateString = getCurDate(i);
				sport.setCountDate(dateString);
				sport.setSteps((int) (Math.abs(i+1) * 105 *Math.random()) );
				splist.add(sport);
			}
			return splist;
		}
		return splist;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Runs before the switch, so every click, back included, empties the current list before
		// any branch replaces it.
		splist.clear();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.btn_today:
			initSelectItem(0);
			getTodayData();
			
			break;
			
		case R.id.btn_week:
			initSelectItem(1);
			splist = getPeriodData(1);
			parseSport(0x20);
			
			break;
			
		case R.id.btn_month:
			initSelectItem(2);
			splist = getPeriodData(2);
			parseSport(0x30);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears all three tabs and then selects one; an index outside 0 to 2 leaves none selected.
	 */
	private void initSelectItem(int index){
		today_btn.setSelected(false);
		week_btn.setSelected(false);
		tenDay_btn.setSelected(false);
		switch (index) {
		case 0:
			today_btn.setSelected(true);
			break;
		case 1:
			week_btn.setSelected(true);
			break;
		case 2:
			tenDay_btn.setSelected(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread in field setup, so messages are handled on the UI thread, where
	 * the views may be touched.
	 */
	private Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case draw_msg:
				// Chart points come from pointliList while the totals below come from the raw
				// records in splist.
				linechat.redrawLine(pointliList, data_type);
				// Records with calories count in full. A zero-calorie record counts only when it
				// is first or its date differs from the record before it (in the single-day view,
				// where all share the date, its offset). Its values are worked out from steps, and
				// duplicates are expected to sit next to each other after sorting.
				for(int i=0 ; i<splist.size();i++){
					SportEntity sport2 = splist.get(i);
					if (sport2.getCalorie() != 0) {
						carlor_num = carlor_num + sport2.getCalorie();
						step_num = step_num + sport2.getSteps();
						dis_num = dis_num + sport2.getDistance(); 
					}else{
						if(i==0){
							sport2 = countDistanceAndCalories(sport2);
							carlor_num = carlor_num + sport2.getCalorie();
							step_num = step_num + sport2.getSteps();
							dis_num = dis_num + sport2.getDistance(); 
						}else{
							if(!sport2.getCountDate().equals(splist.get(i-1).getCountDate())
									|| (data_type == draw_msg && sport2.getOffSet() != splist.get(i-1).getOffSet())){
								sport2 = countDistanceAndCalories(sport2);
								carlor_num = carlor_num + sport2.getCalorie();
								step_num = step_num + sport2.getSteps();
								dis_num = dis_num + sport2.getDistance(); 
							}
						}
					}
				}
				// DOWN rounding truncates: 0.79 shows as 0.7, not 0.8.
				DecimalFormat fnum = new DecimalFormat("##0.0");
				fnum.setRoundingMode(RoundingMode.DOWN);
				// Unit 0 shows dis_num/1000 with the distance unit; any other unit converts that
				// figure through UnitUtils.convertToMile.
				if (application.getUnit() == 0){
					distance.setText(fnum.format(dis_num/1000) + getResources().getString(R.string.distance_unit));
				}else{
					distance.setText(fnum.format(UnitUtils.convertToMile(dis_num/1000)) + getResources().getString(R.string.distance_mile));
				}
				mSteps.setText((int) step_num + getResources().getString(R.string.step_unit));
				// Example: a sum of 33000 shows as 33.0.
				carlories.setText(fnum.format(carlor_num/1000) + getResources().getString(R.string.caloire_unit));
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Orders records by steps, highest first; equal steps compare as 0.
	 */
	Comparator<SportEntity> comparator = new Comparator<SportEntity>(){   
		public int compare(SportEntity pre, SportEntity next) {
			return next.getSteps()>pre.getSteps()?1:(next.getSteps()==pre.getSteps()?0:-1);
		}  
	}; 
	
	Comparator<SportEntity> stepComparator = new Comparator<SportEntity>(){   
		public int compare(SportEntity pre, SportEntity next) {
			return next.getSteps()>pre.getSteps()?1:(next.getSteps()==pre.getSteps()?0:-1);
		}  
	};
	//根据日期的降序排序
	Comparator<SportEntity> dayComparator = new Comparator<SportEntity>(){
		public int compare(SportEntity pre, SportEntity next) {
			// Starts at -1 so a date that fails to parse sorts the first record ahead; same dates
			// fall through to steps, highest first.
			int ret = -1;
			try {
				DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				Date dt1=ft.parse(next.getCountDate());
				Date dt2=ft.parse(pre.getCountDate());
				if(dt1.getTime() > dt2.getTime()){
					ret = 1;
				}else if(dt1.getTime() >= dt2.getTime()){
					//如果日期相同的话根据步数降序
					ret = next.getSteps() - pre.getSteps();
					
				}else{
					ret = -1;
				}
			} catch (Exception e) {
			}
			return ret;
		}
	};
	
	// 根据步数换算里程及消耗卡路里
	public  SportEntity countDistanceAndCalories(SportEntity se) {
		// Both stay 0 when no user row exists for the account, so such records add nothing to
		// calories or distance.
		float mdistance = 0;
		float mcalories = 0;
		final UserEntity user = dao.getUserInfo(mApplication.getAccount());
		if(user != null){
			if(user.getSex() == 1){//男生
				if(mApplication.getUnit() == 0){
					// Example: weight 60 and 1000 steps give 60 * 0.55 * 1000 = 33000, shown as
					// 33.0 by the handler.
					mcalories = (float) (user.getWeight() * 0.55 * se.getSteps());
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight())*0.55*se.getSteps());
				}
			}else{//女生
				if(mApplication.getUnit() == 0){
					mcalories = (float) (user.getWeight() * 0.46 * se.getSteps());
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight())*0.46*se.getSteps());
				}
			}
			float hight = user.getHight();
			if (mApplication.getUnit() != 0) {
				// 英尺换算成厘米: feet and tenths of a foot, as SportActivity reads them
				hight = (float) (hight * 30.48);
			}
			// Height in centimetres times 0.45 is taken as the stride, and the division by 10000
			// leaves metres: 170 cm and 1000 steps give 765, shown as 0.7 after the handler's
			// division by 1000.
			mdistance=hight*se.getSteps()*45f/10000;
		}
		
		// Writes into the passed entity and returns it, so the record inside splist keeps the
		// derived values.
		se.setCalorie(mcalories);
		se.setDistance(mdistance);
		return se;
		
	}

}
