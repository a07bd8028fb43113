package com.belmetro.wheelview;

/**
 * Told when the user turns a WheelView to another item: index is the item, id the one given to
 * WheelView.setAdapter.
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index, int id);
}
