/*
 * Serializable holder of one heart-rate reading: its row id, owning account, date text, time as a
 * long, status, measured value and a sync flag, each behind a plain getter and setter. The two
 * STATUS constants name the values that rate_status takes.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * One heart-rate reading of table rate.
 */
public class RateEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** rate_status of a reading taken at rest (the column's default). */
	public static final int STATUS_NORMAL = 0;
	/** rate_status of a reading taken during exercise. */
	public static final int STATUS_EXERCISE = 1;

	private long rate_Id;
	private String userAccount;
	private String rate_date;
	private long rate_time;
	/**
	 * Holds STATUS_NORMAL or STATUS_EXERCISE; a new object starts at 0, which equals
	 * STATUS_NORMAL, so an unset status reads as a reading taken at rest.
	 */
	private int rate_status;
	private int rate_value;
	/**
	 * Plain int with no constants of its own in this class; it starts at 0 on a new object.
	 */
	private int sync;

	public long getRate_Id() {
		return rate_Id;
	}

	public void setRate_Id(long rate_Id) {
		this.rate_Id = rate_Id;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getRate_date() {
		return rate_date;
	}

	public void setRate_date(String rate_date) {
		this.rate_date = rate_date;
	}

	public long getRate_time() {
		return rate_time;
	}

	public void setRate_time(long rate_time) {
		this.rate_time = rate_time;
	}

	public int getRate_status() {
		return rate_status;
	}

	public void setRate_status(int rate_status) {
		this.rate_status = rate_status;
	}

	public int getRate_value() {
		return rate_value;
	}

	public void setRate_value(int rate_value) {
		this.rate_value = rate_value;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

}
