/*
 * Passes a home-key press on to a HomeKeyListener. Among CLOSE_SYSTEM_DIALOGS broadcasts, only
 * those whose "reason" extra is "homekey" call gotoActivity(true); every other reason is ignored.
 */
package com.belmetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives CLOSE_SYSTEM_DIALOGS and hands the home key on to its listener.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

	private HomeKeyListener listener;

	public HomeKeyEventReceiver(HomeKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			listener.gotoActivity(true);
		}
	}
}
