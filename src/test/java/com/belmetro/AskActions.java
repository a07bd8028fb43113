package com.belmetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper for the band screens: the "AskAction" broadcasts they sent to the service, the value
 * of a band frame, and turning a WheelView with a finger.
 */
public class AskActions {

	/** The AskAction broadcasts sent so far in this test, oldest first. */
	public static List<Intent> sent() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("AskAction".equals(i.getAction())) {
				list.add(i);
			}
		}
		return list;
	}

	public static Intent last() {
		List<Intent> list = sent();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** The value bytes of a frame built by CmdManager.GetCmdBytes. */
	public static byte[] value(byte[] frame) {
		return Arrays.copyOfRange(frame, 13, frame.length);
	}

	/** Drags the wheel to its first item, then up to item index, as a finger would. */
	public static void select(View wheel, int index) {
		int itemHeight = ScreenManager.dp2px(wheel.getContext(), 40);
		drag(wheel, 100000);
		drag(wheel, -index * itemHeight);
	}

	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
	}
}
