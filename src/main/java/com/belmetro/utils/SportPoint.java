package com.belmetro.utils;

/**
 * One point of LineChartView: steps in one slot. action_time is the slot's hour label (2..24) in
 * the day view; day_key is the day's index in the week (0..6) and month (0..29) views, the last
 * index being today.
 */
public class SportPoint {

	private int action_time;
	private int day_key;
	private int steps;

	public int getAction_time() {
		return action_time;
	}

	public void setAction_time(int action_time) {
		this.action_time = action_time;
	}

	public int getDay_key() {
		return day_key;
	}

	public void setDay_key(int day_key) {
		this.day_key = day_key;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
