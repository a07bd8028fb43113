/*
 * Converts between entity objects and provider rows for sport, sleep, heart rate, clocks, targets
 * and profiles, sending every read and write through the context's ContentResolver. Sport, sleep
 * and rate records go in through insertOrReplace, which turns a repeated id into an update; sport
 * and sleep also pass through macOf, which fills a missing address from shared preferences. Each
 * query builds one entity per row in its sort order and closes the cursor before returning.
 * getCurDaySportData and getOneDaySleepData then fold those rows into one summary. Values from
 * callers are passed as ? arguments.
 */
package com.belmetro.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.ClockEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes the app's records through SmaContentProvider, so that the screens observing
 * Sma.*.CONTENT_URI see every change. Dates are "yyyy-MM-dd".
 */
public class SmaDao {

	/**
	 * Kept only for the shared preferences read in macOf; all data goes through resolver.
	 */
	private Context context;
	private ContentResolver resolver;

	public SmaDao(Context context) {
		this.context = context;
		this.resolver = context.getContentResolver();
	}

	/**
	 * The band re-sends records it has sent before: a record whose id is already stored replaces
	 * the stored one instead of failing.
	 */
	private void insertOrReplace(Uri uri, ContentValues values, String idColumn) {
		// An SQLException from the insert leads to an update of the row whose idColumn equals the
		// id held in values. That update writes every column in values, the id included. Other
		// exceptions pass to the caller.
		try {
			resolver.insert(uri, values);
		} catch (SQLException e) {
			resolver.update(uri, values, idColumn + " = ?",
					new String[] { values.getAsString(idColumn) });
		}
	}

	/** The band's records carry no address: they get the bonded band's. */
	private String macOf(String macAddress) {
		// Only a null address is replaced; an empty string is kept as given. With no
		// bonded_address in the sma preferences the stored address is the empty string.
		return macAddress != null ? macAddress : context.getSharedPreferences("sma",
				Context.MODE_PRIVATE).getString("bonded_address", "");
	}

	// ---- sport ----

