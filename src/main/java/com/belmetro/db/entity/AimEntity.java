/*
 * Serializable holder of one account's daily goals: distance and calories as floats, steps as an
 * int, each read and written through a plain getter and setter pair.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * The user's daily target, one row of table aim_tb.
 */
public class AimEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Key that ties these goals to a user; it stays null until setAccount is called.
	 */
	private String account;
	private float distance;
	private float calories;
	private int steps;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getCalories() {
		return calories;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
