/*
 * Exposes the tables defined in Sma to other components through content URIs under Sma.AUTHORITY.
 * A static UriMatcher maps each table's whole-table and numbered-row paths to the codes in Sma.
 * insert, delete, update and query each turn that code into a table name and pass the caller's
 * values, selection and arguments to the SQLiteDatabase obtained from the helper set in onCreate,
 * which must run before any of them. Writes notify observers through the ContentResolver, and
 * getType maps the same codes to MIME types.
 */
package com.belmetro.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class SmaContentProvider extends ContentProvider {

	/**
	 * Built once when the class loads. Each table is registered twice, as the bare name and as the
	 * name followed by #, which matches one segment of digits only. So users/12 gives
	 * USER_ITEM_ID, while users/abc or any unregistered path gives NO_MATCH, which is -1.
	 */
	public static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Users.USER_TABLE_NAME, Sma.USER_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Users.USER_TABLE_NAME + "/#",
				Sma.USER_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Swatch.SWATCH_TABLE_NAME,
				Sma.SWATCH_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Swatch.SWATCH_TABLE_NAME + "/#",
				Sma.SWATCH_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Sport.SPORT_TABLE_NAME, Sma.SPORT_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Sport.SPORT_TABLE_NAME + "/#",
				Sma.SPORT_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Sleep.SLEEP_TABLE_NAME, Sma.SLEEP_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Sleep.SLEEP_TABLE_NAME + "/#",
				Sma.SLEEP_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Friend.FRIEND_TABLE_NAME,
				Sma.FRIEND_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Friend.FRIEND_TABLE_NAME + "/#",
				Sma.FRIEND_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Message.MSG_TABLE_NAME,
				Sma.MESSAGE_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Message.MSG_TABLE_NAME + "/#",
				Sma.MESSAGE_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Aim.AIM_TABLE_NAME, Sma.AIM_ITEM);
		uriMatcher
				.addURI(Sma.AUTHORITY, Sma.Aim.AIM_TABLE_NAME + "/#", Sma.AIM_ITEM_ID);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Clock.CLOCK_TABLE_NAME, Sma.CLOCK_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Clock.CLOCK_TABLE_NAME+"/#", Sma.CLOCK_ITEM_ID);
		
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Track.TRACK_TABLE_NAME, Sma.TRACK_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Track.TRACK_TABLE_NAME+"/#", Sma.TRACK_ITEM_ID);
		
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Rate.RATE_TABLE_NAME, Sma.RATE_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Rate.RATE_TABLE_NAME+"/#", Sma.RATE_ITEM_ID);

		uriMatcher.addURI(Sma.AUTHORITY, Sma.Exercise.EXERCIXE_TABLE_NAME, Sma.EXERCISE_ITEM);
		uriMatcher.addURI(Sma.AUTHORITY, Sma.Exercise.EXERCIXE_TABLE_NAME+"/#", Sma.EXERCISE_ITEM_ID);
	}

	/**
	 * Set once in onCreate. Each operation asks it for the database. The table name and order are
	 * kept per call, so calls on binder threads at once do not share them.
	 */
	private DataBaseHelper dbHelper;

	/**
	 * Maps a URI to a MIME type through its match code: users gives vnd.android.cursor.dir/users
	 * and users/3 gives vnd.android.cursor.item/users. Any path not registered above throws
	 * IllegalArgumentException instead of returning null.
	 */
	@Override
	public String getType(Uri uri) {
		String content_type = null;
		switch (uriMatcher.match(uri)) {
		case Sma.SWATCH_ITEM:
			content_type = Sma.Swatch.CONTENT_TYPE;
			break;
		case Sma.SWATCH_ITEM_ID:
			content_type = Sma.Swatch.CONTENT_ITEM_TYPE;
			break;
		case Sma.AIM_ITEM:
			content_type = Sma.Aim.CONTENT_TYPE;
			break;
		case Sma.AIM_ITEM_ID:
			content_type = Sma.Aim.CONTENT_ITEM_TYPE;
			break;
		case Sma.CLOCK_ITEM:
			content_type = Sma.Clock.CONTENT_TYPE;
			break;
		case Sma.CLOCK_ITEM_ID:
			content_type = Sma.Clock.CONTENT_ITEM_TYPE;
			break;
		case Sma.SLEEP_ITEM:
			content_type = Sma.Sleep.CONTENT_TYPE;
			break;
		case Sma.SLEEP_ITEM_ID:
			content_type = Sma.Sleep.CONTENT_ITEM_TYPE;
			break;
		case Sma.USER_ITEM:
			content_type = Sma.Users.CONTENT_TYPE;
			break;
		case Sma.USER_ITEM_ID:
			content_type = Sma.Users.CONTENT_ITEM_TYPE;
			break;
		case Sma.SPORT_ITEM:
			content_type = Sma.Sport.CONTENT_TYPE;
			break;
		case Sma.SPORT_ITEM_ID:
			content_type = Sma.Sport.CONTENT_ITEM_TYPE;
			break;
		
		case Sma.FRIEND_ITEM:
			content_type = Sma.Friend.CONTENT_TYPE;
			break;
		case Sma.FRIEND_ITEM_ID:
			content_type = Sma.Friend.CONTENT_ITEM_TYPE;
			break;
		case Sma.MESSAGE_ITEM:
			content_type = Sma.Message.CONTENT_TYPE;
			break;
		case Sma.MESSAGE_ITEM_ID:
			content_type = Sma.Message.CONTENT_ITEM_TYPE;
			break;
		case Sma.TRACK_ITEM:
			content_type = Sma.Track.CONTENT_TYPE;
			break;
		case Sma.TRACK_ITEM_ID:
			content_type = Sma.Track.CONTENT_ITEM_TYPE;
			break;
		case Sma.RATE_ITEM:
			content_type = Sma.Rate.CONTENT_TYPE;
			break;
		case Sma.RATE_ITEM_ID:
			content_type = Sma.Rate.CONTENT_ITEM_TYPE;
			break;
		case Sma.EXERCISE_ITEM:
			content_type = Sma.Exercise.CONTENT_TYPE;
			break;
		case Sma.EXERCISE_ITEM_ID:
			content_type = Sma.Exercise.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return content_type;
	}

	/**
	 * Adds one row to the table chosen from the URI and returns a URI for that row, after
	 * notifying observers of the same URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long connect_Id;
		String tableName = null;
		
		// The whole-table and numbered-row codes pick the same table, and the number in the path
		// is never read, so an insert through users/3 adds a new row exactly as one through users
		// does.
		if(uriMatcher.match(uri)==Sma.USER_ITEM | uriMatcher.match(uri)==Sma.USER_ITEM_ID)
		{
			tableName = Sma.Users.USER_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SWATCH_ITEM|uriMatcher.match(uri)==Sma.SWATCH_ITEM_ID){
			tableName = Sma.Swatch.SWATCH_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SPORT_ITEM|uriMatcher.match(uri)==Sma.SPORT_ITEM_ID){
			tableName = Sma.Sport.SPORT_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.AIM_ITEM|uriMatcher.match(uri)==Sma.AIM_ITEM_ID){
			tableName = Sma.Aim.AIM_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SLEEP_ITEM|uriMatcher.match(uri)==Sma.SLEEP_ITEM_ID){
			tableName = Sma.Sleep.SLEEP_TABLE_NAME;
			
		}else if(uriMatcher.match(uri)==Sma.CLOCK_ITEM|uriMatcher.match(uri)==Sma.CLOCK_ITEM_ID){
			tableName = Sma.Clock.CLOCK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.TRACK_ITEM|uriMatcher.match(uri)==Sma.TRACK_ITEM_ID){
			tableName = Sma.Track.TRACK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.RATE_ITEM|uriMatcher.match(uri)==Sma.RATE_ITEM_ID){
			tableName = Sma.Rate.RATE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.EXERCISE_ITEM|uriMatcher.match(uri)==Sma.EXERCISE_ITEM_ID){
			tableName = Sma.Exercise.EXERCIXE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.FRIEND_ITEM|uriMatcher.match(uri)==Sma.FRIEND_ITEM_ID){
			tableName = Sma.Friend.FRIEND_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.MESSAGE_ITEM|uriMatcher.match(uri)==Sma.MESSAGE_ITEM_ID){
			tableName = Sma.Message.MSG_TABLE_NAME;
		}
		// getWritableDatabase opens or creates the database on first use and throws if it cannot.
		SQLiteDatabase wdb = dbHelper.getWritableDatabase();

		// SQLiteDatabase.insert returns the new rowid, or -1 if SQLite rejects the row, for
		// example when a not-null column is left out or a key set by the caller repeats. With a
		// null column hack, an empty ContentValues also fails.
		connect_Id=wdb.insert(tableName, null, values);
		// A rowid of 12 on a users URI gives users/12. withAppendedId adds a segment to the URI as
		// passed, so inserting through users/3 yields users/3/12. Tables whose key is not the
		// rowid still get the rowid here.
		if (connect_Id > 0) {
			Uri insertedUserUri=ContentUris.withAppendedId(uri, connect_Id);
			getContext().getContentResolver().notifyChange(insertedUserUri, null);
			return insertedUserUri;
		} else {
			// android.database.SQLException is unchecked, so callers are not forced to catch it.
			throw new SQLException("Failed to insert row into" + uri);
		}

	}

	/**
	 * Only fetches the helper and opens no database here. The file is first opened by the first
	 * insert, delete, update or query, and returning true reports that the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = DataBaseHelper.getDataHelperInstance(getContext());
		return true;
	}

	/**
	 * Deletes the rows matched by where and selectionArgs from the chosen table and returns how
	 * many were removed. As in insert, a row number in the URI is not applied, and a null where
	 * removes every row.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count=0;
		String tableName = null;
		if(uriMatcher.match(uri)==Sma.USER_ITEM | uriMatcher.match(uri)==Sma.USER_ITEM_ID)
		{
			tableName = Sma.Users.USER_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SWATCH_ITEM|uriMatcher.match(uri)==Sma.SWATCH_ITEM_ID){
			tableName = Sma.Swatch.SWATCH_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SPORT_ITEM|uriMatcher.match(uri)==Sma.SPORT_ITEM_ID){
			tableName = Sma.Sport.SPORT_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.AIM_ITEM|uriMatcher.match(uri)==Sma.AIM_ITEM_ID){
			tableName = Sma.Aim.AIM_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SLEEP_ITEM|uriMatcher.match(uri)==Sma.SLEEP_ITEM_ID){
			tableName = Sma.Sleep.SLEEP_TABLE_NAME;
			
		}else if(uriMatcher.match(uri)==Sma.CLOCK_ITEM|uriMatcher.match(uri)==Sma.CLOCK_ITEM_ID){
			tableName = Sma.Clock.CLOCK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.TRACK_ITEM|uriMatcher.match(uri)==Sma.TRACK_ITEM_ID){
			tableName = Sma.Track.TRACK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.RATE_ITEM|uriMatcher.match(uri)==Sma.RATE_ITEM_ID){
			tableName = Sma.Rate.RATE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.EXERCISE_ITEM|uriMatcher.match(uri)==Sma.EXERCISE_ITEM_ID){
			tableName = Sma.Exercise.EXERCIXE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.FRIEND_ITEM|uriMatcher.match(uri)==Sma.FRIEND_ITEM_ID){
			tableName = Sma.Friend.FRIEND_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.MESSAGE_ITEM|uriMatcher.match(uri)==Sma.MESSAGE_ITEM_ID){
			tableName = Sma.Message.MSG_TABLE_NAME;
		}
		SQLiteDatabase wdb = dbHelper.getWritableDatabase();
       
		count = wdb.delete(tableName, where, selectionArgs);
		// deleting sport rows does not notify observers
		 if(!tableName.equals(Sma.Sport.SPORT_TABLE_NAME)){
        	 // Observers of the URI as passed are notified, even when count is 0.
        	 getContext().getContentResolver().notifyChange(uri,null);
         }
		return count;
		
	}

	/**
	 * Applies values to the rows matched by selection in the chosen table and returns the number
	 * of rows changed. A null selection updates every row, and the row number in the URI is
	 * ignored.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selecionArgs) {
		int count = 0;
		String tableName = null;
		if (uriMatcher.match(uri) == Sma.USER_ITEM|uriMatcher.match(uri) == Sma.USER_ITEM_ID)
		{
			tableName = Sma.Users.USER_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SWATCH_ITEM|uriMatcher.match(uri)==Sma.SWATCH_ITEM_ID){
			tableName = Sma.Swatch.SWATCH_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SPORT_ITEM|uriMatcher.match(uri)==Sma.SPORT_ITEM_ID){
			tableName = Sma.Sport.SPORT_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.AIM_ITEM|uriMatcher.match(uri)==Sma.AIM_ITEM_ID){
			tableName = Sma.Aim.AIM_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.SLEEP_ITEM|uriMatcher.match(uri)==Sma.SLEEP_ITEM_ID){
			tableName = Sma.Sleep.SLEEP_TABLE_NAME;
			
		}else if(uriMatcher.match(uri)==Sma.CLOCK_ITEM|uriMatcher.match(uri)==Sma.CLOCK_ITEM_ID){
			tableName = Sma.Clock.CLOCK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.TRACK_ITEM|uriMatcher.match(uri)==Sma.TRACK_ITEM_ID){
			tableName = Sma.Track.TRACK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.RATE_ITEM|uriMatcher.match(uri)==Sma.RATE_ITEM_ID){
			tableName = Sma.Rate.RATE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.EXERCISE_ITEM|uriMatcher.match(uri)==Sma.EXERCISE_ITEM_ID){
			tableName = Sma.Exercise.EXERCIXE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.FRIEND_ITEM|uriMatcher.match(uri)==Sma.FRIEND_ITEM_ID){
			tableName = Sma.Friend.FRIEND_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.MESSAGE_ITEM|uriMatcher.match(uri)==Sma.MESSAGE_ITEM_ID){
			tableName = Sma.Message.MSG_TABLE_NAME;
		}

		SQLiteDatabase wdb = dbHelper.getWritableDatabase();
        count = wdb.update(tableName, values, selection, selecionArgs);
      
        // Notification goes out for every table, sport included, and even when no row changed.
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
	}

	/**
	 * Runs a plain select on the chosen table; the caller owns the returned cursor and must close
	 * it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// tables without a default order use the caller's order as given
		String orderBy = sortOrder;
		String tableName = null;
		if (uriMatcher.match(uri) == Sma.USER_ITEM | uriMatcher.match(uri) == Sma.USER_ITEM_ID) {
			// TextUtils.isEmpty treats null and an empty string alike, so either falls back to the
			// table's default order: users by _id ascending, swatch by update_time descending.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = Sma.Users.DEFAULT_ORDER;
			} else {
				orderBy = sortOrder;
			}
			tableName = Sma.Users.USER_TABLE_NAME;

		} else if(uriMatcher.match(uri)==Sma.SWATCH_ITEM|uriMatcher.match(uri)==Sma.SWATCH_ITEM_ID){
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = Sma.Swatch.DEFAULT_ORDER;
			} else {
				orderBy = sortOrder;
			}
			tableName = Sma.Swatch.SWATCH_TABLE_NAME;

		}else if(uriMatcher.match(uri)==Sma.SPORT_ITEM|uriMatcher.match(uri)==Sma.SPORT_ITEM_ID){
			tableName = Sma.Sport.SPORT_TABLE_NAME;

		}else if(uriMatcher.match(uri)==Sma.AIM_ITEM|uriMatcher.match(uri)==Sma.AIM_ITEM_ID){
			tableName = Sma.Aim.AIM_TABLE_NAME;

		}else if(uriMatcher.match(uri)==Sma.SLEEP_ITEM|uriMatcher.match(uri)==Sma.SLEEP_ITEM_ID){
			tableName = Sma.Sleep.SLEEP_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.CLOCK_ITEM|uriMatcher.match(uri)==Sma.CLOCK_ITEM_ID){
			tableName = Sma.Clock.CLOCK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.TRACK_ITEM|uriMatcher.match(uri)==Sma.TRACK_ITEM_ID){
			tableName = Sma.Track.TRACK_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.RATE_ITEM|uriMatcher.match(uri)==Sma.RATE_ITEM_ID){
			tableName = Sma.Rate.RATE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.EXERCISE_ITEM|uriMatcher.match(uri)==Sma.EXERCISE_ITEM_ID){
			tableName = Sma.Exercise.EXERCIXE_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.FRIEND_ITEM|uriMatcher.match(uri)==Sma.FRIEND_ITEM_ID){
			tableName = Sma.Friend.FRIEND_TABLE_NAME;
		}else if(uriMatcher.match(uri)==Sma.MESSAGE_ITEM|uriMatcher.match(uri)==Sma.MESSAGE_ITEM_ID){
			tableName = Sma.Message.MSG_TABLE_NAME;
		}
		SQLiteDatabase wdb = dbHelper.getWritableDatabase();
		// groupBy and having are null. When a table has no default and the caller gives no
		// sortOrder, orderBy stays null and SQLite returns rows in no guaranteed order.
		return wdb.query(tableName, projection, selection, selectionArgs, null, null, orderBy);

	}
}
