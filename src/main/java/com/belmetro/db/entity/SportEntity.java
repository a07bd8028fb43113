/*
 * Carries one slot's activity, or a day's sum, through plain accessors. Steps is an int while
 * distance and calorie are floats, so a sum over many slots keeps its fractions. sportTime and
 * sprot_type can be set but have no getter here.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * One sport record of table sport: the steps, distance and calories of one 15-minute slot
 * (offSet 0..95) of countDate ("yyyy-MM-dd"). Also the day's sum that getCurDaySportData gives.
 */
public class SportEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long sport_id;
	private String userAccount;
	private String macAddress;
	private String countDate;
	private float distance;
	/**
	 * Slot index: slot n begins at n*15 minutes past midnight, so 0 covers 00:00 to 00:15 and 95
	 * covers 23:45 to midnight.
	 */
	private int offSet;
	private float calorie;
	/**
	 * Whole steps of the slot, or of the whole day when the object holds the day's sum.
	 */
	private int steps;
	/**
	 * Plain int flag; it starts at 0 on a new object.
	 */
	private int sync;
	private int sportTime;
	private int sprot_type;

	public long getSport_id() {
		return sport_id;
	}

	public void setSport_id(long sport_id) {
		this.sport_id = sport_id;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getCountDate() {
		return countDate;
	}

	public void setCountDate(String countDate) {
		this.countDate = countDate;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getOffSet() {
		return offSet;
	}

	public void setOffSet(int offSet) {
		this.offSet = offSet;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getSync() {
		return sync;
	}

	public void setSync(int sync) {
		this.sync = sync;
	}

	public void setSportTime(int sportTime) {
		this.sportTime = sportTime;
	}

	public void setSprot_type(int sprot_type) {
		this.sprot_type = sprot_type;
	}
}
