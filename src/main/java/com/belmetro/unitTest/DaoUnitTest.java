/*
 * Exercises the health tracker's storage through its content provider, through SmaDao and through
 * DataBaseHelper. Each method uses fixed sample rows and logs what it reads back, covering users,
 * sport, sleep, track, rate and clock data. Under this JUnit 3 style base class, only the methods
 * whose names start with "test" run automatically. The others, such as the insert and query
 * helpers, run only when called. testDelete1 empties the users table, so running it removes rows
 * that insertUser added.
 */
package com.belmetro.unitTest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.test.AndroidTestCase;
import android.util.Log;

import com.belmetro.db.DataBaseHelper;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.db.entity.SleepEntity;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.TrackEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.entity.ClockEntity;

import java.util.ArrayList;

/**
 * mContext and getContext() come from AndroidTestCase and are set by the test runner before any
 * method runs.
 */
public class DaoUnitTest extends AndroidTestCase {
	/*
	 * 插入一条用户数据
	 */
	public void insertUser(){
		// The inserted account "xy" is the same one that testDelete2 deletes.
		ContentResolver resolver = this.getContext().getContentResolver();
	     ContentValues cv = new ContentValues();
	     cv.put("user_account", "xy");
	     cv.put("weight", 65);
	     cv.put("sex", 1);
	     cv.put("client_id", "345sd0934roikeEx");
	    resolver.insert(Sma.Users.CONTENT_URI, cv);
	}
	
	public void addSport(){
		// Unlike insertUser, this goes through SmaDao rather than calling the resolver directly.
		SmaDao dao = new SmaDao(this.mContext);
		SportEntity bean = new SportEntity();
		bean.setUserAccount("ljh");
		bean.setCountDate("2015-04-28");
		bean.setCalorie(345f);
		bean.setSportTime(13);
		bean.setDistance(234f);
		dao.addSportData(bean,"ljh");
	}
	
	public void addSleep(){
		SmaDao dao = new SmaDao(this.mContext);
		SleepEntity bean = new SleepEntity();
		bean.setActionTime("1352");
		// Only the action time is set, so every other field of the sleep entry keeps its default
		// value.
		dao.addSleepData("ljh",bean);
	}
	
    /*
     * 删除所有用户的所有信息
     */
	public void testDelete1(){
		ContentResolver resolver = this.getContext().getContentResolver();
		// A null selection matches every row, so this deletes all users; the logged count is the
		// number of rows removed.
		int rowAffect = resolver.delete(Sma.Users.CONTENT_URI, null, null);
		Log.i("rowAffect", String.valueOf(rowAffect));
	}
	/*
	 * 删除指定条件的用户
	 */
	public void testDelete2(){
		ContentResolver resolver = this.getContext().getContentResolver();
		// The URI addresses row 1, and the selection further limits the delete to account "xy", so
		// 0 rows are affected when either does not match.
		int rowAffect = resolver.delete(Uri.parse("content://com.belmetro.healthtracker/users/1"), "user_account = ?", new String[]{"xy"});
		Log.i("rowAffect", String.valueOf(rowAffect));
	}
	
	public void testUpdate(){
		SmaDao dao = new SmaDao(this.mContext);
		UserEntity user = new UserEntity();	
		user.setAccount("ljh");
		user.setClient_id("490ljiyDR934gjqweujim812");
		user.setNickName("过高考");	
		String hight_v = "173";
		// The null and empty checks keep Integer.parseInt from failing on missing input; with the
		// literal "173", height becomes 173.
		if(hight_v!=null&&!"".equals(hight_v)) 
			user.setHight(Integer.parseInt(hight_v));
		
		String weight_v = "67";
		if(weight_v!=null&&!"".equals(weight_v)) 
			user.setWeight(Float.parseFloat(weight_v));
		
		user.setSex(1);
		String age = "23";
		if(age!=null&&!"".equals(age)) 
			user.setAge(Integer.parseInt(age));
		
		user.setAddress("");
		user.setHeader_url("");		
		dao.modifyUserInfo("Welcome", user, 0);
	}
	
