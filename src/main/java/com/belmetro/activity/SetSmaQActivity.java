/*
 * Shows the watch settings screen and turns each change the user makes into a one-byte command
 * broadcast. Stored values come from MyApplication getters when the screen is built or resumed.
 * Each toggle or choice dialog writes the new value back through the matching edit method, updates
 * its label, and broadcasts an Intent carrying an action key and a "bytes" extra. Every path that
 * sends a command first checks application.isConnected and shows a disconnection toast when it is
 * false. Extra rows and the sleep-detection switch appear only when the stored watch type equals
 * "SM07".
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.healthtracker.R;

import java.util.List;

/**
 * The activity is the click listener for every tappable row, so onClick dispatches by view id.
 */
public class SetSmaQActivity extends BaseActivity implements
		View.OnClickListener {

	private View screen_set, rate_set, language_set, message_set, shoct_set;

	private View rl_sleep_detection;

	private TextView balck_time, language_tv, screen_tv, shoct_time;
	private CheckBox cb_no_disturb;

	private MyApplication application;

	/**
	 * Label arrays loaded in onCreate. A stored setting index is used directly as a position in
	 * the matching array, so stored indexes must stay below the array's length.
	 */
	private String[] backligths;
	private String[] languages;

	private String[] screens;
	/**
	 * Read once in onCreate; initView calls equals on it, so it must not be null by then.
	 */
	private String mType;
	private String[] shakes;

	private View layout_disturb;
	private CheckBox cb_sleep_detection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setsmaq_layout);

		application = (MyApplication) getApplication();
		mType = application.getWatchType();
		backligths = getResources().getStringArray(R.array.backligths);
		shakes = getResources().getStringArray(R.array.shakes);
		languages = getResources().getStringArray(R.array.languageset);
		screens = getResources().getStringArray(R.array.screenset);
		// initView must run after mType is set because it branches on it.
		initView();
	}

	private void initView() {
		screen_set = findViewById(R.id.screen_set);
		rate_set = findViewById(R.id.rate_set);
		language_set = findViewById(R.id.language_set);
		layout_disturb = findViewById(R.id.layout_disturb);
		rl_sleep_detection=findViewById(R.id.rl_sleep_detection);
		shoct_set = findViewById(R.id.shoct_set);
		shoct_time = (TextView) findViewById(R.id.shoct_time);
		// Only for "SM07" are the sleep-detection and layout_rate rows shown and the
		// sleep-detection switch wired; for other types cb_sleep_detection stays null.
		if(mType.equals("SM07")){
			rl_sleep_detection.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_rate).setVisibility(View.VISIBLE);
			cb_sleep_detection = (CheckBox) findViewById(R.id.cb_sleep_detection);
			cb_sleep_detection.setChecked(application.getSleepDetection());
			cb_sleep_detection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (!application.isConnected) {
						Toast.makeText(
								SetSmaQActivity.this,
								getResources().getString(R.string.ble_disconnet),
								Toast.LENGTH_SHORT).show();
						// Undoes the user's toggle so the box keeps showing the stored value, and
						// returns before anything is stored or sent.
						cb_sleep_detection.setChecked(!isChecked);
						return;
					}else{
						// Checked sends 0x01 and unchecked sends 0x00. The flag is stored first,
						// then broadcast under the sleep_detection key.
						byte[] btyes = null;
						if(isChecked){
							btyes = new byte[] { 0x01 };
						}else{
							btyes = new byte[] { 0x00};
						}
						application.editSleepDetection(isChecked);
						Intent messageIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
						messageIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.sleep_detection);
						messageIntent.putExtra("bytes", btyes);
						sendBroadcast(messageIntent);
					}
					
				}
			});
		}

		message_set = findViewById(R.id.message_set);
		// Each row routes to onClick below. cb_no_disturb gets its listener later, from onResume
		// through openOrClose.
		screen_set.setOnClickListener(this);
		rate_set.setOnClickListener(this);
		language_set.setOnClickListener(this);
		layout_disturb.setOnClickListener(this);
		shoct_set.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		message_set.setOnClickListener(this);
		
		cb_no_disturb = (CheckBox) findViewById(R.id.cb_no_disturb);
		
		language_tv = (TextView) findViewById(R.id.language_tv);
		screen_tv = (TextView) findViewById(R.id.screen_tv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the stored values on every resume, so the checkbox and labels follow changes
		// made while the screen was hidden.
		openOrClose(cb_no_disturb, CmdKeyValue.AskAction.disturb);
		int verticalScreen = application.getVerticalScreenSet();
		// The stored index selects the label directly: an index of 1 shows screens[1].
		screen_tv.setText(screens[verticalScreen]);
		
		int shoktime = application.getShakeTime();
		shoct_time.setText(shakes[shoktime]);
	}

	/**
	 * Selection shared between showChoiseDialog and its dialog listeners. It is set to the stored
	 * index when a dialog opens, overwritten by each radio tap, and read when submit is pressed.
	 */
	private int checkedID;

	/**
	 * Sets a checkbox from its stored flag and attaches a listener that stores and broadcasts each
	 * change. Only the disturb and light_hand_set keys have stored flags. For any other key the
	 * box starts unchecked and nothing is stored, but the byte is still broadcast.
	 */
	private void openOrClose(final CheckBox box, final int actionKey) {
		boolean isopen = false;
		if (actionKey == CmdKeyValue.AskAction.disturb) {
			isopen = application.getDisturb();
		} else if (actionKey == CmdKeyValue.AskAction.light_hand_set) {
			isopen = application.getLightHandSet();
		}
		// The state is set before the listener below is attached, so this call does not go through
		// that listener.
		box.setChecked(isopen);

		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!application.isConnected) {
					Toast.makeText(
							SetSmaQActivity.this,
							getResources().getString(R.string.ble_disconnet),
							Toast.LENGTH_SHORT).show();
					box.setChecked(!isChecked);
					return;
				}
				// Uses the same 0x01 and 0x00 encoding as the sleep-detection switch.
				byte[] btyes = null;
				if (isChecked) {
					btyes = new byte[] { 0x01 };
					box.setChecked(true);
					if (actionKey == CmdKeyValue.AskAction.disturb) {
						application.editDisturb(true);
					} else if (actionKey == CmdKeyValue.AskAction.light_hand_set) {
						application.editLightHandSet(true);
					}
				} else {
					btyes = new byte[] { 0x00 };
					box.setChecked(false);
					if (actionKey == CmdKeyValue.AskAction.disturb) {
						application.editDisturb(false);
					} else if (actionKey == CmdKeyValue.AskAction.light_hand_set) {
						application.editLightHandSet(false);
					}
				}

				// The receiver is addressed only by the action string. The extras say which
				// setting changed and give its one-byte value.
				Intent messageIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
				messageIntent.putExtra(CmdKeyValue.AskAction.Action_key, actionKey);
				messageIntent.putExtra("bytes", btyes);
				sendBroadcast(messageIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// language_set and shoct_set rely on showChoiseDialog for the connection check. screen_set
		// checks before calling it, so it is checked twice.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.shoct_set:
			showChoiseDialog(R.string.shoct_set, shakes, CmdKeyValue.AskAction.setshoct_time);
			break;
		case R.id.language_set:
			showChoiseDialog(R.string.language_set, languages, CmdKeyValue.AskAction.language_set);
			break;
		// The heart-rate screen opens only while connected, whereas message_set opens without any
		// check.
		case R.id.rate_set:
			if (!application.isConnected) {
				showToast(R.string.ble_disconnet);
				return;
			}
			startActivity(new Intent(this, HeartRateSetActivity.class));
			break;
		case R.id.message_set:
			startActivity(new Intent(this, MessageSetActivity.class));
			break;
		// For watch types other than "SM07", tapping this row does nothing.
		case R.id.layout_disturb:
			String watchType = application.getWatchType();
			if ("SM07".equals(watchType)) {
				if (!application.isConnected) {
					showToast(R.string.ble_disconnet);
					return;
				}
				startActivity(new Intent(this, NoDisturbActivity.class));
			}

			break;
		case R.id.screen_set:
			if (!application.isConnected) {
				showToast(R.string.ble_disconnet);
				return;
			}
			showChoiseDialog(R.string.vertical_screen_set, screens, CmdKeyValue.AskAction.screen_set);
			break;
		}
	}

	/**
	 * Opens a single-choice dialog preselected with the stored index for actionKey. On submit it
	 * stores the pick, updates the label and broadcasts the encoded byte. Any key other than
	 * backlight, setshoct_time and screen_set is treated as language, both when preselecting and
	 * when applying.
	 */
	private void showChoiseDialog(int titleId, String[] array,
			final int actionKey) {
		if (!application.isConnected) {
			showToast(R.string.ble_disconnet);
			return;
		}
		if (actionKey == CmdKeyValue.AskAction.backlight) {
			checkedID = application.getBackLigth();
		} else if (actionKey == CmdKeyValue.AskAction.setshoct_time) {
			checkedID = application.getShakeTime();
		} else if (actionKey == CmdKeyValue.AskAction.screen_set) {
			checkedID = application.getVerticalScreenSet();
		} else {
			checkedID = application.getLanguageSet();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setSingleChoiceItems(array, checkedID,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only remembers the tap; nothing is stored until submit.
						checkedID = which;
					}
				});
		// The positive button carries the cancel label and only closes the dialog. Applying the
		// choice is wired to the negative button, which carries the submit label.
		builder.setPositiveButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.submit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						byte[] btyes = null;
						// Each branch stores the index, shows its label and encodes it. For
						// example, picking index 1 for setshoct_time stores 1, shows shakes[1] and
						// sends 0x04.
						if (actionKey == CmdKeyValue.AskAction.backlight) {
							application.editBackLigth(checkedID);
							balck_time.setText(backligths[checkedID]);
							btyes = setBlackLight(checkedID);
						} else if (actionKey == CmdKeyValue.AskAction.setshoct_time) {
							application.editShakeTime(checkedID);
							shoct_time.setText(shakes[checkedID]);
							btyes = setShakeTime(checkedID);
						} else if (actionKey == CmdKeyValue.AskAction.screen_set) {
							application.editVerticalScreenSet(checkedID);
							screen_tv.setText(screens[checkedID]);
							btyes = setScreen(checkedID);

						} else {
							application.editLanguageSet(checkedID);
							language_tv.setText(languages[checkedID]);
							btyes = setLanguage(checkedID);
						}
						Intent messageIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
						messageIntent.putExtra(CmdKeyValue.AskAction.Action_key, actionKey);
						messageIntent.putExtra("bytes", btyes);
						sendBroadcast(messageIntent);

					}
				});
		builder.show();
	}

	/**
	 * Maps list position to the command byte: 0 gives 0x00, 1 gives 0x01, and any other position
	 * gives 0x02.
	 */
	protected byte[] setScreen(int which) {
		byte[] screen_bytes = new byte[] { 0x02 };
		switch (which) {
		case 0:
			screen_bytes = new byte[] { 0x00 };
			break;
		case 1:
			screen_bytes = new byte[] { 0x01 };
			break;
		}
		return screen_bytes;

	}

	/**
	 * Same mapping as setScreen: 0 gives 0x00, 1 gives 0x01, and any other position gives 0x02.
	 */
	protected byte[] setLanguage(int which) {
		byte[] language_bytes = new byte[] { 0x02 };
		switch (which) {
		case 0:
			language_bytes = new byte[] { 0x00 };
			break;
		case 1:
			language_bytes = new byte[] { 0x01 };
			break;
		}
		return language_bytes;
	}

	/**
	 * Maps positions 0 to 4 to 0x00, 0x02, 0x05, 0x08 and 0x0A. A position outside that range
	 * falls back to 0x05, the value for position 2.
	 */
	private byte[] setBlackLight(int which) {
		byte[] blacklight_btyes = new byte[] { 0x05 };
		switch (which) {
		case 0:
			blacklight_btyes = new byte[] { 0x00 };
			break;
		case 1:
			blacklight_btyes = new byte[] { 0x02 };
			break;
		case 2:
			blacklight_btyes = new byte[] { 0x05 };
			break;
		case 3:
			blacklight_btyes = new byte[] { 0x08 };
			break;
		case 4:
			blacklight_btyes = new byte[] { 0x0A };
			break;
		}
		return blacklight_btyes;
	}

	/**
	 * Maps positions 0 to 4 to 0x02, 0x04, 0x06, 0x08 and 0x0A, which is twice the position plus
	 * two. Any other position falls back to 0x06.
	 */
	private byte[] setShakeTime(int which) {
		byte[] shaketime_bytes = new byte[] { 0x06 };
		switch (which) {
		case 0:
			shaketime_bytes = new byte[] { 0x02 };
			break;
		case 1:
			shaketime_bytes = new byte[] { 0x04 };
			break;
		case 2:
			shaketime_bytes = new byte[] { 0x06 };
			break;
		case 3:
			shaketime_bytes = new byte[] { 0x08 };
			break;
		case 4:
			shaketime_bytes = new byte[] { 0x0A };
		}
		return shaketime_bytes;
	}

	/**
	 * Sends an ACMsg named "getMacAddress" through SendMsgManager and logs each returned mac_list
	 * entry with its device MAC, watch type and account. Nothing is stored or shown.
	 */
	private void downLoadMac(
			) {
		ACMsg msg = new ACMsg();
		msg.setName("getMacAddress"); 
		SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg msg) {  
				
				List<ACObject> mac_list = msg.getList("mac_list");

				// A missing or empty list is ignored without logging.
				if (mac_list != null && mac_list.size() > 0) {
					Log.i("MacAddress", "total macaddress = " + mac_list.size());
					for (ACObject acObject : mac_list) {
						String device_mac = acObject.getString("device_mac");
						String watch_type = acObject.getString("watch_type");
						String user_account = acObject.getString("user_account");
						Log.i("MacAddress", "MAC: " + device_mac + " Type: "
								+ watch_type + " Account: " + user_account);
					}
				}
			}

			@Override
			public void error(ACException e) {

				// A failure is only logged with its error code and message.
				Log.e("wsh", "sync error " + e.getErrorCode() + "/errorMsg : "
						+ e.getMessage());

			}

		});
	}

	/**
	 * Uses LENGTH_LONG, unlike the short toasts the checkbox listeners show.
	 */
	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
