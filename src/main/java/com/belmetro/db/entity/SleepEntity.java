/*
 * Carries sleep data between the database and the screens through plain getters and setters, in
 * two independent groups. The first eight fields describe one raw record and the last five hold a
 * day's totals. Setting a field of one group never touches the other group, so a caller reads only
 * the group that was filled.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * One sleep record of table sleep: at actionTime (minutes of the day, as text) of sleep_date
 * ("yyyy-MM-dd") the band entered sleep_model (1 deep, 2 light, else awake); sleep_type 1 with
 * model 1 marks falling asleep. getOneDaySleepData fills the summary fields (minutes) instead.
 */
public class SleepEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long sleep_id;
	private String sleep_date;
	/**
	 * Kept as text, not a number, so a caller must parse it before doing arithmetic on the minutes
	 * of the day.
	 */
	private String actionTime;
	private int sleep_type;
	private int sleep_model;
	/**
	 * Device address string of the record, stored exactly as given next to the account.
	 */
	private String macAddress;
	private String userAccount;
	private int sync;

	/**
	 * Summary fields in minutes: all five start at 0 on a new object and stay 0 until their
	 * setters are called, so a record object leaves them all at 0.
	 */
	private long fallsleep_time;
	private long weakup_time;
	private long deep_time;
	private long tint_time;
	/**
	 * Like the other four summary fields, it is a long, so a total of minutes can be stored
	 * without conversion.
	 */
	private long clear_time;

	public long getSleep_id() {
		return sleep_id;
	}

	public void setSleep_id(long sleep_id) {
		this.sleep_id = sleep_id;
	}

	public String getSleep_date() {
		return sleep_date;
	}

	public void setSleep_date(String sleep_date) {
		this.sleep_date = sleep_date;
	}

	public String getActionTime() {
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		this.actionTime = actionTime;
	}

	public int getSleep_type() {
		return sleep_type;
	}

	public void setSleep_type(int sleep_type) {
		this.sleep_type = sleep_type;
	}

	public int getSleep_model() {
		return sleep_model;
	}

	public void setSleep_model(int sleep_model) {
		this.sleep_model = sleep_model;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public long getFallsleep_time() {
		return fallsleep_time;
	}

	public void setFallsleep_time(long fallsleep_time) {
		this.fallsleep_time = fallsleep_time;
	}

	public long getWeakup_time() {
		return weakup_time;
	}

	public void setWeakup_time(long weakup_time) {
		this.weakup_time = weakup_time;
	}

	public long getDeep_time() {
		return deep_time;
	}

	public void setDeep_time(long deep_time) {
		this.deep_time = deep_time;
	}

	public long getTint_time() {
		return tint_time;
	}

	public void setTint_time(long tint_time) {
		this.tint_time = tint_time;
	}

	public long getClear_time() {
		return clear_time;
	}

	public void setClear_time(long clear_time) {
		this.clear_time = clear_time;
	}
}
