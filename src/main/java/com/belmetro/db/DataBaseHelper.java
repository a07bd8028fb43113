package com.belmetro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one helper of sma.db shared by the provider and DaoUnitTest. It creates every table of Sma.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static DataBaseHelper instance;
	private final Context appContext;

	private DataBaseHelper(Context appContext) {
		super(appContext, Sma.DATABASE_NAME, null, Sma.DATABASE_VERSION);
		this.appContext = appContext;
	}

	/**
	 * One helper per application; a new application (as each test under Robolectric gets) gets a
	 * new one.
	 */
	public static synchronized DataBaseHelper getDataHelperInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new DataBaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Sma.Swatch.createSWatchTBSQL);
		db.execSQL(Sma.Clock.createCLOCKTBSQL);
		db.execSQL(Sma.Aim.createAIMTBSQL);
		db.execSQL(Sma.Message.createMsgTBSQL);
		db.execSQL(Sma.Friend.createFriendTBSQL);
		db.execSQL(Sma.Users.createUserTBSQL);
		db.execSQL(Sma.Track.createTrackTBSQL);
		db.execSQL(Sma.Rate.createRateTBSQL);
		db.execSQL(Sma.Exercise.createExerciseTBSQL);
		db.execSQL(Sma.Sleep.createSleepTBSQL);
		db.execSQL(Sma.Sport.createSportTBSQL);
	}

	/**
	 * An older schema is dropped and created anew.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String[] tables = { Sma.Swatch.SWATCH_TABLE_NAME, Sma.Clock.CLOCK_TABLE_NAME,
				Sma.Aim.AIM_TABLE_NAME, Sma.Message.MSG_TABLE_NAME, Sma.Friend.FRIEND_TABLE_NAME,
				Sma.Users.USER_TABLE_NAME, Sma.Track.TRACK_TABLE_NAME, Sma.Rate.RATE_TABLE_NAME,
				Sma.Exercise.EXERCIXE_TABLE_NAME, Sma.Sleep.SLEEP_TABLE_NAME,
				Sma.Sport.SPORT_TABLE_NAME };
		for (String table : tables) {
			db.execSQL("drop table if exists " + table);
		}
		onCreate(db);
	}
}
