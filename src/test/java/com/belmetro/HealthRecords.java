package com.belmetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A signed-in user's records put in the database through SmaDao, as a sync leaves them, for the
 * tests of the sport, sleep and heart screens. Days are counted back from today.
 */
public class HealthRecords {

	public static final String ACCOUNT = "13800138000";
	public final Context app = RuntimeEnvironment.getApplication();
	public final SmaDao dao = new SmaDao(app);

	public HealthRecords() {
		app.getSharedPreferences("sma", Context.MODE_PRIVATE).edit().putString("account", ACCOUNT).commit();
	}

	/** The day daysBack before today in the given pattern (the screens' yyyy-MM-dd, labels' MM-dd). */
	public static String day(int daysBack, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysBack);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
	}

	public static String day(int daysBack) {
		return day(daysBack, "yyyy-MM-dd");
	}

	public void user(int sex, float weight, float hight, int unit) {
		UserEntity u = new UserEntity();
		u.setClient_id("1");
		u.setSex(sex);
		u.setWeight(weight);
		u.setHight(hight);
		dao.modifyUserInfo(ACCOUNT, u, 0);
		app.getSharedPreferences("sma", Context.MODE_PRIVATE).edit().putInt("unit", unit).commit();
	}

	/** calorie in cal and distance in m, as the band counts them; 0 for the band's bare step counts. */
	public void sport(long id, int daysBack, int offset, int steps, float calorie, float distance) {
		SportEntity s = new SportEntity();
		s.setSport_id(id);
		s.setCountDate(day(daysBack));
		s.setOffSet(offset);
		s.setSteps(steps);
		s.setCalorie(calorie);
		s.setDistance(distance);
		dao.addSportData(s, ACCOUNT);
	}

	/** minute of the day; type 1 with model 1 marks falling asleep; model 1 deep, 2 light, else awake. */
	public void sleep(long id, int daysBack, int minute, int type, int model) {
		SleepEntity s = new SleepEntity();
		s.setSleep_id(id);
		s.setSleep_date(day(daysBack));
		s.setActionTime(String.valueOf(minute));
		s.setSleep_type(type);
		s.setSleep_model(model);
		dao.addSleepData(ACCOUNT, s);
	}

	public void rate(long id, int daysBack, long time, int value) {
		RateEntity r = new RateEntity();
		r.setRate_Id(id);
		r.setRate_date(day(daysBack));
		r.setRate_time(time);
		r.setRate_value(value);
		dao.addRateData(r, ACCOUNT);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until v shows text (a screen that loads on its own thread), or fails. */
	public static void until(TextView v, String text) throws InterruptedException {
		for (int i = 0; i < 500 && !text.equals(v.getText().toString()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(text, v.getText().toString());
	}

	/** The "AskAction" broadcasts sent so far (to the band's service). */
	public static List<Intent> asks() {
		List<Intent> asks = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("AskAction".equals(i.getAction())) {
				asks.add(i);
			}
		}
		return asks;
	}
}
