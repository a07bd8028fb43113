package com.bestmafen.utils;

import android.util.Log;

/**
 * Stand-in for the bestmafen utils log helper: one tag for the app, or the caller's tag.
 */
public class L {

	private static final String TAG = "SMA";

	public static void e(String msg) { Log.e(TAG, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void i(String msg) { Log.i(TAG, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void v(String msg) { Log.v(TAG, msg); }
	public static void v(String tag, String msg) { Log.v(tag, msg); }
	public static void w(String msg) { Log.w(TAG, msg); }
	public static void w(String tag, String msg) { Log.w(tag, msg); }
}
