package com.bestmafen.utils;

import android.content.Context;

/**
 * Stand-in for the bestmafen utils screen helper: density-independent pixels to pixels.
 */
public class ScreenManager {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
