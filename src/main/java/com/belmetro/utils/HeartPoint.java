package com.belmetro.utils;

/**
 * One point of HeartChartView: a heart rate at position key (0, 1, 2 ... along the x axis).
 */
public class HeartPoint {

	private int key;
	private int rate;

	public HeartPoint(int key, int rate) {
		this.key = key;
		this.rate = rate;
	}

	public int getKey() {
		return key;
	}

	public int getRate() {
		return rate;
	}
}
