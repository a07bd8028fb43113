/*
 * Lets the user pick an alarm time on two wheels, a label and repeat weekdays, then saves the
 * alarm through SmaDao. It either adds a new row or updates the ClockEntity passed in the intent.
 * onResume picks the mode from the isModify extra and, when modifying, loads the wheels, the
 * weekday label and the name from that entity. WeekDialog reports choices through getTimeField,
 * which turns the weekday flags into the repeat bitmask in field and posts a message so the label
 * is rebuilt on the main thread. clockSetting packs TimeField entries into 5-byte records and
 * broadcasts them as a clock setting command.
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.ble.CmdManager;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.WeekDialog;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements WeekDialog.WeekSelectListener,OnItemSelectedListener{

	/**
	 * Message code posted by getTimeField and handled by handler to rebuild the weekday label.
	 */
	private final int select_day = 0x10;
	/**
	 * Alarm time chosen on the wheels: set to the current time in initUI, replaced from the entity
	 * in modify mode, and updated by onItemSelected on every wheel change.
	 */
	private byte TMinute;
	private byte Thour;
	private ImageButton back_btn;
	private LinearLayout name_layout;
	private LinearLayout week_layout;
	private TextView weeks_v;
	private TextView name_v;
	private WeekDialog weekDialog;
	List<String> hourData = new ArrayList<String>();
	List<String> minData = new ArrayList<String>();
	private ImageButton submit;
	/**
	 * Holds the repeat bitmask built by getTimeField; both submit paths refuse to save while it is
	 * zero or below.
	 */
	private TimeField field = new TimeField();
	ArrayList<TimeField> tlist = new ArrayList<TimeField>();
	/**
	 * Current date and time, refreshed by getCurrentTime on every onResume; the date stored with a
	 * saved alarm comes from these.
	 */
	private byte year;
	private byte month;
	private byte day;
	private byte currentHour;
	private byte currentMinute;
	private WheelView hourWV;
	private WheelView minuteWV;
	private ClockEntity clockEntity;
	private String [] weekArray;
	private SmaDao dao;
	private String userAccount;
	/**
	 * Weekday flags loaded from the entity in modify mode and replayed by cancelSetting, so
	 * cancelling the week dialog restores them; stays null when adding.
	 */
	private int[] cancelWeeks = null;
	boolean isModify = false;
	/**
	 * Set once the week dialog has been opened; modifyClock copies weekDays into the entity only
	 * when it is true, so weekdays left untouched keep their stored values.
	 */
	private boolean weekDialogisChecked;
	private int[] mWeeks;
	/**
	 * Latest flags from the week dialog, index 0 Monday through 6 Sunday as mapped in onResume;
	 * replaced by whatever array the dialog hands over.
	 */
	private int[] weekDays = new int[8];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_add_layout);
		// application and context come from BaseActivity; the account is stored with every saved
		// alarm.
		userAccount = application.getAccount();
		weekArray = context.getResources().getStringArray(R.array.weekdays);
		initUI();
		dao = new SmaDao(context);
		
	}
	
	private void getCurrentTime(){
		Calendar c = Calendar.getInstance();
		// Years since 2000 in six bits, as the 6-bit year field packed by clockSetting and the
		// service's time setting take it.
		byte year  = (byte) ((c.get(Calendar.YEAR) - 2000) & 0x3f);//年
		byte month = (byte) (c.get(Calendar.MONTH)+1);//月
		byte day   = (byte) c.get(Calendar.DAY_OF_MONTH);//日
		byte hour  = (byte) c.get(Calendar.HOUR_OF_DAY);//时
		byte mintue  = (byte) c.get(Calendar.MINUTE);//分
		currentHour = hour;
		currentMinute = mintue;
	    this.year = year;
	    this.month = month;
	    this.day = day;
	}

	private void initUI() {
		week_layout = ((LinearLayout) findViewById(R.id.week_layout));
		name_layout = (LinearLayout) findViewById(R.id.name_layout);
		name_layout.setOnClickListener(this);
		week_layout.setOnClickListener(this);
		weeks_v = (TextView) findViewById(R.id.weekdays);
		name_v = (TextView) findViewById(R.id.clock_name);
		weekDialog = new WeekDialog(context,mWeeks);
		weekDialog.setWeekListener(this);
		
		
		// Labels are zero-padded two-digit strings, so index 7 shows "07"; onItemSelected parses
		// them back, so a wheel index equals its hour or minute.
		for (int i = 0; i < 24; i++) {
			 hourData.add(i < 10 ? "0" + i : i + "");
		}
		for (int j = 0; j < 60; j++) {
			minData.add(j < 10 ? "0" + j : j + "");
		}
		hourWV = (WheelView) findViewById(R.id.hour_wv);
		minuteWV = (WheelView) findViewById(R.id.mintue_wv);
		hourWV.setOnItemSelectedListener(this);
		minuteWV.setOnItemSelectedListener(this);
		// The view id passed with the adapter comes back as the id argument of onItemSelected,
		// which is how one listener tells the two wheels apart.
		hourWV.setAdapter(new ArrayWheelAdapter((ArrayList) hourData,hourData.size()),R.id.hour_wv);
		minuteWV.setAdapter(new ArrayWheelAdapter((ArrayList) minData,minData.size()),R.id.mintue_wv);
		Date date = new Date();
		int hours  = date.getHours();
		int minutes = date.getMinutes();
		// Set in advance so that saving without touching the wheels uses the current time.
		Thour = (byte) hours;
		TMinute = (byte) minutes;
		hourWV.setCurrentItem(hours);
		minuteWV.setCurrentItem(minutes);
		
		submit = (ImageButton) findViewById(R.id.submit_btn);
		submit.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the date stored on save is the date of the last resume.
		getCurrentTime();
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("isModify", false);
		if(isModify){
			clockEntity = (ClockEntity) intent.getSerializableExtra("clock_entity");
			String clock_time = clockEntity.getClock_time();
			// Expects "HH:mm" as written by setClock_timeFormat; for example "07:30" gives hour 7
			// and minute 30.
			String [] split = clock_time.split(":");
			int hour = Integer.parseInt(split[0]);
			int min = Integer.parseInt(split[1]);
			Thour = (byte) hour;
			TMinute = (byte) min;
			hourWV.setCurrentItem(hour);
			minuteWV.setCurrentItem(min);
			// Monday-to-Sunday order matches the indices used by getTimeField and initDays.
			int[] mWeeks = new int[] { clockEntity.getMon_day(), clockEntity.getTues_day(), clockEntity.getWes_day(), clockEntity.getThur_day(), clockEntity.getFrid_day(), clockEntity.getSta_day(), clockEntity.getSun_day() };
			field.repeat = clockEntity.getRepeat();
			cancelWeeks = mWeeks;
			initDays(mWeeks);
			// Rebuilt with the stored weekday flags and registered again as listener, replacing
			// the dialog made in initUI.
			weekDialog = new WeekDialog(context,mWeeks);
			weekDialog.setWeekListener(ClockSettingActivity.this);
			name_v.setText(clockEntity.getClockName());
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			// Add mode: builds a new entity from the current selection and inserts it on a worker
			// thread; finish runs without waiting for the insert.
			if(!isModify){
				tlist.clear();
				field.year = year;
				field.month = month;
				// A zero mask means no weekday was chosen, so nothing is saved and the screen
				// stays open.
				if(field.repeat <= 0){
					Toast.makeText(this, getResources().getString(R.string.setting_not_finish), Toast.LENGTH_SHORT).show();
					return;
				}
				if(field.repeat <= 0  && (Thour < currentHour | TMinute < currentMinute) )
				field.day = (byte)(day + 1);
				else
				field.day = day;
				field.hour = Thour;
				field.mintue = TMinute;
				tlist.add(field);
				clockEntity = new ClockEntity();
				for(int j = 0; j < weekDays.length; j++){
					clockEntity.setMon_day(weekDays[0]);
					clockEntity.setTues_day(weekDays[1]);
					clockEntity.setWes_day(weekDays[2]);
					clockEntity.setThur_day(weekDays[3]);
					clockEntity.setFrid_day(weekDays[4]);
					clockEntity.setSta_day(weekDays[5]);
					clockEntity.setSun_day(weekDays[6]);
				}
				setClock_timeFormat(Thour,TMinute);
				// New alarms start switched on.
				clockEntity.setOpenOrClose(1);
				clockEntity.setAccount(userAccount);
				clockEntity.setClockName(name_v.getText().toString());
				clockEntity.setYear(year);
				clockEntity.setMonth(month);
				clockEntity.setDay(day);
				clockEntity.setRepeat(field.repeat);
			
				new Thread(new Runnable() {
					public void run() {
						dao.addNewClock(userAccount, clockEntity);
						
					}
				}).start();
			}else{
				// Modify mode applies the same zero-mask check before updating.
				if (field.repeat <= 0) {
					Toast.makeText(this, getResources().getString(R.string.setting_not_finish), 50).show();
					return;
				}
				modifyClock();
			}
			
			finish();
			break;
		case R.id.week_layout://设置闹钟重复日期
			week_layout.setSelected(true);
			weekDialog.show();
			weekDialogisChecked = true;
			break;
		case R.id.name_layout://设置闹钟名字
			name_layout.setSelected(true);
			// LengthFilter caps the label at 6 chars, and the positive button also rejects labels
			// over 18 UTF-8 bytes; six three-byte characters make exactly 18 and pass.
			final EditText et = new EditText(this);
			InputFilter lengthfilter = new InputFilter.LengthFilter(6);
			InputFilter[] filters = {lengthfilter};
			et.setFilters(filters);
			new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.clock_label))
			.setView(et)
			.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						name_layout.setSelected(false);
						// Dialog keeps its shown state in the private mShowing field; forcing it
						// true lets the following dismiss close a dialog that the positive button
						// kept open earlier.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			})
			.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tag = et.getText().toString();
					// An empty entry leaves the old label unchanged, and the dialog closes as
					// usual after the click.
					if(!TextUtils.isEmpty(tag)){
						try {
							byte[] b = tag.getBytes("UTF-8"); 
							if(b.length > 18){
								Toast.makeText(ClockSettingActivity.this, R.string.the_lable_is_too_long, Toast.LENGTH_SHORT).show();
								try {
									// With mShowing false, the dismiss that AlertDialog performs
									// after a button click treats the dialog as already hidden and
									// does nothing, so the dialog stays open for another try.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (NoSuchFieldException e1) {
									e1.printStackTrace();
								} catch (IllegalAccessException e1) {
									e1.printStackTrace();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								}
							}else{
								name_v.setText(tag);
								name_layout.setSelected(false);
								
								try {
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (NoSuchFieldException e1) {
									e1.printStackTrace();
								} catch (IllegalAccessException e1) {
									e1.printStackTrace();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					}
				}
			}).create().show();
			break;
		}
	}
	
	/**
	 * Zero-pads each part to two digits: hour 7 and minute 5 give "07:05"; hour 12 and minute 5
	 * give "12:05".
	 */
	private void setClock_timeFormat(byte hour,byte min){
		if(hour < 10 && min < 10){
			clockEntity.setClock_time("0"+hour+":0"+min);
		}else if(hour < 10 && min >= 10){
			clockEntity.setClock_time("0"+hour+":"+min);
		}else if(hour >= 10 && min >= 10){
			clockEntity.setClock_time(hour+":"+min);
		}else{
			clockEntity.setClock_time(hour+":"+"0"+min);
		}
	}
	
	
	/**
	 * Updates the entity loaded in onResume and writes it with dao.modifyClock on the calling
	 * thread; a positive row count shows a toast and closes the screen.
	 */
	private void modifyClock(){
		if(clockEntity != null){
			setClock_timeFormat(Thour,TMinute);
			clockEntity.setClockName(name_v.getText().toString());
			if (weekDialogisChecked){
				for(int j = 0; j < weekDays.length; j++){
					clockEntity.setMon_day(weekDays[0]);
					clockEntity.setTues_day(weekDays[1]);
					clockEntity.setWes_day(weekDays[2]);
					clockEntity.setThur_day(weekDays[3]);
					clockEntity.setFrid_day(weekDays[4]);
					clockEntity.setSta_day(weekDays[5]);
					clockEntity.setSun_day(weekDays[6]);
				}
			}
			
			clockEntity.setYear(year);
			clockEntity.setMonth(month);
			clockEntity.setDay(day);
			clockEntity.setRepeat(field.repeat);
			int rt = dao.modifyClock(clockEntity.get_id(), clockEntity);
			if(rt > 0){
				Toast.makeText(context, "操作成功", 80).show();
				finish();
			}
		}
	}



	/**
	 * Each TimeField becomes 5 bytes, appended in list order, with an id counting up from 0 per
	 * entry. The bytes are wrapped by CmdManager.GetCmdBytes under the clock setting key and sent
	 * as a broadcast with the clock action. A null or empty list sends nothing.
	 */
	public void clockSetting(List<TimeField> tlist) {
		if (tlist == null || tlist.size() <= 0)
			return;
		    byte  id = 0;
		if(id > 7)
			id = 0;
		ArrayList<Byte> clist = new ArrayList<Byte>();
		byte[] cmd_bytes;
		for (TimeField time : tlist) {
			cmd_bytes = new byte[5];
			byte repeat = (byte) time.repeat;
			byte year   = time.year;
			byte month  = time.month;
			byte day    = time.day;
			byte hour   = time.hour;
			byte min    = time.mintue;
			// Layout: byte0 holds year in bits 7-2 and month bits 3-2; byte1 holds month bits 1-0
			// in bits 7-6, day in bits 5-1 and hour bit 4 in bit 0; byte2 holds hour bits 3-0 in
			// the high nibble and minute bits 5-2 low; byte3 holds minute bits 1-0 in bits 7-6 and
			// id in bits 5-3; the byte casts drop bits shifted past bit 7.
			cmd_bytes[4] = repeat;
			cmd_bytes[3] = (byte) ((id << 3) | (min << 6));
			cmd_bytes[2] = (byte)((hour << 4) | min >> 2);
			cmd_bytes[1] = (byte) ((day <<1) | (month << 6) | (hour >> 4));
			// Example with year 20, month 5, day 10, hour 7, minute 30, id 0 and repeat 5: byte0
			// 0x51, byte1 0x54, byte2 0x77, byte3 0x80, byte4 0x05.
			cmd_bytes[0] = (byte) ((year << 2) | (month >> 2));
			for (byte c : cmd_bytes) {
				clist.add(Byte.valueOf(c));// 此处要做一次封箱
			}
			id ++ ;
		}
		if (clist != null && clist.size() > 0) {
			  // Copies the boxed list into a flat array in the same order for CmdManager.
			  cmd_bytes = new byte[clist.size()];
			for(int j=0;j<cmd_bytes.length;j++){
				cmd_bytes[j] = clist.get(j);
			}
			byte[] cmd = CmdManager.GetCmdBytes(CmdKeyValue.SettingCMD.setting_cmd, CmdKeyValue.SettingCMD.clock_key, cmd_bytes);
			Intent askIntent  = new Intent(CmdKeyValue.AskAction.AskActionString);
			askIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.clock_action);
			askIntent.putExtra("clock_btyes",cmd);
			sendBroadcast(askIntent);
		}
	}


	@Override
	public int[] getTimeField(int[] weeks) {
		weekDays = weeks;
		field.repeat = 0 ;
		if(weeks != null && weeks.length > 0){
			for (int i = 0; i < weeks.length; i++) {
				if(weeks[i] == 1)
					field.repeat += Math.pow(2, i);
			}
		}
		handler.sendEmptyMessage(select_day);
		return weeks;
	}

	/**
	 * Joins the weekArray names for each flag equal to 1 at indices 0 to 6, separated by spaces;
	 * entries past index 6 are ignored, and null or empty input leaves the label unchanged.
	 */
	private void initDays(int[] weeks) {
		if(weeks != null && weeks.length > 0){
			StringBuffer buffer = new StringBuffer();
			int i = 0;
			for (int j : weeks) {
				if(j == 1){
					if(i == 0)
						buffer.append(weekArray[0]);
					else if(i == 1){
						buffer.append(" ");
						buffer.append(weekArray[1]);
					}else if(i == 2){
						buffer.append(" ");
						buffer.append(weekArray[2]);
					}else if(i == 3){
						buffer.append(" ");
						buffer.append(weekArray[3]);
					}else if(i == 4){
						buffer.append(" ");
						buffer.append(weekArray[4]);
					}else if(i == 5){
						buffer.append(" ");
						buffer.append(weekArray[5]);
					}else if(i == 6){
						buffer.append(" ");
						buffer.append(weekArray[6]);
					}
				}
				i++;
			}
			weeks_v.setText(buffer.toString());
		}
	}
	

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case select_day:
				initDays(weekDays);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void dismissListener() {
		week_layout.setSelected(false);
	}

	@Override
	public void cancelSetting() {
		// Replays the weekday flags loaded in onResume; in add mode these are null, which clears
		// weekDays and resets the mask to 0.
		getTimeField(cancelWeeks);
	}

	@Override
	public void onItemSelected(int index, int id) {
		switch(id){
		case R.id.hour_wv:
			// Parses the label instead of using the index; because the labels are zero-padded
			// numbers, the two agree.
			Thour = (byte) Integer.parseInt(hourData.get(index));
			break;
		case R.id.mintue_wv:
			TMinute = (byte) Integer.parseInt(minData.get(index));
			break;
		}
		
	}

}
