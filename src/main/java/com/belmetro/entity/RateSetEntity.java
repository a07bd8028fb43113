package com.belmetro.entity;

import java.io.Serializable;

/**
 * Heart-rate measuring settings handed to the service ("rate_set" extra of AskAction 68): the
 * hours to measure between, the period and on (1) or off.
 */
public class RateSetEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int start_hour;
	private int end_hour;
	private int periodTime;
	private int open;

	public int getStart_hour() {
		return start_hour;
	}

	public void setStart_hour(int start_hour) {
		this.start_hour = start_hour;
	}

	public int getEnd_hour() {
		return end_hour;
	}

	public void setEnd_hour(int end_hour) {
		this.end_hour = end_hour;
	}

	public int getPeriodTime() {
		return periodTime;
	}

	public void setPeriodTime(int periodTime) {
		this.periodTime = periodTime;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}
}
