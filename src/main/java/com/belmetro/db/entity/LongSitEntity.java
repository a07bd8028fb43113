package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * Long-sit reminder settings handed to the service ("long_sit" extra of AskAction 37): the week
 * days, start and end hour, sitting minutes, step threshold, on/off and repeat bits.
 */
public class LongSitEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int[] days;
	private byte end;
	private byte start;
	private byte sit;
	private int steps;
	private byte open;
	private byte reapte;

	public int[] getDays() {
		return days;
	}

	public void setDays(int[] days) {
		this.days = days;
	}

	public byte getEnd() {
		return end;
	}

	public void setEnd(byte end) {
		this.end = end;
	}

	public byte getStart() {
		return start;
	}

	public void setStart(byte start) {
		this.start = start;
	}

	public byte getSit() {
		return sit;
	}

	public void setSit(byte sit) {
		this.sit = sit;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public byte getOpen() {
		return open;
	}

	public void setOpen(byte open) {
		this.open = open;
	}

	public byte getReapte() {
		return reapte;
	}

	public void setReapte(byte reapte) {
		this.reapte = reapte;
	}
}
