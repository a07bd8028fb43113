/*
 * Exercises SmaDao against the app's real provider under Robolectric, one test per kind of record:
 * sport, sleep, heart rate, clocks, aim and user profile. Most tests write rows for two accounts
 * and check that reads return only the requested account's rows, with the sums, ordering and date
 * ranges the DAO computes. Content observers registered on a table URI count the notifications
 * that writes raise; the main looper must be idled before those counts are read, because the
 * observers' handler runs on it. One test checks that a record re-sent with an already stored id
 * replaces the old row.
 */
package com.belmetro.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belmetro.db.entity.AimEntity;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.ClockEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmaDaoTest {

	/**
	 * The DAO uses this same application, so observers registered on app's resolver are the ones
	 * its writes notify.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SmaDao dao = new SmaDao(app);

	/**
	 * Fills only the fields the assertions use; calorie is fixed at 10, so a day with two records
	 * sums to 20.
	 */
	private static SportEntity sport(long id, String date, int offset, int steps) {
		SportEntity s = new SportEntity();
		s.setSport_id(id);
		s.setCountDate(date);
		s.setOffSet(offset);
		s.setSteps(steps);
		s.setCalorie(10f);
		return s;
	}

	/**
	 * actionTime is stored as a string of minutes since midnight, e.g. 540 for 09:00, as the sleep
	 * test's own comments read it.
	 */
	private static SleepEntity sleep(long id, String date, int minutes, int type, int model) {
		SleepEntity s = new SleepEntity();
		s.setSleep_id(id);
		s.setSleep_date(date);
		s.setActionTime(String.valueOf(minutes));
		s.setSleep_type(type);
		s.setSleep_model(model);
		return s;
	}

	private static RateEntity rate(long id, String date, long time, int value) {
		RateEntity r = new RateEntity();
		r.setRate_Id(id);
		r.setRate_date(date);
		r.setRate_time(time);
		r.setRate_value(value);
		return r;
	}

	/** Counts the changes an observer of uri (and the rows below it) is told of. */
	private int[] observe(Uri uri) {
		// A one-element array lets the anonymous observer bump a counter that the caller reads
		// afterwards.
		final int[] changes = { 0 };
		// Passing true for descendants also counts notifications raised on row URIs below the
		// table URI.
		app.getContentResolver().registerContentObserver(uri, true,
				new ContentObserver(new Handler(Looper.getMainLooper())) {
					@Override
					public void onChange(boolean selfChange) {
						changes[0]++;
					}
				});
		return changes;
	}

	@Test
	public void sportOfADayIsSummedListedByOffsetAndSeenByObservers() {
		// The stored bonded address is what the sport rows are expected to carry as their MAC
		// address, checked below through getMacAddress.
		app.getSharedPreferences("sma", Context.MODE_PRIVATE).edit()
				.putString("bonded_address", "AA:BB").commit();
		int[] changes = observe(Sma.Sport.CONTENT_URI);
		dao.addSportData(sport(1, "2015-05-20", 40, 300), "ljh");
		dao.addSportData(sport(2, "2015-05-20", 8, 200), "ljh");
		dao.addSportData(sport(3, "2015-05-20", 9, 999), "other");
		dao.addSportData(sport(4, "2015-05-21", 9, 50), "ljh");
		shadowOf(Looper.getMainLooper()).idle();
		// Four inserts give four notifications, including the one for the other account.
		assertEquals(4, changes[0]);

		SportEntity day = dao.getCurDaySportData("2015-05-20", "ljh");
		// 300 + 200 from this account's two records on that day; the other account's 999 and the
		// next day's 50 are left out.
		assertEquals(500, day.getSteps());
		// Two records at 10 calories each give 20.
		assertEquals(20f, day.getCalorie(), 0.01f);
		ArrayList<SportEntity> list = dao.getTodaySportListData("2015-05-20", "ljh");
		assertEquals(2, list.size());
		// Offset 8 comes first although it was inserted after offset 40, so the list is ordered by
		// offset.
		assertEquals(8, list.get(0).getOffSet());
		assertEquals("AA:BB", list.get(0).getMacAddress());
		// A day with no records gives null, not an empty entity.
		assertNull(dao.getCurDaySportData("2015-05-19", "ljh"));
		// both ends of a period are included
		assertEquals(3, dao.getPeriodData("2015-05-20", "2015-05-21", "ljh").size());
		// Only the record on the 21st falls in this range.
		assertEquals(1, dao.getPeriodData("2015-05-21", "2015-05-28", "ljh").size());
	}

	@Test
	public void sleepNightRunsFrom10OfTheDayBeforeTo10InTimeOrder() {
		dao.addSleepData("ljh", sleep(1, "2015-05-19", 540, 0, 2)); // 09:00, the night before
		dao.addSleepData("ljh", sleep(2, "2015-05-19", 1380, 1, 1)); // 23:00 falls asleep
		dao.addSleepData("ljh", sleep(3, "2015-05-20", 360, 0, 0)); // 06:00 awake
		dao.addSleepData("ljh", sleep(4, "2015-05-20", 120, 0, 2)); // 02:00 light
		dao.addSleepData("ljh", sleep(5, "2015-05-20", 600, 1, 0)); // 10:00 still this night
		dao.addSleepData("ljh", sleep(6, "2015-05-20", 601, 1, 1)); // next night
		dao.addSleepData("other", sleep(7, "2015-05-20", 100, 0, 1));

		// The night of the 20th takes the 19th from 22:00 (1320) on and the 20th up to 10:00 (600)
		// inclusive. So 540 on the 19th and 601 on the 20th fall outside it, as does the other
		// account's row.
		ArrayList<SleepEntity> night = dao.getOneDaySleepList("2015-05-19", "2015-05-20", "ljh");
		String times = "";
		for (SleepEntity s : night) {
			times += s.getActionTime() + " ";
		}
		// 1380 sorts first although its number is larger, because the previous day's minutes come
		// before the current day's.
		assertEquals("1380 120 360 600 ", times);

		// Fall-asleep is the first record, 1380; wake-up is the last, 600, counted as 1440 + 600
		// because it falls on the next calendar day.
		SleepEntity sum = dao.getOneDaySleepData("2015-05-20", "ljh", 0);
		assertEquals(1380, sum.getFallsleep_time());
		assertEquals(1440 + 600, sum.getWeakup_time());
		// The expected values match the gaps between consecutive records, each credited to the
		// model of the record that opens it: 1380 to 120 the next day is 180 minutes of model 1
		// (deep), 120 to 360 is 240 of model 2 (tint), and 360 to 600 is 240 of model 0 (clear).
		assertEquals(180, sum.getDeep_time());
		assertEquals(240, sum.getTint_time());
		assertEquals(240, sum.getClear_time());
	}

	@Test
	public void heartRatesOfADayEndWithTheLatest() {
		dao.addRateData(rate(3, "2015-12-08", 30, 81), "ljh");
		dao.addRateData(rate(1, "2015-12-08", 10, 60), "ljh");
		dao.addRateData(rate(2, "2015-12-09", 20, 99), "ljh");
		dao.addRateData(rate(4, "2015-12-08", 40, 77), "other");
		// Rows from other dates and accounts are dropped, and the rest come in rate_time order, so
		// id 1 at time 10 precedes id 3 at time 30 even though it was inserted later.
		ArrayList<RateEntity> list = dao.getOneDayRateLists("ljh", "2015-12-08");
		assertEquals(2, list.size());
		assertEquals(60, list.get(0).getRate_value());
		assertEquals(81, list.get(1).getRate_value());
	}

	@Test
	public void resentRecordWithStoredIdReplacesIt() {
		dao.addSportData(sport(7, "2015-05-20", 40, 100), "ljh");
		dao.addSportData(sport(7, "2015-05-20", 40, 180), "ljh");
		// Sport id 7 was sent twice, and the second record replaced the first, so the day's steps
		// are 180, not 280.
		assertEquals(180, dao.getCurDaySportData("2015-05-20", "ljh").getSteps());
		dao.addSleepData("ljh", sleep(8, "2015-05-20", 60, 0, 2));
		dao.addSleepData("ljh", sleep(8, "2015-05-20", 60, 0, 1));
		// Model 1 at get(0) shows the second sleep record with id 8 took the place of the first.
		assertEquals(1, dao.getOneDaySleepList("2015-05-19", "2015-05-20", "ljh").get(0).getSleep_model());
		dao.addRateData(rate(9, "2015-12-08", 1, 70), "ljh");
		dao.addRateData(rate(9, "2015-12-08", 1, 72), "ljh");
		// The second rate record with id 9 replaced the first, so its value 72 is read back.
		assertEquals(72, dao.getOneDayRateLists("ljh", "2015-12-08").get(0).getRate_value());
	}

	@Test
	public void clocksOfAnAccountAreAddedChangedAndDeleted() {
		int[] changes = observe(Sma.Clock.CONTENT_URI);
		ClockEntity c = new ClockEntity();
		c.setClock_time("07:30");
		c.setClockName("work");
		c.setOpenOrClose(1);
		c.setMon_day(1);
		dao.addNewClock("ljh", c);
		// Adding the same entity twice yields two clocks, so clocks without a set id are not
		// merged.
		dao.addNewClock("ljh", c);
		dao.addNewClock("other", c);
		ArrayList<ClockEntity> list = dao.queryClockList("ljh");
		assertEquals(2, list.size());
		assertEquals("07:30", list.get(0).getClock_time());
		assertEquals(1, list.get(0).getMon_day());

		ClockEntity first = list.get(0);
		first.setOpenOrClose(0);
		first.setClockName("gym");
		// modifyClock returns the number of rows changed, which is 1 for an existing id.
		assertEquals(1, dao.modifyClock(first.get_id(), first));
		dao.delClock(list.get(1).get_id());
		list = dao.queryClockList("ljh");
		assertEquals(1, list.size());
		assertEquals("gym", list.get(0).getClockName());
		assertEquals(0, list.get(0).getOpenOrClose());

		// a clock from the cloud keeps its id
		c.set_id(50);
		dao.addNewClock("ljh", c);
		assertEquals(50, dao.queryClockList("ljh").get(1).get_id());
		dao.delAllClocks("ljh");
		assertTrue(dao.queryClockList("ljh").isEmpty());
		// delAllClocks removes only the given account's clocks.
		assertEquals(1, dao.queryClockList("other").size());
		shadowOf(Looper.getMainLooper()).idle();
		// Seven notifications: four adds, one modify, one single delete and one delete-all.
		assertEquals(7, changes[0]);
	}

	@Test
	public void aimIsAddedThenModified() {
		// With no aim row stored yet, getAim gives null.
		assertNull(dao.getAim("ljh"));
		AimEntity aim = new AimEntity();
		aim.setSteps(8000);
		dao.addAim("ljh", aim);
		assertEquals(8000, dao.getAim("ljh").getSteps());
		aim.setSteps(12000);
		// getAim afterwards returns the modified step count.
		dao.modifyAim("ljh", aim);
		assertEquals(12000, dao.getAim("ljh").getSteps());
		assertNull(dao.getAim("other"));
	}

	@Test
	public void userProfileIsStoredAndKeepsItsHeader() {
		assertNull(dao.getUserInfo("ljh"));
		UserEntity user = new UserEntity();
		user.setClient_id("c1");
		user.setNickName("Li");
		user.setHight(173);
		user.setWeight(67.5f);
		user.setSex(1);
		user.setAge(23);
		user.setHeader_url("");
		// modifyUserInfo creates the profile when none exists yet and reports true.
		assertTrue(dao.modifyUserInfo("ljh", user, 0));
		// The header path set here must survive the later profile update, even though that
		// update's entity still holds an empty header_url.
		dao.updateHeaderIcon("/sdcard/ljh.jpg", "ljh");
		user.setNickName("Jun");
		assertTrue(dao.modifyUserInfo("ljh", user, 0));

		UserEntity read = dao.getUserInfo("ljh");
		assertEquals("Jun", read.getNickName());
		// A delta of 0 is used because the values written are read back unchanged.
		assertEquals(173f, read.getHight(), 0f);
		assertEquals(67.5f, read.getWeight(), 0f);
		assertEquals(1, read.getSex());
		assertEquals(23, read.getAge());
		assertEquals("/sdcard/ljh.jpg", read.getHeader_url());
		assertNull(dao.getUserInfo("other"));
	}
}
