/*
 * Lists the user's saved alarm clocks from the local database and sends the enabled ones to a
 * connected band as one packed settings command. A content observer watches the clock table. On
 * any change it re-reads the current account's clocks, refreshes the adapter and, when connected,
 * resends every enabled clock. The submit button does the same resend on demand. Tapping a row
 * opens the setting screen to edit it, a long press deletes after confirmation, and the add button
 * opens the setting screen to create a clock. initClocks turns enabled clocks into TimeField
 * records, and clockSetting packs them at 23 bytes each, frames them and broadcasts the command.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.MyApplication;
import com.belmetro.adapter.ClockAdapter;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.ble.CmdManager;
import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClockListActivity extends Activity implements View.OnClickListener {
	private ImageView back_btn, add_btn;
	private TextView no_click;
	private Button submit_btn;
	private ListView clistview;
	private ClockAdapter adapter;
	/**
	 * Replaced wholesale by each database query. It starts empty so the adapter built in initUI
	 * has a list before onCreate loads real data; the add button also checks its size.
	 */
	private ArrayList<ClockEntity> clist = new ArrayList<ClockEntity>();
	private SmaDao dao;
	private String[] weekArray;
	private Context context;
	/**
	 * Supplies the account whose clocks are queried and the isConnected flag checked before any
	 * send.
	 */
	MyApplication application;
	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_list_layout);
		initUI();
		application =  ((MyApplication) getApplication());
		userAccount = application.getAccount();
		context = ClockListActivity.this;
		// Shown by default and hidden only once the query returns at least one clock.
		no_click.setVisibility(View.VISIBLE);
		dao = new SmaDao(ClockListActivity.this);
		clist = dao.queryClockList(userAccount);
		if (clist != null && clist.size() > 0) {
			no_click.setVisibility(View.GONE);
			adapter.updateAdapter(clist);
		}
		// Puts the submit button in its idle look, the same state the 200 ms timer in initClocks
		// restores.
		submit_btn.setEnabled(true);
		submit_btn.setSelected(false);
		submit_btn.setTextColor(Color.BLACK);
	}

	private void initUI() {
		// Registered with descendants set to true, so changes under any child URI of the clock
		// table also trigger a refresh. It is unregistered in onDestroy.
		getContentResolver().registerContentObserver(Sma.Clock.CONTENT_URI, true,
				clockObserver);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		back_btn.setOnClickListener(this);
		add_btn.setOnClickListener(this);
		clistview = (ListView) findViewById(R.id.clock_list);
		weekArray = getResources()
				.getStringArray(R.array.days);
		adapter = new ClockAdapter(ClockListActivity.this, clist, weekArray);
		clistview.setAdapter(adapter);
		clistview.setOnItemClickListener(itemListener);
		clistview.setOnItemLongClickListener(longListener);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
		no_click = (TextView) findViewById(R.id.no_click);
	}

	/**
	 * The Handler is created on the main thread when the activity is constructed, so onChange runs
	 * on the UI thread and may touch views.
	 */
	private ContentObserver clockObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The list is re-read either way. While disconnected nothing is sent and the user is
			// told so.
			if(!application.isConnected) {
				Toast.makeText(ClockListActivity.this,
						getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
			}
			clist = dao.queryClockList(userAccount);
			if (clist != null && clist.size() > 0) {
				no_click.setVisibility(View.GONE);
			} else {
				no_click.setVisibility(View.VISIBLE);
			}
			adapter.updateAdapter(clist);
			// A list that is empty or has no enabled clocks still goes out: the send then carries
			// an empty payload.
			if (application.isConnected) {
				initClocks(clist);
			}

		}
	};

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> root, View v,
								int position, long id) {
			// The entity is passed with isModify set to true so the setting screen edits this
			// clock instead of creating a new one.
			ClockEntity c = (ClockEntity) adapter.getItem(position);
			Intent addIntent = new Intent(ClockListActivity.this,
					ClockSettingActivity.class);
			addIntent.putExtra("isModify", true);
			addIntent.putExtra("clock_entity", c);
			startActivity(addIntent);
		}
	};

	private AdapterView.OnItemLongClickListener longListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> root, View v,
				                       int position, final long id) {
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle(
							getResources()
									.getString(
											R.string.del_title))
					.setMessage(
							getResources().getString(
									R.string.delclock))
					.setNegativeButton(
							getResources().getString(
									R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							})
					.setPositiveButton(
							getResources().getString(
									R.string.submit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Deletes by the id the ListView reports for the row. No list
									// refresh happens in this handler.
									dao.delClock(id);
								}
							}).create();
			dialog.show();
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the resolver would keep calling into the destroyed activity.
		getContentResolver().unregisterContentObserver(clockObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			if(!application.isConnected) {
				Toast.makeText(ClockListActivity.this,
						getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
			}
			else
			{
				clist = dao.queryClockList(userAccount);
				adapter.updateAdapter(clist);
				initClocks(clist);
			}
			break;
		case R.id.add_btn:
			// Caps the list at eight clocks. At eight or more, the tap does nothing.
			if (clist != null && clist.size() < 8) {
				Intent clock_intent = new Intent(ClockListActivity.this,
						ClockSettingActivity.class);
				startActivity(clock_intent);
			}
			break;
		default:
			break;
		}

	}

	// Alarm clocks: each entry is packed into 23 bytes (date/time bits, repeat, UTF-8 tag)
	public void clockSetting(List<TimeField> tlist) {
		// A null or empty list goes to the else branch, which sends the same command with an empty
		// payload.
		if (tlist != null && tlist.size() > 0) {
			// Each packed entry carries its position in the list as its id: 0 for the first,
			// incremented after every entry.
			byte id = 0;
			if (id > 7) {
				id = 0;
			}
			byte[] cmd_bytes;
			ArrayList<Byte> clist = new ArrayList<Byte>();
			Iterator<TimeField> it = tlist.iterator();
			while (it.hasNext()) {
				TimeField time = it.next();
				// Layout of each entry: bytes 0–3 hold year, month, day, hour, minute and id
				// bit-packed, byte 4 holds the repeat value, and bytes 5–22 hold the tag's UTF-8
				// bytes, with unused tag bytes left zero.
				cmd_bytes = new byte[23];
				byte repeat = (byte) time.repeat;
				byte year = time.year;
				byte month = time.month;
				byte day = time.day;
				byte hour = time.hour;
				byte min = time.mintue;
				cmd_bytes[4] = repeat;
				// Worked example with year 24, month 5, day 12, 07:30, id 0. Byte 0 = 96|1 = 97.
				// Byte 1 = (24|320|0) cast to byte = 88, keeping the month's low two bits at the
				// top. Byte 2 = 112|7 = 119. Byte 3 = (0|1920) cast = 128 (-128 signed), which
				// holds the minute's low two bits at the top.
				cmd_bytes[3] = (byte) ((id << 3) | (min << 6));
				cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));
				cmd_bytes[1] = (byte) ((day << 1) | (month << 6) | (hour >> 4));
				cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
				try {
					// Tag bytes are copied from index 5 on, after the five header bytes.
					byte[] b = time.tag.getBytes("utf-8");
					int l = b.length;
					int i;
					for (i = 0; i < l; i++) {
						cmd_bytes[i + 5] = b[i];
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// All 23 bytes are appended, so the payload length is 23 times the number of
				// entries; three enabled clocks give 69 bytes.
				int length = cmd_bytes.length;
				for (int i = 0; i < length; i++) {
					clist.add(cmd_bytes[i]);
				}
				id++;
			}
			if (clist != null && clist.size() > 0) {
				cmd_bytes = new byte[clist.size()];
				for (int j = 0; j < cmd_bytes.length; j++) {
					cmd_bytes[j] = clist.get(j);
				}
				// Wraps the payload in the settings command header with the clock key. The framed
				// bytes travel in an ask-action broadcast under the "clock_btyes" extra.
				byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key_2,
						cmd_bytes);
				Intent askIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
				askIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.clock_action);
				askIntent.putExtra("clock_btyes", cmd);
				sendBroadcast(askIntent);
			}
		} else {
			byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key_2,
					new byte[0]);
			Intent askIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
			askIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			sendBroadcast(askIntent);
		}
	}

	/**
	 * Only clocks whose openOrClose is 1 are sent. If none are enabled, the filtered list is empty
	 * and clockSetting sends the empty payload.
	 */
	private void initClocks(ArrayList<ClockEntity> clock_list) {
		if (clock_list != null && clock_list.size() > 0) {
			ArrayList<TimeField> tlist = new ArrayList<TimeField>();
			Iterator<ClockEntity> iter = clock_list.iterator();
			while (iter.hasNext()) {
				ClockEntity c = iter.next();
				if (c.getOpenOrClose() == 1) {
					TimeField field = new TimeField();
					field.setYear((byte) c.getYear());
					field.setMonth((byte) c.getMonth());
					field.setDay((byte) c.getDay());
					field.setRepeat((byte) c.getRepeat());
					field.tag = c.getClockName();
					// The time is stored as hour and minute joined by a colon; "07:30" splits into
					// hour 7 and minute 30. When the string is empty, hour and minute keep
					// whatever TimeField starts with.
					String timeString = c.getClock_time();
					if (timeString != null && !timeString.equals("")) {
						String[] t = timeString.split(":");
						field.setHour((byte) Integer.parseInt(t[0]));
						field.setMintue((byte) Integer.parseInt(t[1]));
					}
					tlist.add(field);
				}
			}
			clockSetting(tlist);
			// Disables the button and shows the pressed look for the 200 ms window, so repeated
			// taps cannot queue duplicate sends.
			submit_btn.setSelected(true);
			submit_btn.setEnabled(false);
			submit_btn.setTextColor(Color.WHITE);
			// The pressed look is shown for 200 ms without blocking the main thread.
			submit_btn.postDelayed(new Runnable() {
				public void run() {
					submit_btn.setEnabled(true);
					submit_btn.setSelected(false);
					submit_btn.setTextColor(Color.BLACK);
				}
			}, 200);
		} else {
			// A null or empty list still sends a framed command with no payload, and the button
			// look is not toggled.
			byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key_2,
					new byte[0]);
			Intent askIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
			askIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.clock_action);
			askIntent.putExtra("clock_btyes", cmd);
			sendBroadcast(askIntent);
		}
	}

	/**
	 * Builds the same concatenated 23-byte entries as clockSetting, from enabled clocks only, but
	 * returns the raw payload without the command header and sends nothing. Null or empty input
	 * returns an empty array.
	 */
	public static byte[] getBytesByClockList(ArrayList<ClockEntity> list) {
		byte[] extra = {};
		if (list != null && list.size() > 0) {
		ArrayList<TimeField> tlist = new ArrayList<TimeField>();
		Iterator<ClockEntity> iter = list.iterator();
		while (iter.hasNext()) {
			ClockEntity c = iter.next();
			if (c.getOpenOrClose() == 1) {
				TimeField field = new TimeField();
				field.setYear((byte) c.getYear());
				field.setMonth((byte) c.getMonth());
				field.setDay((byte) c.getDay());
				field.setRepeat((byte) c.getRepeat());
				field.tag = c.getClockName();
				String timeString = c.getClock_time();
				if (timeString != null && !timeString.equals("")) {
					String[] t = timeString.split(":");
					field.setHour((byte) Integer.parseInt(t[0]));
					field.setMintue((byte) Integer.parseInt(t[1]));
				}
				tlist.add(field);
			}
		}
		// Ids restart at 0 on each call and follow the order of enabled clocks in the given list.
		byte id = 0;
		if (id > 7) {
			id = 0;
		}
		byte[] cmd_bytes;
		ArrayList<Byte> clist = new ArrayList<Byte>();
		Iterator<TimeField> it = tlist.iterator();
		while (it.hasNext()) {
			TimeField time = it.next();
			cmd_bytes = new byte[23];
			byte repeat = (byte) time.repeat;
			byte year = time.year;
			byte month = time.month;
			byte day = time.day;
			byte hour = time.hour;
			byte min = time.mintue;
			cmd_bytes[4] = repeat;
			cmd_bytes[3] = (byte) ((id << 3) | (min << 6));
			cmd_bytes[2] = (byte) ((hour << 4) | (min >> 2));
			cmd_bytes[1] = (byte) ((day << 1) | (month << 6) | (hour >> 4));
			cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
			try {
				byte[] b = time.tag.getBytes("utf-8");
				int l = b.length;
				int i;
				for (i = 0; i < l; i++) {
					cmd_bytes[i + 5] = b[i];
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			for (byte c : cmd_bytes) {
				clist.add(c);
			}
			id++;
		}
		// Unboxes the collected bytes into a plain array. If no clock is enabled, the array has
		// length 0.
		extra = new byte[clist.size()];
		for (int j = 0; j < extra.length; j++) {
			extra[j] = clist.get(j);
		}
		}
		return extra;
	}
}
