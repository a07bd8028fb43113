/*
 * Carries one alarm row through plain accessors: its id, account, name, time text, device address,
 * on flag, repeat bits, a year, month and day, seven per-day flags and a sync flag. The repeat
 * bits and the seven day flags describe the same week days in two forms. Nothing in this class
 * keeps the two forms in step, so a caller that changes one must update the other itself.
 */
package com.belmetro.entity;

import java.io.Serializable;

/**
 * One alarm clock of table clock_tb: clock_time "HH:mm", openOrClose 1 on, repeat the week-day bits
 * and one flag (1 set) per week day.
 */
public class ClockEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id, an int here while the other entities use long ids.
	 */
	private int _id;
	private String account;
	private String clockName;
	/**
	 * Text "HH:mm": for example "07:30" is hour 7, minute 30; it must be split at the colon before
	 * the hour and the minute can be used as numbers.
	 */
	private String clock_time;
	private String macAddress;
	private int openOrClose;
	/**
	 * Week-day bits; they are not derived from the day flags below and are stored only as set.
	 */
	private int repeat;
	private int year;
	private int month;
	private int day;
	/**
	 * Day flags in order from Monday to Sunday under the names as they stand; 1 means the alarm is
	 * set for that day, and any other value means it is not.
	 */
	private int mon_day;
	private int tues_day;
	private int wes_day;
	private int thur_day;
	private int frid_day;
	private int sta_day;
	private int sun_day;
	/**
	 * Plain int flag, 0 on a new object.
	 */
	private int sync;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClockName() {
		return clockName;
	}

	public void setClockName(String clockName) {
		this.clockName = clockName;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getOpenOrClose() {
		return openOrClose;
	}

	public void setOpenOrClose(int openOrClose) {
		this.openOrClose = openOrClose;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMon_day() {
		return mon_day;
	}

	public void setMon_day(int mon_day) {
		this.mon_day = mon_day;
	}

	public int getTues_day() {
		return tues_day;
	}

	public void setTues_day(int tues_day) {
		this.tues_day = tues_day;
	}

	public int getWes_day() {
		return wes_day;
	}

	public void setWes_day(int wes_day) {
		this.wes_day = wes_day;
	}

	public int getThur_day() {
		return thur_day;
	}

	public void setThur_day(int thur_day) {
		this.thur_day = thur_day;
	}

	public int getFrid_day() {
		return frid_day;
	}

	public void setFrid_day(int frid_day) {
		this.frid_day = frid_day;
	}

	public int getSta_day() {
		return sta_day;
	}

	public void setSta_day(int sta_day) {
		this.sta_day = sta_day;
	}

	public int getSun_day() {
		return sun_day;
	}

	public void setSun_day(int sun_day) {
		this.sun_day = sun_day;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}
}