	public void testQuery(){
		DataBaseHelper dbHelper = DataBaseHelper.getDataHelperInstance(this.mContext);
		// This query runs directly on the helper's database and bypasses the provider. It orders
		// by sleep_date and then by action_time, both ascending, since ascending is also SQL's
		// default.
		Cursor cursor = dbHelper.getWritableDatabase().query("sleep", null, null, null, null, null, "sleep_date"+","+"action_time"+" asc ", null);
		Log.e("ljh","-------cursor num "+cursor.getCount());
		if(cursor!=null&&cursor.getCount()>0){
			// Moving to -1 places the cursor before the first row, so the first moveToNext lands
			// on row 0 and the loop visits every row.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()){
			
				// getColumnIndex returns -1 for a missing column, so these names must match the
				// sleep table's columns.
				String User_Account = cursor.getString(cursor.getColumnIndex("user_account"));
				String date = cursor.getString(cursor.getColumnIndex("sleep_date"));      //通过cursor.getXXX(cursor.getColumnIndex(列名))来获得对应字段名的值
				String type = cursor.getString(cursor.getColumnIndex("sleep_type"));         
				String model = cursor.getString(cursor.getColumnIndex("time_type"));
				String time = cursor.getString(cursor.getColumnIndex("action_time"));
				long sleep_id = cursor.getLong(cursor.getColumnIndex("sleep_id"));
				 Log.i("smatest",  
						  "User_Account:"+User_Account+ "/sleepData: "+date+ "/type: "  
						 +type + "/model: "+model+"/action_time : "+time+"/sleep_id : "+sleep_id );
						
			}
		}
		cursor.close();
	}
	
	
	/**
	 * Every row of the sport table is copied into a SportEntity; no selection is applied.
	 */
	public ArrayList<SportEntity> getTodaySportListData(){	
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Sport.CONTENT_URI, null,
				null, null, null);
		ArrayList<SportEntity> splist  = new ArrayList<SportEntity>();
		Log.e("ljh","-------cursor num "+cursor.getCount());
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				SportEntity bean = new SportEntity();
				bean.setCalorie(cursor.getFloat(cursor.getColumnIndex("calorie")));
				bean.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
				bean.setOffSet(cursor.getInt(cursor.getColumnIndex("offset")));
				bean.setUserAccount(cursor.getString(cursor.getColumnIndex("user_account")));
				// The sport type is always set to 0, whatever is stored in the row.
				bean.setSprot_type(0);
				String dateString = cursor.getString(cursor.getColumnIndex("count_date"));
				bean.setCountDate(dateString);
				bean.setDistance(cursor.getFloat(cursor.getColumnIndex("distance")));
				
				splist.add(bean);
				Log.e("ljh",  
						 "countDate: "+dateString+ "/offset : "+cursor.getInt(cursor.getColumnIndex("offset")) + "/steps : "+cursor.getInt(cursor.getColumnIndex("steps"))
						 +"/ User_Account；"+cursor.getString(cursor.getColumnIndex("user_account"))+
						 "/ Sport_ID；"+cursor.getLong(cursor.getColumnIndex("sport_id"))
						);							
			}
		}
		cursor.close();
		
		// When the query returns no rows, the list is empty rather than null.
		return splist;
	}
	
	public void getSleep(){
		SmaDao dao = new SmaDao(this.mContext);
		SleepEntity night = dao.getOneDaySleepData("2015-05-20", "", 0);
		// A null result means no sleep data was found for that date, and nothing is logged.
		if(night!=null){
			long fall_time = night.getFallsleep_time(); 			
			Log.i("ljh", "fall sleep time : "+fall_time);
		}
	}
	
	/*
	 * 查询并使用全部的用户
	 */
	public void getAllUser(){
		ContentResolver resolver = this.getContext().getContentResolver();
		Cursor cursor = resolver.query(Sma.Users.CONTENT_URI, null, null, null, null);
		if((cursor!=null)&&(cursor.getCount()>0)){
		    // The count check guarantees a first row exists, so moveToFirst succeeds and the
		    // do-while body runs at least once.
		    cursor.moveToFirst();
		    do {
		    	Log.i("ljh", "nickName : "+cursor.getString(cursor.getColumnIndex("nickName")));
		    	Log.i("ljh", "User_Account : "+cursor.getString(cursor.getColumnIndex("user_account")));
		    } while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public void getAllClock(){
		SmaDao sma = new SmaDao(this.mContext);
		// The list is fetched for account "13000000000", the same account used by the rate and
		// track samples below.
		ArrayList<ClockEntity> clist = sma.queryClockList("13000000000");
		if(clist!=null){
			Log.i("ljh","clock list size : "+clist.size());
		}
	}
	
	public void getAllSleepData(){
		
		ContentResolver resolver = this.getContext().getContentResolver();
		// Every sleep row is logged column by column; sleep_type, time_type and action_time are
		// read as integers here, but as strings in testQuery.
		Cursor cursor = resolver.query(Sma.Sleep.CONTENT_URI, null, null, null, null);
		if((cursor!=null)&&(cursor.getCount()>0)){
		    cursor.moveToFirst();
		    do {		  
		    	Log.i("ljh", "User_Account : "+cursor.getString(cursor.getColumnIndex("user_account")));
		    	Log.i("ljh", "sleepDate : "+cursor.getString(cursor.getColumnIndex("sleep_date")));
		    	Log.i("ljh", "sleep_type : "+cursor.getInt(cursor.getColumnIndex("sleep_type")));
		    	Log.i("ljh", "Sleep_model : "+cursor.getInt(cursor.getColumnIndex("time_type")));
		    	Log.i("ljh", "action_time : "+cursor.getInt(cursor.getColumnIndex("action_time")));
		    	Log.i("ljh", "insert_time : "+cursor.getString(cursor.getColumnIndex("insert_time")));
			} while (cursor.moveToNext());
		}
	}
	
	public void addTrack(){
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "wsh");
		values.put("track_id", 20151020162222L);
		// ContentValues stores these as Double, so latitude and longitude keep their full decimal
		// precision.
		values.put("track_lat", 22.22222);
		values.put("track_long",116.326598);
		values.put("location_model", 0);
		contentResolver.insert(Sma.Track.CONTENT_URI, values);
	}
	
	public void queryTrack(){
		 ContentResolver contentResolver = mContext.getContentResolver();
		 // Selection arguments are bound as strings, in order, to the two "?" placeholders.
		 Cursor cursor = contentResolver.query(Sma.Track.CONTENT_URI, null, "user_account= ? and "+
	   			"track_lat = ?" ,  new String[]{"wsh","201510201526"}, null);
		 if(cursor!=null&&cursor.getCount()>0){
			 // A freshly returned cursor starts before the first row, so moveToNext alone visits
			 // every row.
			 while(cursor.moveToNext()){
				 TrackEntity bean = new TrackEntity();
				 bean.setTrack_ID(cursor.getLong(cursor.getColumnIndex("track_id")));
				 bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("track_lat")));
				 bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("track_long")));
				 bean.setLocationModel(cursor.getInt(cursor.getColumnIndex("location_model")));
				 Log.i("wsh",bean.toString());
			 }
			
		 }
	}

	public void deleteTrack(){
		ContentResolver contentResolver = mContext.getContentResolver();
		
		// Both bounds are strict, so rows whose track_id equals either bound are kept.
		contentResolver.delete(Sma.Track.CONTENT_URI , "track_id> ? and track_id < ?" , new String[]{String.valueOf(20151020153330L),String.valueOf(20151020160101L)});
		
	}
	
	public void addRate(){
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "13000000000");
		values.put("rate_id", 20151208161616L);
		values.put("rate_date", "2015-12-08");
		values.put("rate_time",20151208161616L );
		values.put("rate_status", 1);
		values.put("rate_value", 77);
		// sync_status 0 is stored with the row, alongside the status and value columns.
		values.put("sync_status", 0);
		
		contentResolver.insert(Sma.Rate.CONTENT_URI, values);
	}
	
	public void getOneDayRateLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		// This returns all rate rows for one account on one date, in the provider's default order.
		Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null, "user_account= ? and "+
   			"rate_date = ? " ,  new String[]{"13000000000","2015-12-13"}, null);
		if (cursor != null && cursor.getCount() > 0){
			 while(cursor.moveToNext()){
				 RateEntity bean = new RateEntity();
				 bean.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
				 bean.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
				 bean.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
				 bean.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
				 bean.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
				 
				 Log.i("test",bean.toString());
			 }
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	public void getExerciseRateLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Rate.CONTENT_URI, null, "user_account= ? and "+
   			"rate_date = ? and " + "rate_status = ? and " + "rate_time > ? and "+"rate_time < ? " ,  new String[]{"13000000000","2015-12-08",String.valueOf(RateEntity.STATUS_EXERCISE),String.valueOf(20151208160634L),String.valueOf(20151208162034L)}, null);
		if (cursor != null && cursor.getCount() > 0){
			 while(cursor.moveToNext()){
				 RateEntity bean = new RateEntity();
				 bean.setRate_Id(cursor.getLong(cursor.getColumnIndex("rate_id")));
				 bean.setRate_date(cursor.getString(cursor.getColumnIndex("rate_date")));
				 bean.setRate_time(cursor.getLong(cursor.getColumnIndex("rate_time")));
				 bean.setRate_status(cursor.getInt(cursor.getColumnIndex("rate_status")));
				 bean.setRate_value(cursor.getInt(cursor.getColumnIndex("rate_value")));
				 Log.i("wsh",bean.toString());
			 }
		}
	}
	
	
	public void addTrackData(){
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_account", "13000000000");
		values.put("track_id", 20151208160854L);
		values.put("track_date", "2015-12-08");
		values.put("track_time","15:18:25" );
		values.put("track_lat", 23.568522);
		values.put("track_long", 44.212456);
		values.put("sync_status", 0);
		values.put("location_model", 1);
		contentResolver.insert(Sma.Track.CONTENT_URI, values);
	}
	
	public void getOneTrackLists(){
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sma.Track.CONTENT_URI, null, "user_account= ? and "+
   			"track_date = ? and " + "track_time BETWEEN ? AND ? " ,  new String[]{"13000000000","2015-12-08",String.valueOf(20151208152121L),String.valueOf(20151208152121L)}, null);
		if (cursor != null && cursor.getCount() > 0){
			 while(cursor.moveToNext()){
				 TrackEntity bean = new TrackEntity();
				 bean.setTrack_ID(cursor.getLong(cursor.getColumnIndex("track_id")));
				 bean.setTrack_date(cursor.getString(cursor.getColumnIndex("track_date")));
				 // track_time is read with getLong, while addTrackData stores it as the text
				 // "15:18:25".
				 bean.setTrack_time(cursor.getLong(cursor.getColumnIndex("track_time")));
				 bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("track_lat")));
				 bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("track_long")));
				 bean.setLocationModel(cursor.getInt(cursor.getColumnIndex("location_model")));
				 
			 }
		}
		
	}
   
	
}
