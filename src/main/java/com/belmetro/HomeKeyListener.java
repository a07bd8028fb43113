package com.belmetro;

/**
 * A screen that records itself as the current one when the home key sends the app to the back.
 */
public interface HomeKeyListener {
	void gotoActivity(boolean isTop);
}