	public void addSportData(SportEntity sport, String userAccount) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Sport.Sport_ID, sport.getSport_id());
		cv.put(Sma.Sport.UserAccount, userAccount);
		cv.put(Sma.Sport.MacAddress, macOf(sport.getMacAddress()));
		cv.put(Sma.Sport.CountDate, sport.getCountDate());
		cv.put(Sma.Sport.Distance, sport.getDistance());
		cv.put(Sma.Sport.OffSet, sport.getOffSet());
		cv.put(Sma.Sport.Calorie, sport.getCalorie());
		cv.put(Sma.Sport.Steps, sport.getSteps());
		cv.put(Sma.Sport.Sync, sport.getSync());
		// On a repeat all nine columns are rewritten, so the latest copy's steps and sync flag
		// win.
		insertOrReplace(Sma.Sport.CONTENT_URI, cv, Sma.Sport.Sport_ID);
	}

	/** The day's records, by offset. */
	public ArrayList<SportEntity> getTodaySportListData(String date, String userAccount) {
		return querySport(Sma.Sport.UserAccount + " = ? and " + Sma.Sport.CountDate + " = ?",
				new String[] { userAccount, date });
	}

	/** Records from start_date to end_date, both included, by date. */
	public ArrayList<SportEntity> getPeriodData(String start_date, String end_date,
			String userAccount) {
		// Zero-padded yyyy-MM-dd strings sort the same way the dates do, so this text comparison
		// selects exactly the days in the range.
		return querySport(Sma.Sport.UserAccount + " = ? and " + Sma.Sport.CountDate
				+ " between ? and ?", new String[] { userAccount, start_date, end_date });
	}

	/** The day's steps, distance and calories summed up; null when the day has no record. */
	public SportEntity getCurDaySportData(String date, String userAccount) {
		// Only steps, distance and calories are summed; id, address, offset and sync are not set
		// here. Example: two offsets holding 1200 and 800 steps give a day of 2000.
		ArrayList<SportEntity> list = getTodaySportListData(date, userAccount);
		if (list.isEmpty()) {
			return null;
		}
		SportEntity day = new SportEntity();
		day.setUserAccount(userAccount);
		day.setCountDate(date);
		for (SportEntity s : list) {
			day.setSteps(day.getSteps() + s.getSteps());
			day.setDistance(day.getDistance() + s.getDistance());
			day.setCalorie(day.getCalorie() + s.getCalorie());
		}
		return day;
	}

	private ArrayList<SportEntity> querySport(String selection, String[] args) {
		ArrayList<SportEntity> list = new ArrayList<SportEntity>();
		// A null projection returns all columns. Rows come ordered by date, then offset, which
		// gives getTodaySportListData and getPeriodData their order.
		Cursor c = resolver.query(Sma.Sport.CONTENT_URI, null, selection, args,
				Sma.Sport.CountDate + ", " + Sma.Sport.OffSet);
		// Column indexes are looked up by name for each row, so the order of columns in the cursor
		// does not matter.
		while (c.moveToNext()) {
			SportEntity s = new SportEntity();
			s.setSport_id(c.getLong(c.getColumnIndex(Sma.Sport.Sport_ID)));
			s.setUserAccount(c.getString(c.getColumnIndex(Sma.Sport.UserAccount)));
			s.setMacAddress(c.getString(c.getColumnIndex(Sma.Sport.MacAddress)));
			s.setCountDate(c.getString(c.getColumnIndex(Sma.Sport.CountDate)));
			s.setDistance(c.getFloat(c.getColumnIndex(Sma.Sport.Distance)));
			s.setOffSet(c.getInt(c.getColumnIndex(Sma.Sport.OffSet)));
			s.setCalorie(c.getFloat(c.getColumnIndex(Sma.Sport.Calorie)));
			s.setSteps(c.getInt(c.getColumnIndex(Sma.Sport.Steps)));
			s.setSync(c.getInt(c.getColumnIndex(Sma.Sport.Sync)));
			list.add(s);
		}
		c.close();
		return list;
	}

	// ---- sleep ----

	public void addSleepData(String userAccount, SleepEntity sleep) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Sleep.Sleep_id, sleep.getSleep_id());
		cv.put(Sma.Sleep.Sleep_date, sleep.getSleep_date());
		cv.put(Sma.Sleep.Action_time, sleep.getActionTime());
		cv.put(Sma.Sleep.sleep_type, sleep.getSleep_type());
		cv.put(Sma.Sleep.Sleep_model, sleep.getSleep_model());
		cv.put(Sma.Sleep.MacAddress, macOf(sleep.getMacAddress()));
		cv.put(Sma.Sleep.User_account, userAccount);
		cv.put(Sma.Sleep.Sync, sleep.getSync());
		insertOrReplace(Sma.Sleep.CONTENT_URI, cv, Sma.Sleep.Sleep_id);
	}

	/**
	 * The night that ends on today: a sleep day runs from 10:00 of pre to 10:00 (600 minutes) of
	 * today, so pre's records after 600 and today's up to 600, in time order.
	 */
	public ArrayList<SleepEntity> getOneDaySleepList(String pre, String today, String userAccount) {
		ArrayList<SleepEntity> list = new ArrayList<SleepEntity>();
		// The 600 cut is compared in SQL against Action_time. Sorting by date before time places
		// pre's evening records ahead of today's morning ones, even though their minute values are
		// larger: pre at 1380 (23:00) comes before today at 120 (02:00).
		Cursor c = resolver.query(Sma.Sleep.CONTENT_URI, null, Sma.Sleep.User_account
				+ " = ? and ((" + Sma.Sleep.Sleep_date + " = ? and " + Sma.Sleep.Action_time
				+ " > 600) or (" + Sma.Sleep.Sleep_date + " = ? and " + Sma.Sleep.Action_time
				+ " <= 600))", new String[] { userAccount, pre, today }, Sma.Sleep.Sleep_date
				+ ", " + Sma.Sleep.Action_time);
		while (c.moveToNext()) {
			SleepEntity s = new SleepEntity();
			s.setSleep_id(c.getLong(c.getColumnIndex(Sma.Sleep.Sleep_id)));
			s.setSleep_date(c.getString(c.getColumnIndex(Sma.Sleep.Sleep_date)));
			s.setActionTime(c.getString(c.getColumnIndex(Sma.Sleep.Action_time)));
			s.setSleep_type(c.getInt(c.getColumnIndex(Sma.Sleep.sleep_type)));
			s.setSleep_model(c.getInt(c.getColumnIndex(Sma.Sleep.Sleep_model)));
			s.setMacAddress(c.getString(c.getColumnIndex(Sma.Sleep.MacAddress)));
			s.setUserAccount(c.getString(c.getColumnIndex(Sma.Sleep.User_account)));
			s.setSync(c.getInt(c.getColumnIndex(Sma.Sleep.Sync)));
			list.add(s);
		}
		c.close();
		return list;
	}

	/**
	 * The night ending on date summed up in minutes, times up to 10:00 counted past 1440: fall
	 * asleep at the first record, wake up at the last, each record's state lasting until the next.
	 * null when the night has no record. The third argument is not used.
	 */
	public SleepEntity getOneDaySleepData(String date, String userAccount, int type) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			// A date that does not parse gives null, the same answer as a night without records.
			cal.setTime(ft.parse(date));
		} catch (ParseException e) {
			return null;
		}
		// Steps back to the previous day; Calendar adjusts month and year, so the first of a month
		// yields the last day of the month before.
		cal.add(Calendar.DATE, -1);
		ArrayList<SleepEntity> list = getOneDaySleepList(ft.format(cal.getTime()), date,
				userAccount);
		if (list.isEmpty()) {
			return null;
		}
		SleepEntity night = new SleepEntity();
		night.setSleep_date(date);
		night.setUserAccount(userAccount);
		for (int i = 0; i < list.size(); i++) {
			// Action_time comes back as a string and is parsed to minutes of the day.
			int time = Integer.parseInt(list.get(i).getActionTime());
			// Only today's records can be 600 or below, since the query keeps only pre's records
			// above 600. Adding 1440 therefore places them after pre's: 02:00 becomes 120 + 1440 =
			// 1560, after 23:00 at 1380.
			if (time <= 600) {
				time += 1440;
			}
			if (i == 0) {
				night.setFallsleep_time(time);
			} else {
				// Weakup_time still holds the previous record's time at this point, so span is the
				// gap since that record. The state that lasted through the gap is the previous
				// record's model.
				long span = time - night.getWeakup_time();
				int model = list.get(i - 1).getSleep_model();
				// Model 1 adds to deep, 2 to tint, anything else to clear. Trace: 1380 model 1,
				// 1500 model 2, 1560 model 3 gives fall asleep 1380, deep 120, tint 60, wake 1560.
				// The last record's model adds nothing.
				if (model == 1) {
					night.setDeep_time(night.getDeep_time() + span);
				} else if (model == 2) {
					night.setTint_time(night.getTint_time() + span);
				} else {
					night.setClear_time(night.getClear_time() + span);
				}
			}
			// Set on every record, so after the loop it holds the last record's time, the wake-up
			// time.
			night.setWeakup_time(time);
		}
		return night;
	}

	// ---- heart rate ----

	public void addRateData(RateEntity rate, String userAccount) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Rate.Rate_ID, rate.getRate_Id());
		cv.put(Sma.Rate.UserAccount, userAccount);
		cv.put(Sma.Rate.Rate_Date, rate.getRate_date());
		cv.put(Sma.Rate.Rate_Time, rate.getRate_time());
		cv.put(Sma.Rate.Rate_status, rate.getRate_status());
		cv.put(Sma.Rate.Sync, rate.getSync());
		cv.put(Sma.Rate.Rate_value, rate.getRate_value());
		// A re-sent reading replaces the stored one with the same Rate_ID, value and status
		// included.
		insertOrReplace(Sma.Rate.CONTENT_URI, cv, Sma.Rate.Rate_ID);
	}

	/** The day's readings by time, the latest last. */
	public ArrayList<RateEntity> getOneDayRateLists(String userAccount, String date) {
		ArrayList<RateEntity> list = new ArrayList<RateEntity>();
		Cursor c = resolver.query(Sma.Rate.CONTENT_URI, null, Sma.Rate.UserAccount + " = ? and "
				+ Sma.Rate.Rate_Date + " = ?", new String[] { userAccount, date },
				Sma.Rate.Rate_Time);
		while (c.moveToNext()) {
			RateEntity r = new RateEntity();
			r.setRate_Id(c.getLong(c.getColumnIndex(Sma.Rate.Rate_ID)));
			r.setUserAccount(c.getString(c.getColumnIndex(Sma.Rate.UserAccount)));
			r.setRate_date(c.getString(c.getColumnIndex(Sma.Rate.Rate_Date)));
			r.setRate_time(c.getLong(c.getColumnIndex(Sma.Rate.Rate_Time)));
			r.setRate_status(c.getInt(c.getColumnIndex(Sma.Rate.Rate_status)));
			r.setRate_value(c.getInt(c.getColumnIndex(Sma.Rate.Rate_value)));
			r.setSync(c.getInt(c.getColumnIndex(Sma.Rate.Sync)));
			list.add(r);
		}
		c.close();
		return list;
	}

	// ---- clocks ----

	private ContentValues clockValues(ClockEntity clock) {
		// Shared by addNewClock and modifyClock. It carries neither the account nor the id, so
		// addNewClock adds those itself and modifyClock leaves them out of the update.
		ContentValues cv = new ContentValues();
		cv.put(Sma.Clock.CTime, clock.getClock_time());
		cv.put(Sma.Clock.ClockName, clock.getClockName());
		cv.put(Sma.Clock.YEAR, clock.getYear());
		cv.put(Sma.Clock.MONTH, clock.getMonth());
		cv.put(Sma.Clock.DAY, clock.getDay());
		cv.put(Sma.Clock.MacAddress, clock.getMacAddress());
		cv.put(Sma.Clock.Sync, clock.getSync());
		cv.put(Sma.Clock.REPEAT, clock.getRepeat());
		cv.put(Sma.Clock.ClockOpen, clock.getOpenOrClose());
		cv.put(Sma.Clock.MONDAY, clock.getMon_day());
		cv.put(Sma.Clock.TUESDAY, clock.getTues_day());
		cv.put(Sma.Clock.WESDAY, clock.getWes_day());
		cv.put(Sma.Clock.THURDAY, clock.getThur_day());
		cv.put(Sma.Clock.FRIDDAY, clock.getFrid_day());
		cv.put(Sma.Clock.STADAY, clock.getSta_day());
		cv.put(Sma.Clock.SUNDAY, clock.getSun_day());
		return cv;
	}

	/** A clock with an id (one from the cloud) keeps it; a new one gets the next id. */
	public void addNewClock(String userAccount, ClockEntity clock) {
		ContentValues cv = clockValues(clock);
		cv.put(Sma.Clock.User_Account, userAccount);
		// An id of zero or below counts as a new clock: the values go in without CLOCK_ID and
		// without the replace fallback.
		if (clock.get_id() > 0) {
			cv.put(Sma.Clock.CLOCK_ID, clock.get_id());
			insertOrReplace(Sma.Clock.CONTENT_URI, cv, Sma.Clock.CLOCK_ID);
		} else {
			resolver.insert(Sma.Clock.CONTENT_URI, cv);
		}
	}

	/** The account's clocks, oldest first. */
	public ArrayList<ClockEntity> queryClockList(String userAccount) {
		ArrayList<ClockEntity> list = new ArrayList<ClockEntity>();
		Cursor c = resolver.query(Sma.Clock.CONTENT_URI, null, Sma.Clock.User_Account + " = ?",
				new String[] { userAccount }, Sma.Clock.CLOCK_ID);
		while (c.moveToNext()) {
			ClockEntity e = new ClockEntity();
			e.set_id(c.getInt(c.getColumnIndex(Sma.Clock.CLOCK_ID)));
			e.setAccount(c.getString(c.getColumnIndex(Sma.Clock.User_Account)));
			e.setClock_time(c.getString(c.getColumnIndex(Sma.Clock.CTime)));
			e.setClockName(c.getString(c.getColumnIndex(Sma.Clock.ClockName)));
			e.setYear(c.getInt(c.getColumnIndex(Sma.Clock.YEAR)));
			e.setMonth(c.getInt(c.getColumnIndex(Sma.Clock.MONTH)));
			e.setDay(c.getInt(c.getColumnIndex(Sma.Clock.DAY)));
			e.setMacAddress(c.getString(c.getColumnIndex(Sma.Clock.MacAddress)));
			e.setSync(c.getInt(c.getColumnIndex(Sma.Clock.Sync)));
			e.setRepeat(c.getInt(c.getColumnIndex(Sma.Clock.REPEAT)));
			e.setOpenOrClose(c.getInt(c.getColumnIndex(Sma.Clock.ClockOpen)));
			e.setMon_day(c.getInt(c.getColumnIndex(Sma.Clock.MONDAY)));
			e.setTues_day(c.getInt(c.getColumnIndex(Sma.Clock.TUESDAY)));
			e.setWes_day(c.getInt(c.getColumnIndex(Sma.Clock.WESDAY)));
			e.setThur_day(c.getInt(c.getColumnIndex(Sma.Clock.THURDAY)));
			e.setFrid_day(c.getInt(c.getColumnIndex(Sma.Clock.FRIDDAY)));
			e.setSta_day(c.getInt(c.getColumnIndex(Sma.Clock.STADAY)));
			e.setSun_day(c.getInt(c.getColumnIndex(Sma.Clock.SUNDAY)));
			list.add(e);
		}
		c.close();
		return list;
	}

	/** Rewrites the clock with this id; returns the number of rows changed. */
	public int modifyClock(int id, ClockEntity clock) {
		// With no row for this id the result is 0 and nothing is added; unlike addNewClock, there
		// is no insert here.
		return resolver.update(Sma.Clock.CONTENT_URI, clockValues(clock), Sma.Clock.CLOCK_ID
				+ " = ?", new String[] { String.valueOf(id) });
	}

	public void delClock(long id) {
		// Deletes by id alone, whichever account the clock belongs to.
		resolver.delete(Sma.Clock.CONTENT_URI, Sma.Clock.CLOCK_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	public void delAllClocks(String userAccount) {
		// Removes every clock of the account, whatever its band address.
		resolver.delete(Sma.Clock.CONTENT_URI, Sma.Clock.User_Account + " = ?",
				new String[] { userAccount });
	}

	// ---- aim ----

	private ContentValues aimValues(String userAccount, AimEntity aim) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Aim.User_Account, userAccount);
		cv.put(Sma.Aim.Distance, aim.getDistance());
		cv.put(Sma.Aim.Calories, aim.getCalories());
		cv.put(Sma.Aim.Steps, aim.getSteps());
		return cv;
	}

	/** The account's target; null when none is stored. */
	public AimEntity getAim(String userAccount) {
		AimEntity aim = null;
		Cursor c = resolver.query(Sma.Aim.CONTENT_URI, null, Sma.Aim.User_Account + " = ?",
				new String[] { userAccount }, null);
		// Only the first matching row is read. No sort order is given, so with several rows for
		// the account, which one comes first is not fixed.
		if (c.moveToFirst()) {
			aim = new AimEntity();
			aim.setAccount(c.getString(c.getColumnIndex(Sma.Aim.User_Account)));
			aim.setDistance(c.getFloat(c.getColumnIndex(Sma.Aim.Distance)));
			aim.setCalories(c.getFloat(c.getColumnIndex(Sma.Aim.Calories)));
			aim.setSteps(c.getInt(c.getColumnIndex(Sma.Aim.Steps)));
		}
		c.close();
		return aim;
	}

	public void addAim(String userAccount, AimEntity aim) {
		// Inserts without looking for an existing row; getAim returning null tells that the
		// account has none yet.
		resolver.insert(Sma.Aim.CONTENT_URI, aimValues(userAccount, aim));
	}

	public void modifyAim(String userAccount, AimEntity aim) {
		// Rewrites every row of the account; when there is none, nothing is written.
		resolver.update(Sma.Aim.CONTENT_URI, aimValues(userAccount, aim), Sma.Aim.User_Account
				+ " = ?", new String[] { userAccount });
	}

	// ---- user ----

	/** The account's profile; null when none is stored. */
	public UserEntity getUserInfo(String userAccount) {
		UserEntity user = null;
		Cursor c = resolver.query(Sma.Users.CONTENT_URI, null, Sma.Users.User_Account + " = ?",
				new String[] { userAccount }, null);
		if (c.moveToFirst()) {
			user = new UserEntity();
			user.setAccount(c.getString(c.getColumnIndex(Sma.Users.User_Account)));
			user.setClient_id(c.getString(c.getColumnIndex(Sma.Users.ClientID)));
			user.setNickName(c.getString(c.getColumnIndex(Sma.Users.NICKNAME)));
			user.setHight(c.getFloat(c.getColumnIndex(Sma.Users.HIGHT)));
			user.setWeight(c.getFloat(c.getColumnIndex(Sma.Users.WEIGHT)));
			user.setSex(c.getInt(c.getColumnIndex(Sma.Users.SEX)));
			user.setAge(c.getInt(c.getColumnIndex(Sma.Users.Age)));
			user.setHeader_url(c.getString(c.getColumnIndex(Sma.Users.Header_url)));
			user.setAddress(c.getString(c.getColumnIndex(Sma.Users.Adrress)));
		}
		c.close();
		return user;
	}

	/**
	 * Stores the profile under userAccount, adding the row when the account has none. With
	 * updateHeader 0 the stored header_url stays (updateHeaderIcon sets it). True when a row was
	 * written.
	 */
	public boolean modifyUserInfo(String userAccount, UserEntity user, int updateHeader) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Users.User_Account, userAccount);
		cv.put(Sma.Users.ClientID, user.getClient_id());
		cv.put(Sma.Users.NICKNAME, user.getNickName());
		cv.put(Sma.Users.HIGHT, user.getHight());
		cv.put(Sma.Users.WEIGHT, user.getWeight());
		cv.put(Sma.Users.SEX, user.getSex());
		cv.put(Sma.Users.Age, user.getAge());
		cv.put(Sma.Users.Adrress, user.getAddress());
		// Leaving Header_url out of the values keeps the stored picture path on update; on a first
		// insert the column is simply not set.
		if (updateHeader != 0) {
			cv.put(Sma.Users.Header_url, user.getHeader_url());
		}
		// Update comes first and insert only when no row matched: a first save of an account
		// reaches the insert, later saves stop at the update.
		if (resolver.update(Sma.Users.CONTENT_URI, cv, Sma.Users.User_Account + " = ?",
				new String[] { userAccount }) > 0) {
			return true;
		}
		return resolver.insert(Sma.Users.CONTENT_URI, cv) != null;
	}

	public void updateHeaderIcon(String path, String userAccount) {
		ContentValues cv = new ContentValues();
		cv.put(Sma.Users.Header_url, path);
		// Changes only the picture path; an account with no profile row gets nothing written and
		// no error.
		resolver.update(Sma.Users.CONTENT_URI, cv, Sma.Users.User_Account + " = ?",
				new String[] { userAccount });
	}
}
