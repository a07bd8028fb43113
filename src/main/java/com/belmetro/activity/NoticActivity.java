/*
 * Backs the reminder tab. The call, message and anti-lost switches each store their state and
 * broadcast a single enable or disable key. The long-sit switch and its interval, start, end and
 * weekday rows all store into MyApplication and then call sendLongSit, which rebuilds the whole
 * setting from the stored values. Every change needs the band connected: otherwise a switch is
 * turned back and the rows do not open. The clock row opens ClockListActivity regardless of the
 * connection. Weekday choices arrive from WeekDialog through getTimeField.
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.entity.LongSitEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.WeekDialog;

/**
 * The main screen's reminder tab. Each switch is stored through MyApplication and sent to the
 * service as an "AskAction" broadcast: call 25/32, message 33/34, anti-lost 35/36, long-sit 37
 * with the whole LongSitEntity under "long_sit". It also leads to the alarm clocks.
 */
public class NoticActivity extends BaseActivity implements WeekDialog.WeekSelectListener {

	private CheckBox call_cb, msg_cb, lost_cb;
	private TextView time_tv, start_tv, end_tv, week_tv;
	private String[] sitTimes;
	/**
	 * Labels "00" to "23"; the index equals the hour, so stored start and end hours select entries
	 * directly.
	 */
	private String[] hours = new String[24];
	private String[] weekArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notic_layout);
		sitTimes = getResources().getStringArray(R.array.long_sit_times);
		weekArray = getResources().getStringArray(R.array.weekdays);
		for (int i = 0; i < 24; i++) {
			hours[i] = i < 10 ? "0" + i : "" + i;
		}
		call_cb = initSwitch(R.id.call_notic_cb, application.getCallNotic());
		msg_cb = initSwitch(R.id.msg_notic_cb, application.getMsgNotic());
		lost_cb = initSwitch(R.id.lost_notic_cb, application.getLost_notice());
		// The long-sit box is not kept in a field. The listener treats any box other than the
		// three kept ones as the long-sit switch.
		initSwitch(R.id.long_sit_cb, application.getLongSitEnable());
		time_tv = (TextView) findViewById(R.id.long_sit_time_tv);
		start_tv = (TextView) findViewById(R.id.long_sit_start_tv);
		end_tv = (TextView) findViewById(R.id.long_sit_end_tv);
		week_tv = (TextView) findViewById(R.id.long_sit_week_tv);
		findViewById(R.id.long_sit_time_layout).setOnClickListener(this);
		findViewById(R.id.long_sit_start_layout).setOnClickListener(this);
		findViewById(R.id.long_sit_end_layout).setOnClickListener(this);
		findViewById(R.id.long_sit_week_layout).setOnClickListener(this);
		findViewById(R.id.clock_layout).setOnClickListener(this);
		showLongSit();
	}

	private CheckBox initSwitch(int id, boolean isOpen) {
		CheckBox box = (CheckBox) findViewById(id);
		// Restored before the listener is set, so showing the stored state sends nothing.
		box.setChecked(isOpen);
		box.setOnCheckedChangeListener(switchListener);
		return box;
	}

	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton box, boolean isChecked) {
			if (!application.isConnected) {
				Toast.makeText(NoticActivity.this, getResources().getString(R.string.ble_disconnet),
						Toast.LENGTH_SHORT).show();
				// Called from inside the listener, so the box turns back without telling it again.
				box.setChecked(!isChecked);
				return;
			}
			int key;
			if (box == call_cb) {
				application.editCallNotic(isChecked);
				key = isChecked ? CmdKeyValue.AskAction.tel_notic_enable : CmdKeyValue.AskAction.tel_notic_disable;
			} else if (box == msg_cb) {
				application.editMsgNotic(isChecked);
				key = isChecked ? CmdKeyValue.AskAction.msg_notic_enable : CmdKeyValue.AskAction.msg_notic_disable;
			} else if (box == lost_cb) {
				application.editLost_notice(isChecked);
				key = isChecked ? CmdKeyValue.AskAction.lost_notic_enable : CmdKeyValue.AskAction.lost_notic_disable;
			} else {
				// Long-sit stores its flag and then sends the whole setting under key 37, not a
				// single on/off key.
				application.editLongSitEnable(isChecked);
				sendLongSit();
				return;
			}
			Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
			intent.putExtra(CmdKeyValue.AskAction.Action_key, key);
			sendBroadcast(intent);
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clock_layout) {
			startActivity(new Intent(this, ClockListActivity.class));
			return;
		}
		if (!application.isConnected) {
			Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.long_sit_time_layout:
			// indexOf returns -1 when the stored minutes are not among sitTimes, and the dialog
			// then shows no item checked.
			showChoice(R.string.long_sit_time, sitTimes, indexOf(sitTimes, application.getLongSitTime()), v.getId());
			break;
		case R.id.long_sit_start_layout:
			showChoice(R.string.long_sit_start, hours, application.getLongSitStart(), v.getId());
			break;
		case R.id.long_sit_end_layout:
			showChoice(R.string.long_sit_end, hours, application.getLongSitEnd(), v.getId());
			break;
		case R.id.long_sit_week_layout:
			WeekDialog dialog = new WeekDialog(this, getDays());
			dialog.setWeekListener(this);
			dialog.show();
			break;
		}
	}

	/** Picking an item stores it for the row and sends the long-sit setting at once. */
	private void showChoice(int titleId, final String[] items, int checked, final int rowId) {
		new AlertDialog.Builder(this).setTitle(titleId)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (rowId == R.id.long_sit_time_layout) {
							// Interval items must parse as integers. The start and end hours store
							// the picked index, which equals the hour.
							application.editLongSitTime(Integer.parseInt(items[which]));
						} else if (rowId == R.id.long_sit_start_layout) {
							application.editLongSitStart(which);
						} else {
							application.editLongSitEnd(which);
						}
						dialog.dismiss();
						// Both calls read back from the preferences, so the edit above must come
						// first for the new value to be shown and sent.
						showLongSit();
						sendLongSit();
					}
				}).show();
	}

	private static int indexOf(String[] items, int value) {
		for (int i = 0; i < items.length; i++) {
			// Integer.parseInt throws on an entry that is not a number.
			if (Integer.parseInt(items[i]) == value) {
				return i;
			}
		}
		return -1;
	}

	/** The stored weekdays as WeekDialog takes them: 1 per day, Monday first. */
	private int[] getDays() {
		String s = application.getLongSitWeekDays();
		int[] days = new int[7];
		// Both bounds apply: a string shorter than seven characters leaves the remaining days at
		// 0, and extra characters are ignored.
		for (int i = 0; i < days.length && i < s.length(); i++) {
			days[i] = s.charAt(i) == '1' ? 1 : 0;
		}
		return days;
	}

	private void showLongSit() {
		time_tv.setText(String.valueOf(application.getLongSitTime()));
		start_tv.setText(hours[application.getLongSitStart()]);
		end_tv.setText(hours[application.getLongSitEnd()]);
		int[] days = getDays();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			if (days[i] == 1) {
				// For example, days {1,1,0,0,0,0,0} show the first two weekdays array labels,
				// separated by a space.
				b.append(b.length() > 0 ? " " : "").append(weekArray[i]);
			}
		}
		week_tv.setText(b.toString());
	}

	/** Key 37: the stored long-sit setting, repeat bit i for weekday i (Monday first). */
	private void sendLongSit() {
		int[] days = getDays();
		int repeat = 0;
		for (int i = 0; i < days.length; i++) {
			if (days[i] == 1) {
				// For example, "1111100" sets bits 0 to 4, so repeat is 31. Seven bits reach at
				// most 127, which fits the byte cast below.
				repeat |= 1 << i;
			}
		}
		LongSitEntity entity = new LongSitEntity();
		entity.setDays(days);
		entity.setStart((byte) application.getLongSitStart());
		entity.setEnd((byte) application.getLongSitEnd());
		entity.setSit((byte) application.getLongSitTime());
		entity.setOpen((byte) (application.getLongSitEnable() ? 1 : 0));
		entity.setReapte((byte) repeat);
		Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
		intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.long_notic);
		intent.putExtra("long_sit", entity);
		sendBroadcast(intent);
	}

	@Override
	public int[] getTimeField(int[] weeks) {
		StringBuilder b = new StringBuilder();
		for (int w : weeks) {
			// Any value other than 1 is stored as '0'. The stored string has one character per
			// entry of weeks.
			b.append(w == 1 ? '1' : '0');
		}
		application.editLongSitWeekDays(b.toString());
		showLongSit();
		sendLongSit();
		return weeks;
	}

	@Override
	public void cancelSetting() {
	}

	@Override
	public void dismissListener() {
	}
}
