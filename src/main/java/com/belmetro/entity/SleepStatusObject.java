package com.belmetro.entity;

/**
 * One span of a night for BarChartPanel: starts at action_time (minutes, times after midnight
 * counted past 1440), lasts action_long minutes, in state action_type (1 deep, 2 light, other
 * awake).
 */
public class SleepStatusObject {

	private int action_time;
	private int action_long;
	private int action_type;

	public int getAction_time() {
		return action_time;
	}

	public void setAction_time(int action_time) {
		this.action_time = action_time;
	}

	public int getAction_long() {
		return action_long;
	}

	public void setAction_long(int action_long) {
		this.action_long = action_long;
	}

	public int getAction_type() {
		return action_type;
	}

	public void setAction_type(int action_type) {
		this.action_type = action_type;
	}
}
