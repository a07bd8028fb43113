/*
 * Every screen extends this activity to get shared setup and teardown. onCreate caches the
 * application, creates a Handler that calls back into this activity, adds the activity to
 * MyApplication.atyList and registers a receiver for the service's result actions. onDestroy
 * undoes the registration and the list entry. The receiver turns each broadcast into a Message
 * whose what is a CmdKeyValue.MessageID, with any payload in its Bundle, and posts it to mHandler,
 * so a subclass reacts by overriding handleMessage. share renders the window to a PNG in the cache
 * and offers it through a chooser.
 */
package com.belmetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belmetro.ble.CmdKeyValue;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the app's screens: shared fields, the open-activity list, and the service's result
 * broadcasts handed on to handleMessage as CmdKeyValue.MessageID messages (a bond only when it
 * succeeded).
 */
public class BaseActivity extends Activity implements View.OnClickListener, Handler.Callback {

	protected MyApplication application;
	protected Context context;
	protected Handler mHandler;
	/** True between onResume and onPause. */
	protected boolean isResume = false;

	/**
	 * Registered without a Handler, so it runs on the main thread. It uses mHandler, which
	 * onCreate creates before registering it.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			if (CmdKeyValue.Action.LoginActionString.equals(action)) {
				msg.what = CmdKeyValue.MessageID.login_msg;
			} else if (CmdKeyValue.Action.BondingActionString.equals(action)) {
				if (!intent.getBooleanExtra(CmdKeyValue.Action.BondingResult, false)) {
					return; // a refused bond leaves the bonding screen as it is
				}
				msg.what = CmdKeyValue.MessageID.bong_msg;
			} else if (CmdKeyValue.Action.OTAActionString.equals(action)) {
				msg.what = CmdKeyValue.MessageID.system_ota;
				data.putBoolean(CmdKeyValue.MessageID.ota_key, intent.getBooleanExtra(CmdKeyValue.Action.OTAReslut, false));
			} else if (CmdKeyValue.Action.UnBondActionString.equals(action)) {
				msg.what = CmdKeyValue.MessageID.unbond;
			} else if (CmdKeyValue.Action.SportActionString.equals(action)) {
				msg.what = CmdKeyValue.MessageID.sport_msg;
				data.putSerializable(CmdKeyValue.MessageID.sport_key, intent.getSerializableExtra(CmdKeyValue.Action.SportReslut));
			} else {
				// FrimWareVersion and BleConnecting, which onCreate also registers, fall through
				// to here. They are posted as ble_msg with an empty bundle.
				msg.what = CmdKeyValue.MessageID.ble_msg;
			}
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		context = this;
		// Must be created before registerReceiver below, because the receiver posts every
		// broadcast to it.
		mHandler = new Handler(this);
		MyApplication.atyList.add(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CmdKeyValue.Action.LoginActionString);
		filter.addAction(CmdKeyValue.Action.BondingActionString);
		filter.addAction(CmdKeyValue.Action.OTAActionString);
		filter.addAction(CmdKeyValue.Action.FrimWareVersion);
		filter.addAction(CmdKeyValue.Action.BleConnecting);
		filter.addAction(CmdKeyValue.Action.UnBondActionString);
		filter.addAction(CmdKeyValue.Action.SportActionString);
		registerReceiver(resultReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate. Without it the receiver would keep posting to
		// a destroyed screen's handler.
		unregisterReceiver(resultReceiver);
		MyApplication.atyList.remove(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// False lets the Handler fall through to its own handleMessage, which does nothing for a
		// Handler built with a Callback as in onCreate.
		return false;
	}

	/** Shares a picture of this screen. */
	protected void share() {
		View root = getWindow().getDecorView();
		// The Math.max floors keep createBitmap from getting a zero width or height before the
		// window is laid out; it rejects a size of zero.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		// Uses the internal cache when there is no external cache. Each share overwrites the same
		// share.png.
		File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// If the picture cannot be written, no chooser is opened.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		startActivity(Intent.createChooser(intent, null));
	}
}
