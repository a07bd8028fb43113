package com.belmetro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Holds the app's settings in the "sma" preferences, under the keys the other classes read
 * directly too, and the open activities.
 */
public class MyApplication extends Application {

	public static ArrayList<Activity> atyList = new ArrayList<Activity>();
	/** The running application, for classes made without a context (WXAddressManager). */
	public static MyApplication instance;
	/** True while the band is logged in over BLE. */
	public boolean isConnected = false;
	private SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("sma", Context.MODE_PRIVATE);
	}

	private void put(String key, Object value) {
		SharedPreferences.Editor e = sp.edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else {
			e.putString(key, (String) value);
		}
		e.commit();
	}

	public void clearAllSetting() {
		sp.edit().clear().commit();
	}

	// 账号
	public void editAccount(String account) { put("account", account); }
	public String getAccount() { return sp.getString("account", ""); }
	public void editAccountPwd(String pwd) { put("account_pwd", pwd); }
	public String getAccountPwd() { return sp.getString("account_pwd", ""); }
	public void editAliasID(long id) { put("alias_id", id); }
	public long getAliasID() { return sp.getLong("alias_id", 0); }
	public void editHasLogin(boolean login) { put("has_login", login); }
	public boolean getHasLogin() { return sp.getBoolean("has_login", false); }
	public void editFirstLogin(boolean first) { put("first_login", first); }
	public void editClientID(String id) { put("client_id", id); }
	public String getClientID() { return sp.getString("client_id", ""); }
	public String getFriendAccount() { return sp.getString("friend_Account", ""); }
	public void editHeaderIcon_url(String url) { put("header_url", url); }
	public String getHeaderIcon_url() { return sp.getString("header_url", ""); }
	public void editSelectCountryNum(String num) { put("country_num", num); }
	public String getSelectCountryNum() { return sp.getString("country_num", ""); }
	public void editCrashLogUrl(String url) { put("crash_log_url", url); }
	public String getCrashLogUrl() { return sp.getString("crash_log_url", ""); }
	public int getSyncDay() { return sp.getInt("sync_day", 0); }
	/** 0 metric, 1 imperial. */
	public void editUnit(int unit) { put("unit", unit); }
	public int getUnit() { return sp.getInt("unit", 0); }
	/** Position of the step-goal dial. */
	public void editProgress(int progress) { put("progress", progress); }
	public int getProgress() { return sp.getInt("progress", 20); }
	public void editCurActivity(String name) { put("cur_activity", name); }

	// 手环
	public void editWatchType(String type) { put("watch_type", type); }
	public String getWatchType() { return sp.getString("watch_type", ""); }
	public void editBonded(boolean bonded) { put("bonded", bonded); }
	public boolean getBonded() { return sp.getBoolean("bonded", false); }
	public void editBondedDeviceAddress(String address) { put("bonded_address", address); }
	public String getBondedDeviceAddress() { return sp.getString("bonded_address", ""); }
	public int getUserID() { return sp.getInt("user_id", 1); }
	public void editStartSign(boolean sign) { put("start_sign", sign); }
	public boolean getStartSign() { return sp.getBoolean("start_sign", false); }
	public void editFirmWareVersion(String version) { put("firmware_version", version); }
	public String getFirmWareVersion() { return sp.getString("firmware_version", ""); }
	public void editBleVersion(String version) { put("ble_version", version); }
	public void editFirmType(String type) { put("firm_type", type); }
	public String getFirmType() { return sp.getString("firm_type", ""); }
	public void editBatteryLevel(int level) { put("battery_level", level); }
	/** True while a firmware upgrade is running. */
	public void editQota(boolean ota) { put("qota", ota); }
	public boolean getQota() { return sp.getBoolean("qota", false); }
	public void editHasUploadMAC2WX(boolean uploaded) { put("upload_mac_wx", uploaded); }
	public boolean hasUploadMAC2WX() { return sp.getBoolean("upload_mac_wx", false); }
	public void editCurRateTime(int time) { put("cur_rate_time", time); }
	public int getCurRateTime() { return sp.getInt("cur_rate_time", -1); }
	public long getCurRateID() { return sp.getLong("cur_rate_id", 0); }
	public String getLatestHeartValue() { return sp.getString("latest_heart", ""); }

	// 提醒
	public void editMsgNotic(boolean open) { put("msg_notic", open); }
	public boolean getCallNotic() { return sp.getBoolean("call_notic", false); }
	public void editLost_notice(boolean open) { put("lost_notice", open); }
	public void editLongSitEnable(boolean open) { put("long_sit", open); }

	// 手环设置
	public void editDisturb(boolean open) { put("disturb", open); }
	public boolean getDisturb() { return sp.getBoolean("disturb", false); }
	public void editLightHandSet(boolean open) { put("light_hand", open); }
	public boolean getLightHandSet() { return sp.getBoolean("light_hand", true); }
	public void editSleepDetection(boolean open) { put("sleep_detection", open); }
	public boolean getSleepDetection() { return sp.getBoolean("sleep_detection", false); }
	public void editBackLigth(int id) { put("back_light", id); }
	public int getBackLigth() { return sp.getInt("back_light", 0); }
	public void editShakeTime(int id) { put("shake_time", id); }
	public int getShakeTime() { return sp.getInt("shake_time", 0); }
	public void editVerticalScreenSet(int id) { put("vertical_screen", id); }
	public int getVerticalScreenSet() { return sp.getInt("vertical_screen", 0); }
	public void editLanguageSet(int id) { put("language", id); }
	public int getLanguageSet() { return sp.getInt("language", 0); }
}
