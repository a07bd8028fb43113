package com.belmetro.wheelview;

import java.util.ArrayList;

/**
 * Items of a WheelView: the first length items of a list, shown by their toString.
 */
public class ArrayWheelAdapter<T> {

	private final ArrayList<T> items;
	private final int length;

	public ArrayWheelAdapter(ArrayList<T> items, int length) {
		this.items = items;
		this.length = length;
	}

	public int getItemsCount() {
		return length;
	}

	public String getItem(int index) {
		return String.valueOf(items.get(index));
	}
}
