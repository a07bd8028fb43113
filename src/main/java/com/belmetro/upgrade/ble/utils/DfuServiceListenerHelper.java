/*
 * Turns DFUService's event broadcasts into calls on DfuProgressListener objects. Registering wraps
 * the listener in a receiver filtered on DFUService.BROADCAST_EVENT and stores the pair in a
 * static map keyed by the listener. Unregistering looks the receiver up by that listener and
 * unregisters it from the given context, so that must be the context it was registered on.
 */
package com.belmetro.upgrade.ble.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belmetro.upgrade.ble.service.DFUService;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands DFUService's broadcasts to progress listeners: one receiver per listener, registered on
 * the given context.
 */
public class DfuServiceListenerHelper {

	/**
	 * Static, so entries outlive any one screen. Registering the same listener twice replaces its
	 * entry, and unregister then removes only the later receiver.
	 */
	private static final Map<DfuProgressListener, BroadcastReceiver> receivers = new HashMap<DfuProgressListener, BroadcastReceiver>();

	public static void registerProgressListener(Context context, final DfuProgressListener listener) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				String address = i.getStringExtra(DFUService.EXTRA_ADDRESS);
				switch (i.getIntExtra(DFUService.EXTRA_EVENT, 0)) {
				case DFUService.EVENT_PROGRESS:
					// The part fields are always 1 of 1. A missing percent or speed extra arrives
					// as 0.
					listener.onProgressChanged(address, i.getIntExtra(DFUService.EXTRA_PERCENT, 0),
							i.getFloatExtra(DFUService.EXTRA_SPEED, 0), i.getFloatExtra(DFUService.EXTRA_AVG_SPEED, 0), 1, 1);
					break;
				case DFUService.EVENT_COMPLETED:
					listener.onDfuCompleted(address);
					break;
				case DFUService.EVENT_ABORTED:
					listener.onDfuAborted(address);
					break;
				case DFUService.EVENT_ERROR:
					listener.onError(address, i.getIntExtra(DFUService.EXTRA_ERROR, 0),
							i.getIntExtra(DFUService.EXTRA_ERROR_TYPE, 0), i.getStringExtra(DFUService.EXTRA_MESSAGE));
					break;
				}
			}
		};
		receivers.put(listener, receiver);
		context.registerReceiver(receiver, new IntentFilter(DFUService.BROADCAST_EVENT));
	}

	public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
		// Removing before unregistering means a second call for the same listener finds nothing
		// and does nothing.
		BroadcastReceiver receiver = receivers.remove(listener);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}
}
