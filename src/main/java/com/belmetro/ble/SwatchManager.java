/*
 * Declares the band commands the app can issue, one method per command. Most take a ready-made
 * byte array (cmd_bytes, value or bytes) to pass on. The rest take typed values such as date
 * fields, counts, profile figures, alarm lists or flags, or take nothing at all.
 */
package com.belmetro.ble;

import com.belmetro.adapter.TimeField;
import com.belmetro.entity.RateSetEntity;

import java.util.List;

/**
 * The commands the app sends to the band; BlueToothService writes each as a frame.
 */
public interface SwatchManager {

	void bond(byte[] cmd_bytes);

	void login(byte[] cmd_bytes);

	void OTAMode(byte[] cmd_bytes);

	void systemUpdate();

	void batteryLevel(byte[] cmd_bytes);

	/**
	 * Every date and time field is a single byte, so each value given must fit in one.
	 */
	void systemTimer(byte year, byte month, byte day, byte hour, byte mintue, byte second);

	/**
	 * Alarms travel as TimeField records, each carrying its own id, repeat bits and tag.
	 */
	void clockSetting(List<TimeField> tlist);

	void clockList();

	void stepAim(int steps);

	void sync_sports2watch(int calorys, double total_dis, int steps);

	void userInfo(int sex, int age, float high, float weigth);

	void lostSetting(boolean isOpen);

	void longsit(int[] days, byte end, byte start, byte sit, int steps, byte open, byte repeate);

	void rateSet(RateSetEntity entity);

	void callcoming(byte[] cmd_bytes);

	void getCall(byte[] cmd_bytes);

	void endCall(byte[] cmd_bytes);

	void msgNotic(byte[] cmd_bytes);

	void sport(byte[] cmd_bytes);

	void sport_shouhuan(byte[] cmd_bytes);

	void sleep(byte[] cmd_bytes);

	void sleep_shouhuan(byte[] cmd_bytes);

	void sync(byte[] cmd_bytes);

	void showLove();

	void loveCall();

	void loveCallBack();

	void showLoveBack();

	void unBond(byte[] cmd_bytes);

	void sendMessage(byte[] value);

	void setSleep(byte[] value);

	void getFirmWareVersion(byte[] cmd_bytes);

	void getRate(byte[] cmd_bytes);

	void getRate_shouhuan(byte[] cmd_bytes);

	void setDisturb(byte[] cmd_bytes);

	void setSleepDetection(byte[] cmd_bytes);

	void setNodisturb_shouhuan(byte[] cmd_bytes);

	void getSystemTime(byte[] cmd_bytes);

	void setBacklightTime(byte[] cmd_bytes);

	void lightHandSet(byte[] bytes);

	void languageSet(byte[] bytes);

	void verticalScreenSet(byte[] bytes);

	void callIdle(byte[] cmd_bytes);

	void callOffHook(byte[] cmd_bytes);

	void openCamera(byte[] cmd_bytes);

	void closeCamera(byte[] cmd_bytes);

	void setShoct(byte[] cmd_bytes);

	/**
	 * enableCall, enableSms and set24h switch a feature with a boolean instead of a byte array.
	 */
	void enableCall(boolean enable);

	void enableSms(boolean enable);

	void set24h(boolean enable);
}
