/*
 * Declares the schema and content addresses for a local SQLite store of health-tracker data. Each
 * of the eleven nested classes holds one table's column names, its table name, a content URI made
 * of the shared authority and that table name, a create-table statement, and the two MIME types a
 * provider reports for it. The integer codes at the top pair every table with two URI shapes, the
 * whole table and one numbered row. SmaContentProvider registers these codes with its UriMatcher
 * and switches on them to pick a table and a type. All members are constants, built once when the
 * class loads.
 */
package com.belmetro.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Sma {
	/**
	 * Has no fields of its own; callers use the static constants and nested classes without
	 * creating an instance.
	 */
	public Sma() {
	}

	/**
	 * Match codes for the UriMatcher. Each table takes a multiple of 16 for its whole-table path
	 * and that value plus one for a path ending in a row number, so users gives 16 and users/5
	 * gives 17. The values must stay distinct, because getType uses them as switch labels and each
	 * path maps to exactly one code.
	 */
	public static final int USER_ITEM = 16;
	public static final int USER_ITEM_ID = 17;

	public static final int SWATCH_ITEM = 32;
	public static final int SWATCH_ITEM_ID = 33;

	public static final int SPORT_ITEM = 48;
	public static final int SPORT_ITEM_ID = 49;

	public static final int SLEEP_ITEM = 64;
	public static final int SLEEP_ITEM_ID = 65;

	public static final int MESSAGE_ITEM = 80;
	public static final int MESSAGE_ITEM_ID = 81;

	public static final int FRIEND_ITEM = 96;
	public static final int FRIEND_ITEM_ID = 97;

	public static final int AIM_ITEM = 112;
	public static final int AIM_ITEM_ID = 113;

	public static final int CLOCK_ITEM = 128;
	public static final int CLOCK_ITEM_ID = 129;

	public static final int TRACK_ITEM = 144;
	public static final int TRACK_ITEM_ID = 145;

	public static final int RATE_ITEM = 160;
	public static final int RATE_ITEM_ID = 161;
	
	/**
	 * Exercise continues the pattern at 176 and 177. A new table would take the next multiple of
	 * 16 and its successor, and needs entries in the matcher, in getType and in each table-name
	 * chain of the provider.
	 */
	public static final int EXERCISE_ITEM = 176;
	public static final int EXERCISE_ITEM_ID = 177;

	// provider
	public static final String AUTHORITY = "com.belmetro.healthtracker";
	// db
	public static final String DATABASE_NAME = "sma.db";
	public static final int DATABASE_VERSION = 2;

	/**
	 * Watch records keyed by an autoincrement _id, which is the SQLite rowid; device_mac is the
	 * only column that must be set, and the rest may be null.
	 */
	public static final class Swatch implements BaseColumns {
		public static final String ID = "_id";
		public static final String DeviceMac = "device_mac";
		public static final String DeviceName = "deviceName";	
		public static final String Verison = "verison";
		public static final String UpdateTime = "update_time";
		
		//tb name
		public static final String SWATCH_TABLE_NAME = "swatch";
		//uri
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SWATCH_TABLE_NAME);
		// sql
		public static final String createSWatchTBSQL = "create table "
			+ SWATCH_TABLE_NAME + "(" + ID +" INTEGER primary key autoincrement,"
			+DeviceMac+" text not null,"
			+DeviceName+" text,"
			+Verison+" text,"
			+UpdateTime+" text"+")";
		
	
		
		/**
		 * getType returns this dir form for the whole-table code and the item form below for the
		 * numbered-row code, for example vnd.android.cursor.item/swatch for swatch/4; every table
		 * class follows the same pair.
		 */
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+SWATCH_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+SWATCH_TABLE_NAME;
		/**
		 * Used by query when the caller gives no sort order. update_time is a text column, so rows
		 * sort by string comparison and come out newest first only if every stored time has the
		 * same fixed-width layout, such as yyyy-MM-dd HH:mm:ss.
		 */
		public static final String DEFAULT_ORDER=UpdateTime+" desc";
	}
	/**
	 * Clock rows have no _id column. Their key is clock_id, declared INTEGER PRIMARY KEY and so
	 * the rowid itself, which means the id the provider appends after an insert equals clock_id.
	 */
	public static final class Clock implements BaseColumns {
		public static final String CLOCK_ID = "clock_id";
		public static final String ClockName = "name";
		public static final String ClockOpen = "clockOpen";
		public static final String CTime = "clock_time";
		public static final String REPEAT = "repeat";
		public static final String MacAddress = "mac_Address";
		public static final String User_Account = "user_account";
		public static final String Sync = "sync";
		public static final String YEAR = "year";
		public static final String MONTH = "month";
		public static final String DAY = "day";
		/**
		 * One column per weekday, each an INTEGER that SQLite fills with 0 when an insert leaves
		 * it out, as it also does for repeat and clockOpen.
		 */
		public static final String MONDAY = "mon_day";
		public static final String TUESDAY = "tues_day";
		public static final String WESDAY = "wes_day";
		public static final String THURDAY = "thur_day";
		public static final String FRIDDAY = "frid_day";
		public static final String STADAY = "sta_day";
		public static final String SUNDAY = "sun_day";
		public static final String CLOCK_TABLE_NAME = "clock_tb";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + CLOCK_TABLE_NAME);
		
		/**
		 * Only sync, repeat, clockOpen and the seven weekday columns have defaults; user_account,
		 * clock_time, name, year, month, day and mac_Address have none and stay null unless the
		 * insert supplies them.
		 */
		public static final String createCLOCKTBSQL = "create table "
				+ CLOCK_TABLE_NAME + "(" + CLOCK_ID+" INTEGER PRIMARY KEY ASC AUTOINCREMENT,"+User_Account+" TEXT,"+CTime+" REAL,"
				 + ClockName +" REAL ," + YEAR + " REAL," + MONTH + " REAL,"+ DAY +" REAL,"+ MacAddress +" REAL,"
				 + Sync+" INTEGER DEFAULT(0),"
				 + REPEAT + " INTEGER DEFAULT ( 0 )," + ClockOpen+" INTEGER DEFAULT ( 0 ),"+MONDAY+" INTEGER DEFAULT ( 0 ),"
				 + TUESDAY +" INTEGER DEFAULT ( 0 )," + WESDAY +" INTEGER DEFAULT ( 0 ),"+ THURDAY +" INTEGER DEFAULT ( 0 ),"+ FRIDDAY
				 + " INTEGER DEFAULT ( 0 )," + STADAY + " INTEGER DEFAULT ( 0 )," + SUNDAY
				 + " INTEGER DEFAULT ( 0 ))";
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+CLOCK_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+CLOCK_TABLE_NAME;
	}

	/**
	 * Distance, calories and sleep_long are REAL and steps is INTEGER, each stored as 0 when an
	 * insert omits it; the account column has no default and may be null.
	 */
	public static final class Aim implements BaseColumns {
		public static final String ID = "_id";
		public static final String User_Account = "userAccount";
		public static final String Distance = "distance";
		public static final String Calories = "calories";
		public static final String Steps = "steps";
		public static final String Sleeplong = "sleep_long";
		public static final String AIM_TABLE_NAME = "aim_tb";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + AIM_TABLE_NAME);
		public static final String createAIMTBSQL = "create table "
				+ AIM_TABLE_NAME + "(" + ID +" INTEGER PRIMARY KEY ASC AUTOINCREMENT,"+User_Account+" TEXT,"+Distance+" REAL    DEFAULT ( 0 ),"
				 + Calories +" REAL    DEFAULT ( 0 )," + Steps + " INTEGER DEFAULT ( 0 )," + Sleeplong
				 + " REAL    DEFAULT ( 0 ))";
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+AIM_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+AIM_TABLE_NAME;
	}

	/**
	 * Every column except _id is declared not null, and only msgType and isuccess default to 0. An
	 * insert that leaves out content, sender, receiver or send_time is refused by SQLite, and the
	 * provider's insert then throws SQLException.
	 */
	public static final class Message implements BaseColumns {
		public static final String ID = "_id";
		public static final String Content = "contentString";
		public static final String Type = "msgType";
		public static final String Send_time="send_time";
		public static final String Sender="sender";
		public static final String Receiver="receiver";
		public static final String Isuccess="isuccess";
		public static final String MSG_TABLE_NAME = "message";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + MSG_TABLE_NAME);
		public static final String createMsgTBSQL = "create table "
				+ MSG_TABLE_NAME
				+ "("
				+ ID +" INTEGER primary key autoincrement,"
				+ Content +" text not null,"
				+ Type	+ " int not null default 0,"
				+ Sender +" text not null,"
				+ Receiver +" text not null,"
				+ Send_time +" text not null,"
				+ Isuccess+ " int not null default 0"
				+" )";
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+MSG_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+MSG_TABLE_NAME;
	}
	/**
	 * Rows are keyed by friend_Id, an autoincrement rowid. user_account, friend_account and
	 * friendName are required, while isFriend is a nullable text column, so its values are stored
	 * as strings.
	 */
	public static final class Friend implements BaseColumns {
		public static final String Friend_Id = "friend_Id";
		public static final String Friend_Account = "friend_account";
		public static final String User_Account = "user_account";
		public static final String FriendName = "friendName";
		public static final String FRIEND_TABLE_NAME = "friends";
		public static final String isFriend = "isFriend";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + FRIEND_TABLE_NAME);
		public static final String createFriendTBSQL = "create table "
				+ FRIEND_TABLE_NAME
				+ "("
				+ Friend_Id +" INTEGER primary key autoincrement,"
				+ User_Account +" text not null,"
				+ Friend_Account +" text not null,"
				+ FriendName	+ " text not null,"
				+ isFriend  + " text"
				+")";
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+FRIEND_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+FRIEND_TABLE_NAME;
	}

	/**
	 * Rows keyed by the rowid _id, with user_account and client_id required and every other column
	 * optional.
	 */
	public static final class Users implements BaseColumns {
		public static final String ID = "_id";
		public static final String User_Account = "user_account";
		public static final String ClientID = "client_id";
		public static final String NICKNAME = "nickName";
		public static final String HIGHT = "hight";
		public static final String WEIGHT = "weight";
		/**
		 * Defaults for omitted values: sex is stored as -1, age as 0 and header_url as NULL.
		 */
		public static final String SEX = "sex";
		public static final String Aim_steps ="steps_Aim";
		public static final String Age = "age";
		public static final String Header_url = "header_url";
		public static final String Header_icon_url = "header_icon_url";
		public static final String Adrress = "Adrress";
		public static final String Device_type = "device_type";
		public static final String MacAddress = "mac_Address";
		public static final String USER_TABLE_NAME = "users";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + USER_TABLE_NAME);
		public static final String createUserTBSQL = "create table "
				+ USER_TABLE_NAME
				+ "("
				+ ID +" INTEGER primary key autoincrement,"
				+ User_Account + " text not null," 
				+ ClientID+" text not null," 
				+ NICKNAME+" text,"
				+ HIGHT+" REAL,"
				+ WEIGHT+" REAL,"
				+ SEX+" int default -1,"
				+ Age + " int default 0,"
				+ Header_url+" text default NULL,"
				+ Adrress+" text,"
				+ Device_type+" text,"
				+ Aim_steps+" int"  
				+")";
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+USER_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+USER_TABLE_NAME;
		/**
		 * Default query order for users is lowest _id first, which with autoincrement keys follows
		 * insertion order.
		 */
		public static final String DEFAULT_ORDER=ID+" asc";
	}

	/**
	 * track_id is declared long primary key, not INTEGER PRIMARY KEY, so it is not the rowid and
	 * holds whatever the insert supplies. A repeated track_id makes the insert fail, which the
	 * provider reports as SQLException. The id the provider appends to the returned URI is the
	 * hidden rowid, not track_id.
	 */
	public static final class Track implements BaseColumns {
		public static final String Track_ID="track_id";
		public static final String UserAccount="user_account";
		public static final String Longitude="track_long";// 经度
		public static final String Latitude="track_lat";// 维度
		public static final String Track_Date = "track_date";
		public static final String Track_Time = "track_time";
		public static final String LocationModel = "location_model";
		/**
		 * The same sync_status column name, defaulting to 0, is also used by the rate, exercise,
		 * sleep and sport tables.
		 */
		public static final String Sync = "sync_status";
		public static final String TRACK_TABLE_NAME = "track";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + TRACK_TABLE_NAME);
		/**
		 * SQLite maps the type name long to NUMERIC affinity, which stores whole numbers as
		 * integers, and double to REAL affinity, so latitude and longitude keep their fractional
		 * parts.
		 */
		public static final String createTrackTBSQL = "create table "
				+ TRACK_TABLE_NAME
				+ "("
				+ Track_ID + " long primary key ,"
				+ UserAccount +" text not null,"
				+ Track_Date +" text not null,"
				+ Track_Time	+ " long,"
				+ Latitude + " double," 
				+ Longitude+" double," 
				+ Sync+" int default 0,"
				+ LocationModel+ " int"
				+")";
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+TRACK_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+TRACK_TABLE_NAME;
	}
	
	/**
	 * Follows the track layout: rate_id is a key set by the insert rather than the rowid, and
	 * rate_status, sync_status and rate_value each default to 0.
	 */
	public static final class Rate implements BaseColumns {
		public static final String Rate_ID="rate_id";
		public static final String UserAccount="user_account";
		public static final String Rate_Date = "rate_date";
		public static final String Rate_Time = "rate_time";
		public static final String Rate_value ="rate_value";
		public static final String Rate_status = "rate_status";
		public static final String Sync = "sync_status";
		public static final String RATE_TABLE_NAME = "rate";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + RATE_TABLE_NAME);
		public static final String createRateTBSQL = "create table "
				+ RATE_TABLE_NAME
				+ "("
				+ Rate_ID + " long primary key ,"
				+ UserAccount +" text not null,"
				+ Rate_Date+" text not null,"
				+ Rate_Time	+ " long,"
				+ Rate_status+" int default 0,"
				+ Sync + " int default 0," 
				+Rate_value+" int default 0"
				+")";
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+RATE_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+RATE_TABLE_NAME;
	}
	/**
	 * Keyed by exercise_ID, again a long primary key separate from the rowid. start_time and
	 * end_time are long, while distance, speed, pacer and calorie are REAL and may be null.
	 */
	public static final class Exercise implements BaseColumns {
		public static final String Exercise_ID="exercise_ID";
		public static final String UserAccount="user_account";
		public static final String Exercise_Date = "exercise_date";
		public static final String Start_Time = "start_time";
		public static final String End_Time="end_time";
		public static final String Distance = "distance";
		public static final String Speed = "speed";
		public static final String Pacer ="pacer";//配速
		public static final String Calorie = "calorie";
		public static final String Sync = "sync_status";
		public static final String EXERCIXE_TABLE_NAME = "exercise";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + EXERCIXE_TABLE_NAME);
		 public static final String createExerciseTBSQL = "create table "+ EXERCIXE_TABLE_NAME
				+ "("
				+ Exercise_ID + " long primary key ,"
				+ UserAccount +" text not null,"
				+ Exercise_Date +" text not null,"
				+ Start_Time + " long," 
				+ End_Time+" long," 
				+ Distance+" REAL,"
				+ Speed+  " REAL," 
				+ Pacer+  " REAL," 
				+ Calorie+" REAL," 
				+ Sync+" int default 0"
				+")"
				 ;
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+EXERCIXE_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+EXERCIXE_TABLE_NAME;
	}
	/**
	 * sleep_id is a long primary key separate from the rowid. Every other column except
	 * sync_status and insert_time is not null and has no default, so an insert must supply each of
	 * them.
	 */
	public static final class Sleep implements BaseColumns{
		public static final String Sleep_id ="sleep_id";
		public static final String Sleep_date ="sleep_date";
		public static final String Action_time ="action_time";
		public static final String Sleep_model="time_type";
		public static final String sleep_type="sleep_type";
		public static final String Insert_time = "insert_time";
		public static final String MacAddress="mac_Address";
		public static final String Sync="sync_status";
		public static final String User_account="user_account";
		public static final String SLEEP_TABLE_NAME="sleep";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SLEEP_TABLE_NAME);
		/**
		 * When an insert leaves insert_time out, SQLite fills it from datetime('now','localtime'),
		 * which is text in the form YYYY-MM-DD HH:MM:SS in the device's local time.
		 */
		public static final String createSleepTBSQL="create table "+ SLEEP_TABLE_NAME
				+"("
				+ Sleep_id+" long  primary key,"
				+ Sleep_date +" text not null,"
				+ Sync+ " int default 0,"
				+ Action_time+" int not null,"
				+ sleep_type + " int not null,"
				+ Sleep_model + " int not null,"
				+ Insert_time+" DATETIME not null  DEFAULT (datetime('now','localtime')),"
				+ MacAddress+" text not null,"
				+ User_account+" text not null"
				+" )"
				;
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+SLEEP_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+SLEEP_TABLE_NAME;
	}
	/**
	 * sport_id is a long primary key set by the insert rather than the rowid. user_account,
	 * mac_Address, count_date and offset are required, and the type name float gives distance and
	 * calorie REAL affinity.
	 */
	public static final class Sport implements BaseColumns{
		public static final String Sport_ID ="sport_id";
		public static final String UserAccount="user_account";
		public static final String MacAddress="mac_Address";
		public static final String CountDate = "count_date";
		public static final String Distance = "distance";
		public static final String OffSet ="offset";
		public static final String Calorie = "calorie";
		public static final String Steps = "steps";
		public static final String Sync = "sync_status";
		public static final String SPORT_TABLE_NAME = "sport";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/" + SPORT_TABLE_NAME);
		 public static final String createSportTBSQL = "create table "+ SPORT_TABLE_NAME
				+ "("
				+ Sport_ID +" long primary key,"
				+ UserAccount+" text not null,"
				+ MacAddress+" text not null,"
				+ CountDate +" text not null,"
				+ Distance + " float," 
				+ OffSet +" int not null," 
				+ Calorie +" float,"
				+ Steps + " int,"
				+ Sync+" int default 0"
				+")"
				 ;
		
		public static final String CONTENT_TYPE="vnd.android.cursor.dir/"+SPORT_TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/"+SPORT_TABLE_NAME;
	}
}
