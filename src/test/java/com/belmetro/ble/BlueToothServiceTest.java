/*
 * Runs BlueToothService against the Watch test band and checks the link protocol. This covers
 * record pages being requested, parsed and stored, and alarm lists read and written as packed
 * bits. It also covers frames written in 20-byte chunks, incoming calls sent to the band with its
 * buttons acted on, and unsigned bytes read for sleep counts and heart rates. The record helpers
 * build the band's big-endian records with times as seconds since 2000 in GMT+1, so expected dates
 * do not depend on the host's zone. Each test starts the service through watch.loggedIn, and
 * tearDown destroys it so the next test begins with a fresh link.
 */
package com.belmetro.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.belmetro.adapter.TimeField;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BlueToothServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built per test; its constructor resets the shared link flags in CmdKeyValue.BLE.
	 */
	private final Watch watch = new Watch("SM07");

	@After
	public void tearDown() {
		watch.close();
	}

	/** The band's clock: seconds since 2000-01-01 00:00 in GMT+1. */
	private static int secs(String time) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		// Both dates are parsed in the same zone, so the difference is the band's count; for
		// example "2000-01-01 00:01" gives 60.
		return (int) ((f.parse(time).getTime() - f.parse("2000-01-01 00:00").getTime()) / 1000);
	}

	private static byte[] sport(String time, int steps) throws Exception {
		// 8 bytes: a 4-byte time, then a 4-byte step count.
		return ByteBuffer.allocate(8).putInt(secs(time)).putInt(steps).array();
	}

	private static byte[] sleep(String time, int mode, int soft, int strong) throws Exception {
		// 7 bytes: a 4-byte time, then the mode, soft-move and strong-move bytes.
		return ByteBuffer.allocate(7).putInt(secs(time)).put((byte) mode).put((byte) soft).put((byte) strong).array();
	}

	private static byte[] rate(String time, int value) throws Exception {
		// 5 bytes: a 4-byte time, then one value byte.
		return ByteBuffer.allocate(5).putInt(secs(time)).put((byte) value).array();
	}

	private static byte[] concat(byte[]... parts) {
		// 200 bytes is more than the largest concat here, four 7-byte sleep records; copyOf trims
		// the result to what was written.
		ByteBuffer b = ByteBuffer.allocate(200);
		for (byte[] p : parts) {
			b.put(p);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	private void ask(int key) {
		// The same broadcast an activity sends to ask the service for an action.
		app.sendBroadcast(new Intent("AskAction").putExtra("action_key", key));
	}

	@Test
	public void syncRequestBringsTheBandsRecordsIntoTheDatabase() throws Exception {
		// 21 records, one a minute from 08:10 to 08:30, is one more than Watch puts in a single
		// frame.
		for (int i = 0; i < 21; i++) {
			watch.sport.add(sport("2024-03-15 08:" + (10 + i), 10 + i));
		}
		watch.sleep.add(sleep("2024-03-15 03:15", 1, 0, 0));
		watch.rate.add(rate("2024-03-15 09:00", 70));
		watch.loggedIn("SM07");

		ask(0x42);
		assertTrue(Watch.awaitBroadcast("refresh_data").getBooleanExtra("refresh_result", false));
		// Watch answers each cmd 5 key 0x41 frame with at most 20 sport records, so only a second
		// 0x41 ask fetches the 21st record.
		assertEquals("a full frame of 20 asks for more", 2, watch.awaitFrames(5, 0x41, 2).size());
		SmaDao dao = new SmaDao(app);
		assertEquals(21, dao.getTodaySportListData("2024-03-15", "tester").size());
		assertEquals(1, dao.getOneDaySleepList("2024-03-14", "2024-03-15", "tester").size());
		assertEquals(1, dao.getOneDayRateLists("tester", "2024-03-15").size());
	}

	@Test
	public void aPullWithNothingNewOnTheBandEndsTheRefresh() throws Exception {
		watch.loggedIn("SM07");
		ask(0x42);
		watch.awaitFrame(5, 0x43); // the heart-rate page, answered empty
		assertTrue(Watch.awaitBroadcast("refresh_data").getBooleanExtra("refresh_result", false));
	}

	@Test
	public void recordsAreReadAsTheBandPacksThem() throws Exception {
		watch.loggedIn("SM07");
		// Frames are pushed straight to the app with keys 0x42, 0x46 and 0x44, the keys Watch uses
		// to answer sync requests.
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 0x42, sport("2024-03-15 10:30", 123)));
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 0x46, concat(
				sleep("2024-03-14 23:45", 1, 0, 3), // strong moves: 3
				sleep("2024-03-15 01:15", 1, 3, 0), // soft moves: 2
				sleep("2024-03-15 02:15", 17, 0, 0), // 17: type 1, model 1
				sleep("2024-03-15 07:15", 34, 0, 0)))); // 34: type 1, model 0
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 0x44, concat(rate("2024-03-15 10:20", 72),
				rate("2024-03-15 10:45", 180))));
		Watch.awaitBroadcast("refresh_data");
		SmaDao dao = new SmaDao(app);

		SportEntity s = dao.getTodaySportListData("2024-03-15", "tester").get(0);
		assertEquals(42, s.getOffSet()); // quarter hours since midnight
		// The id is the record's date and time as yyyyMMddHHmm followed by the offset 42.
		assertEquals(20240315103042L, s.getSport_id());
		assertEquals(123, s.getSteps());
		assertEquals(Watch.ADDRESS, s.getMacAddress());

		List<String> night = new ArrayList<String>(); // date time type/model, a record 15 minutes earlier
		for (SleepEntity e : dao.getOneDaySleepList("2024-03-14", "2024-03-15", "tester")) {
			night.add(e.getSleep_date() + " " + e.getActionTime() + " " + e.getSleep_type() + "/" + e.getSleep_model()
					+ " " + e.getSleep_id());
		}
		// For example, 23:45 is stored at 23:30, minute 1410 of the 14th. Its id is the date and
		// hour 2024031423 followed by that minute padded to four digits.
		assertEquals(Arrays.asList("2024-03-14 1410 0/3 20240314231410", "2024-03-15 60 0/2 20240315010060",
				"2024-03-15 120 1/1 20240315020120", "2024-03-15 420 1/0 20240315070420"), night);

		List<RateEntity> rates = dao.getOneDayRateLists("tester", "2024-03-15");
		assertEquals(20, rates.get(0).getRate_time()); // half hours: 10:20 is the 20th
		assertEquals(2024031510200000L, rates.get(0).getRate_Id());
		assertEquals(72, rates.get(0).getRate_value());
		// 10:45 falls in the half hour starting at 10:30, the 21st.
		assertEquals(21, rates.get(1).getRate_time());
		assertEquals(2024031510450030L, rates.get(1).getRate_Id());
		assertEquals(180, rates.get(1).getRate_value());
	}

	@Test
	public void clockListIsReadFromTheBandsBits() throws Exception {
		// year 24, month 3, day 15, hour 13, minute 45, id 1, repeat Mon-Fri
		watch.clocks.add(new byte[] { 0x60, (byte) 0xDE, (byte) 0xDB, 0x48, 0x1F });
		// The date bits match the first alarm. Per the layout in CmdManagerTest, the hour's top
		// bit sits in the second byte and its low four bits in the third, giving 23. The id bits
		// of 0x90 give 2.
		watch.clocks.add(new byte[] { 0x60, (byte) 0xDF, (byte) 0x71, (byte) 0x90, 0x60 });
		watch.loggedIn("SM07");

		// Watch answers a cmd 2 key 3 request with a copy of its alarm list, so the list is kept
		// for later asks.
		ask(0x14);
		@SuppressWarnings("unchecked")
		List<TimeField> list = (List<TimeField>) Watch.awaitBroadcast("ClockListActionString")
				.getSerializableExtra("ClockListResult");
		assertEquals(2, list.size());
		TimeField t = list.get(0);
		assertEquals("24-3-15 13:45 #1 31", t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.mintue
				+ " #" + t.id + " " + t.repeat);
		t = list.get(1);
		assertEquals("24-3-15 23:6 #2 96", t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.mintue
				+ " #" + t.id + " " + t.repeat);
	}

	@Test
	public void framesOver20BytesAreWrittenIn20ByteChunks() throws Exception {
		BlueToothService s = watch.loggedIn("SM07");
		// 13 bytes of header and payload head plus 32 value bytes make 45; with 27 value bytes the
		// frame is 40.
		byte[] f45 = CmdManager.GetCmdBytes((byte) 4, (byte) 0x51, new byte[32]);
		byte[] f40 = CmdManager.GetCmdBytes((byte) 4, (byte) 0x51, new byte[27]);
		s.writeRXCharacteristic(f45);
		s.writeRXCharacteristic(f40);
		List<byte[]> frames = watch.awaitFrames(4, 0x51, 2);
		assertArrayEquals(f45, frames.get(0));
		assertArrayEquals(f40, frames.get(1));
		List<Integer> sizes = new ArrayList<Integer>();
		synchronized (watch.writes) {
			for (byte[] w : watch.writes) {
				// The app's ACKs are 8 bytes long, and no chunk of the two frames here has that
				// length.
				if (w.length != 8) { // leaves out the ACKs
					sizes.add(w.length);
				}
			}
		}
		String all = sizes.toString();
		// 45 bytes go out as 20, 20, 5 and 40 as 20, 20; endsWith skips the writes made before
		// them.
		assertTrue(all, all.endsWith("20, 20, 5, 20, 20]"));
	}

	@Implements(TelecomManager.class)
	public static class Telecom extends ShadowTelecomManager {
		/**
		 * Static so the test can read them; they outlive each test, hence the reset before the
		 * buttons are pressed.
		 */
		static boolean ended, silenced;

		@Implementation
		@Override
		public boolean endCall() {
			ended = true;
			return true;
		}

		@Implementation
		@Override
		protected void silenceRinger() {
			silenced = true;
		}
	}

	@Test
	@Config(shadows = Telecom.class)
	public void incomingCallReachesTheBandWhoseButtonsEndOrSilenceIt() throws Exception {
		// the phone's telephony service, recording what is asked of it
		final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// The proxy replaces the system telephony interface and records every call by method name.
		// It answers false for boolean methods and null for all others.
		TelephonyManager.setupITelephonyForTest((ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
				new Class<?>[] { ITelephony.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						asked.add(m.getName());
						return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
		watch.loggedIn("SM07");
		Watch.setting("call_notic", true);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "+375291234567");
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "+375291234567"));

		byte[] v = watch.awaitFrame(4, 0x51);
		// The first 16 bytes hold the number; trim strips its padding, whether spaces or zero
		// bytes.
		assertEquals("+375291234567", new String(v, 0, 16, "UTF-8").trim());
		assertEquals("Incoming call", new String(v, 16, v.length - 16, "UTF-8"));

		Telecom.ended = false;
		Telecom.silenced = false;
		watch.send(CmdManager.GetCmdBytes((byte) 7, (byte) 1, new byte[] { 1 })); // short press: end
		watch.send(CmdManager.GetCmdBytes((byte) 7, (byte) 1, new byte[] { 0x11 })); // other: silence
		// Waiting for ContalActionResult lets the first press be handled; the second press is
		// awaited through the silenced flag.
		Watch.awaitBroadcast("ContalActionResult");
		Watch.until(new Watch.Cond() {
			public boolean ok() {
				return Telecom.silenced;
			}
		});
		assertTrue(Telecom.ended);
		assertFalse("the phone's radio stays on", asked.contains("setRadio"));
	}

	@Test
	public void friendsShowLoveAndCallReachTheBand() throws Exception {
		watch.loggedIn("SM07");
		app.sendBroadcast(new Intent("InteractActionString").putExtra("pair_key", 0x20));
		app.sendBroadcast(new Intent("InteractActionString").putExtra("pair_key", 0x21));
		// awaitFrames returns every matching frame, so a size of 1 shows the 0x20 ask was written
		// exactly once.
		watch.awaitFrame(4, 0x21);
		assertEquals(1, watch.awaitFrames(4, 0x20, 1).size());
	}

	@Test
	public void anAlarmIsPackedAsTheBandsOwnListPacksIt() throws Exception {
		BlueToothService s = watch.loggedIn("SM07");
		TimeField t = new TimeField(); // 24-3-15 13:45, Mon-Fri, as in clockListIsReadFromTheBandsBits
		t.year = 24;
		t.month = 3;
		t.day = 15;
		t.hour = 13;
		t.mintue = 45;
		t.repeat = 0x1F;
		s.clockSetting(Arrays.asList(t));
		// Traced with CmdManagerTest's layout: year 24<<2 gives 0x60; month 3<<6 and day 15<<1
		// give 0xDE; hour 13<<4 and 45>>2 give 0xDB; 45<<6 leaves 0x40; and 0x1F is the repeat.
		// The list frame's 0x48 also carries id 1 in bits 3 to 5, which this TimeField never sets.
		assertArrayEquals(new byte[] { 0x60, (byte) 0xDE, (byte) 0xDB, 0x40, 0x1F }, watch.awaitFrame(2, 2));
	}

	/** A sleep page of keys 0x03 and 0x05: March 15, count, then 4 bytes a record (minute, model). */
	private static byte[] sleepPage(int count, int... records) {
		// Byte 1 packs month 3 in the top three bits and day 15 in the low five, and the count is
		// a 2-byte short. records holds minute/model pairs, so each pair takes 4 bytes.
		ByteBuffer b = ByteBuffer.allocate(4 + records.length * 2).put((byte) 0).put((byte) (3 << 5 | 15)).putShort((short) count);
		for (int i = 0; i < records.length; i += 2) {
			b.putShort((short) records[i]).put((byte) 0).put((byte) records[i + 1]);
		}
		return b.array();
	}

	@Test
	public void aSleepRecordWithoutAModelIsLeftOutAlone() throws Exception {
		watch.loggedIn("SM07");
		// Of three records, the middle one has model 0, so two results are expected.
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 3, sleepPage(3, 1380, 1, 0, 0, 120, 2)));
		assertEquals(2, ((List<?>) Watch.awaitBroadcast("SleepActionResult").getSerializableExtra("SleepResult")).size());
	}

	@Test
	public void aSleepCountOver127IsReadUnsigned() throws Exception {
		watch.loggedIn("SM07");
		// 128 in the count's low byte is 0x80, which is negative if read as a signed byte; no
		// records follow the count.
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 5, sleepPage(128)));
		assertEquals(128, ((List<?>) Watch.awaitBroadcast("SleepSetActionResult").getSerializableExtra("SleepSetResult")).size());
	}

	@Test
	public void aHeartRateOver127IsStoredAsMeasured() throws Exception {
		watch.loggedIn("SM07");
		((com.belmetro.MyApplication) app).editCurRateTime(20);
		// 130 is 0x82, which is -126 as a signed Java byte.
		watch.send(CmdManager.GetCmdBytes((byte) 5, (byte) 0x21, new byte[] { (byte) 130 }));
		final SmaDao dao = new SmaDao(app);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT+1"));
		// Today's date in the band's zone, the date the rate is filed under.
		final String today = f.format(new java.util.Date());
		// Polls, running the main looper, until the rate has been stored.
		Watch.until(new Watch.Cond() {
			public boolean ok() {
				return !dao.getOneDayRateLists("tester", today).isEmpty();
			}
		});
		assertEquals(130, dao.getOneDayRateLists("tester", today).get(0).getRate_value());
	}
}
