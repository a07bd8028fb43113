package com.bestmafen.utils;

import android.content.Context;

import com.belmetro.tools.NetWorkHelper;

/**
 * Stand-in for the bestmafen utils network check; the app's own NetWorkHelper does the work.
 */
public class NetWorkManager {

	public static boolean isNetworkAvailable(Context context) {
		return NetWorkHelper.isNetworkAvailable(context);
	}
}
