package com.belmetro.adapter;

import java.io.Serializable;

/**
 * One alarm as the band packs it (year, month, day, hour, mintue, id; repeat bit i for weekday i
 * from Monday; tag is its name), and one weekday row of WeekAdapter (week label, checked).
 */
public class TimeField implements Serializable {

	private static final long serialVersionUID = 1L;

	public byte year;
	public byte month;
	public byte day;
	public byte hour;
	public byte mintue;
	public byte id;
	public int repeat;
	public String tag;

	private String week;
	private boolean checked;

	public void setYear(byte year) {
		this.year = year;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMintue(byte mintue) {
		this.mintue = mintue;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public byte getId() {
		return id;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
