/*
 * Lets the user pick a daily step goal on a circular dial, 1000 steps per dial unit, and previews
 * distance, calories and a rating for it. Each dial move recomputes the estimates from the stored
 * profile and posts sport_aim, whose handler case writes the labels. onResume loads the stored
 * goal or, on a first visit, stores one built from the goal label's starting text. Submit saves
 * the dial position and goal locally, broadcasts the goal, uploads it to the cloud profile and
 * closes the screen.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.CircularSeekBarNew;
import com.belmetro.utils.UnitUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SportAimActivity extends Activity implements CircularSeekBarNew.OnSeekChangeListener, View.OnClickListener {
	private MyApplication application;
	private SmaDao dao;
	private String account;
	private UserEntity user;
	private int steps = 100000;
	private int progress = 0;
	private CircularSeekBarNew circularSeekBarNew;
	private TextView distence, steps_v, calories, sport_num, sport_rt;
	private ImageButton submit_btn;
	private ImageView back_btn;
	private AimEntity aimEntity = new AimEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_aim_layout);
		initUI();
	}

	@Override
	public void onProgressChange(CircularSeekBarNew view, int newProgress) {

		// Dial position 45 gives a goal of 45000 steps; progress keeps the raw position for
		// submit.
		steps = view.getProgress() * 1000;
		progress = view.getProgress();
		countDistanceAndCalories(steps);
		handler.sendEmptyMessage(sport_aim);
	}

	float mcalories;// 卡路里
	float mdistance;// 距离

	/**
	 * Leaves mcalories and mdistance unchanged when no profile is loaded. Calories use 0.00055
	 * (sex 1) or 0.00046 × weight in kilograms × steps, so 60 kg and 10000 steps give 330;
	 * distance is centimetres × steps × 45 / 10000000, so 170 cm gives 7.65 km.
	 */
	private void countDistanceAndCalories(int steps) {
		if (user != null) {

			if (user.getSex() == 1) {
				if(application.getUnit()==0){
					// 男士
					mcalories = (float) (user.getWeight() * 0.00055 * steps);
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight()) * 0.00055 * steps);
				}
				
			} else {
				// 女士
				if(application.getUnit()==0){
					mcalories = (float) (user.getWeight() * 0.00046 * steps);
				}else{
					mcalories = (float) (UnitUtils.convertToKg(user.getWeight()) * 0.00046 * steps);
				}
			}

			float hight = user.getHight();
			if (application.getUnit() != 0) {
				// 英尺换算成厘米: feet and tenths of a foot, as SportActivity reads them
				hight = (float) (hight * 30.48);
			}
			mdistance = hight * steps * 45.0f/10000000.0f;// 千米

		}
	}

	private void initUI() {
		application = (MyApplication) getApplication();
		account = application.getAccount();
		circularSeekBarNew = (CircularSeekBarNew) findViewById(R.id.seek_bar);
		circularSeekBarNew.setSeekBarChangeListener(this);
		dao = new SmaDao(this);
		distence = (TextView) findViewById(R.id.distance);
		steps_v = (TextView) findViewById(R.id.steps);
		calories = (TextView) findViewById(R.id.calories);
		sport_num = (TextView) findViewById(R.id.step_aim);
		sport_rt = (TextView) findViewById(R.id.sport_rt);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		submit_btn = (ImageButton) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, before any estimate, since countDistanceAndCalories needs it.
		user = dao.getUserInfo(account);
		AimEntity aimObject = getAimValue();
		if (aimObject != null) {
			aimEntity = aimObject;
			sport_num.setText(String.valueOf(aimEntity.getSteps()));
			steps = aimEntity.getSteps();
			countDistanceAndCalories(steps);
			if ((aimEntity != null) && (aimEntity.getSteps() > 0)) {
				// The dial comes from the application's saved progress, not from the goal's steps;
				// submit's editProgress keeps the two matched.
				circularSeekBarNew.setProgress(application.getProgress());
			} else {
				circularSeekBarNew.setProgress(20);
			}
			progress = circularSeekBarNew.getProgress(); // submit keeps the stored goal unless the dial moves
			handler.sendEmptyMessage(sport_aim);
		} else {
			// First visit: the label's starting text must parse as an integer; it is saved as the
			// goal with progress 20, and the labels are written here directly, without the rating
			// that sport_aim sets.
			int initSteps = Integer.valueOf(sport_num.getText().toString());
			countDistanceAndCalories(initSteps);
			aimEntity.setAccount(account);
			aimEntity.setCalories(mcalories);// 卡路里
			aimEntity.setDistance(mdistance);// 距离
			aimEntity.setSteps(initSteps);
			dao.addAim(account, aimEntity);
			application.editProgress(20);
			circularSeekBarNew.setProgress(20);
			DecimalFormat fnum = new DecimalFormat("##0.0");
			fnum.setRoundingMode(RoundingMode.DOWN);
			if (application.getUnit() == 0) {
				// 公制
				distence.setText(fnum.format(mdistance) + getResources().getString(R.string.distance_unit));
			} else if (application.getUnit() == 1) {
				// 英制
				distence.setText(fnum.format(UnitUtils.convertToMile(mdistance))
						+ getResources().getString(R.string.distance_mile));
			}

			steps_v.setText(String.valueOf(initSteps) + getResources().getString(R.string.step_unit));
			calories.setText(fnum.format(mcalories) + getResources().getString(R.string.caloire_unit));
		}
	}

	private final int sport_aim = 0;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case sport_aim:
				// This format keeps the default half-even rounding, while the first-visit path
				// rounds down, so one value can show differently.
				DecimalFormat fnum = new DecimalFormat("##0.0");
				if (application.getUnit() == 0) {
					// 公制
					distence.setText(fnum.format(mdistance) + getResources().getString(R.string.distance_unit));
				} else if (application.getUnit() == 1) {
					// 英制
					distence.setText(fnum.format(UnitUtils.convertToMile(mdistance))
							+ getResources().getString(R.string.distance_mile));
				}

				steps_v.setText(String.valueOf(steps) + getResources().getString(R.string.step_unit));
				calories.setText(fnum.format(mcalories) + getResources().getString(R.string.caloire_unit));
				sport_num.setText(String.valueOf(steps));

				// Bands: up to 20000, 20001–40000, 40001–50000, 50001–80000, above 80000; e.g.
				// 45000 picks sport_lively.
				if (steps <= 20000) {
					sport_rt.setText(SportAimActivity.this.getResources().getString(R.string.sport_easy));// 轻松燃烧
				} else if (steps > 20000 && steps <= 40000) {
					sport_rt.setText(SportAimActivity.this.getResources().getString(R.string.sport_noral));// 适度运动
				} else if (steps > 40000 && steps <= 50000) {
					sport_rt.setText(SportAimActivity.this.getResources().getString(R.string.sport_lively));// 活力充沛
				} else if (steps > 50000 && steps <= 80000) {
					sport_rt.setText(SportAimActivity.this.getResources().getString(R.string.sport_blood));// 热血前行
				} else if (steps > 80000) {
					sport_rt.setText(SportAimActivity.this.getResources().getString(R.string.sport_ballistic));// 弹无虚发
				}
				break;
			}
		}

	};

	private AimEntity getAimValue() {
		return dao.getAim(account);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			// progress is still 0 only on a first visit without a stored goal when the dial was not
			// moved; the goal then becomes 20 on the dial and 20000 steps.
			if (progress == 0) {
				progress = 20;
				steps = 20000;
			}
			application.editProgress(progress);
			aimEntity.setAccount(account);
			aimEntity.setCalories(mcalories);// 卡路里
			aimEntity.setDistance(mdistance);// 距离
			aimEntity.setSteps(steps);
			dao.modifyAim(account, aimEntity);

			Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
			intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.step_aim);
			intent.putExtra("steps", steps);
			sendBroadcast(intent);
			ACObject obj = new ACObject();
			obj.put("steps_Aim", steps);
			syncAim(obj);

			// SportActivity reloads on its request code alone, so this result still refreshes its
			// goal.
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Success is only logged and the error callback is empty, so the goal saved by modifyAim
	 * stands whether or not the upload succeeds.
	 */
	private void syncAim(ACObject aimObj) {
		AC.accountMgr().setUserProfile(aimObj, new VoidCallback() {
			@Override
			public void success() {
				Log.i("ljh", "sync sport aim successful");
			}

			@Override
			public void error(ACException e) {

			}
		});
	}
}
