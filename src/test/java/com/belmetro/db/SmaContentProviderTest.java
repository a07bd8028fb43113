/*
 * Checks the content provider table by table through a ContentResolver. For each URI, the reported
 * MIME type must equal the contract's CONTENT_TYPE. One inserted row must then be readable,
 * updatable with no selection, and deletable by row id. Every table starts empty in the test's
 * fresh database, so the expected counts of 1 and then 0 come only from this loop's own insert and
 * delete.
 */
package com.belmetro.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmaContentProviderTest {

	/**
	 * Builds ContentValues from alternating column and value arguments, so values("a", "x", "b",
	 * "y") puts a=x and b=y; an even count is expected, since the loop reads kv[i + 1].
	 */
	private static ContentValues values(String... kv) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) {
			cv.put(kv[i], kv[i + 1]);
		}
		return cv;
	}

	/** Each table's URI reaches that table: a row put in is read, changed and deleted there. */
	@Test
	public void eachTableIsServedAtItsUri() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Each entry is {URI, expected MIME type, values to insert}, and the loop casts the three
		// by position. All values are passed as strings.
		Object[][] tables = {
				{ Sma.Users.CONTENT_URI, Sma.Users.CONTENT_TYPE, values("user_account", "a", "client_id", "c") },
				{ Sma.Swatch.CONTENT_URI, Sma.Swatch.CONTENT_TYPE, values("device_mac", "a") },
				{ Sma.Sport.CONTENT_URI, Sma.Sport.CONTENT_TYPE, values("sport_id", "1", "user_account", "a", "mac_Address", "m", "count_date", "d", "offset", "0") },
				{ Sma.Sleep.CONTENT_URI, Sma.Sleep.CONTENT_TYPE, values("sleep_id", "1", "sleep_date", "d", "action_time", "0", "sleep_type", "0", "time_type", "0", "mac_Address", "m", "user_account", "a") },
				{ Sma.Friend.CONTENT_URI, Sma.Friend.CONTENT_TYPE, values("user_account", "a", "friend_account", "f", "friendName", "n") },
				{ Sma.Message.CONTENT_URI, Sma.Message.CONTENT_TYPE, values("contentString", "x", "sender", "a", "receiver", "b", "send_time", "t") },
				{ Sma.Aim.CONTENT_URI, Sma.Aim.CONTENT_TYPE, values("userAccount", "a") },
				{ Sma.Clock.CONTENT_URI, Sma.Clock.CONTENT_TYPE, values("user_account", "a") },
				{ Sma.Track.CONTENT_URI, Sma.Track.CONTENT_TYPE, values("track_id", "1", "user_account", "a", "track_date", "d") },
				{ Sma.Rate.CONTENT_URI, Sma.Rate.CONTENT_TYPE, values("rate_id", "1", "user_account", "a", "rate_date", "d") },
				{ Sma.Exercise.CONTENT_URI, Sma.Exercise.CONTENT_TYPE, values("exercise_ID", "1", "user_account", "a", "exercise_date", "d") } };
		for (Object[] t : tables) {
			Uri uri = (Uri) t[0];
			assertEquals(t[1], cr.getType(uri));
			cr.insert(uri, (ContentValues) t[2]);
			Cursor c = cr.query(uri, null, null, null, null);
			assertEquals(uri.toString(), 1, c.getCount());
			c.close();
			// An update with a null selection reaches every row, and the table holds only the one
			// row just inserted, so 1 is expected.
			assertEquals(uri.toString(), 1, cr.update(uri, (ContentValues) t[2], null, null));
			// Deleting at row id 1 relies on the inserted row getting id 1, which follows from the
			// table being empty before its insert.
			assertEquals(uri.toString(), 1, cr.delete(ContentUris.withAppendedId(uri, 1), null, null));
			// A second query confirms that the row is gone, rather than relying on the delete
			// count alone.
			c = cr.query(uri, null, null, null, null);
			assertEquals(uri.toString(), 0, c.getCount());
			c.close();
		}
	}
}
