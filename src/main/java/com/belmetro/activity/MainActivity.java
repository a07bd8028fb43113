/*
 * Hosts the app's main screen, which switches between embedded child screens and keeps the
 * Bluetooth link and daily upload going. onCreate builds the views, checks BLE support, registers
 * two broadcast receivers, and may start BlueToothService or broadcast a daily upload request.
 * Taps on the bottom bar and menu update item_index and post it, 50 ms later, to the hanler
 * Handler. That Handler swaps content_layout to the decor view of a child activity run by the
 * LocalActivityManager. A second Handler and a sleeping thread together form the
 * double-back-to-exit timer.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACACL;
import com.accloud.service.ACException;
import com.accloud.service.ACFileInfo;
import com.accloud.service.ACFileMgr;
import com.bestmafen.utils.L;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.camera.CameraAty;
import com.belmetro.healthtracker.R;
import com.belmetro.tools.ShowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends ActivityGroup implements OnClickListener,HomeKeyListener {

	public static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Built once per class load and reused each time the notification-access prompt sends the user
	 * to the system settings page.
	 */
	public static final Intent NOTIFICATION_LISTENER_INTENT = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
	public static final Intent ACCESSIBILITY_INTENT = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	private ImageView sport_btn, sleep_btn, action_btn, notic_btn, setting_btn, out_point;
	private ImageButton pair_btn, heart_btn, camera_btn;
	/**
	 * Ids given to the LocalActivityManager; starting a child again under the same id reuses that
	 * running child rather than creating a new one.
	 */
	private final String sport_action  = "sport";
	private final String sleep_action  = "sleep";
	private final String notic_action  = "notic";
	private final String setting_action  = "setting";
	
	private LinearLayout sport_item, sleep_item, notic_item, setting_item,heart_ll;
	private RelativeLayout menu_layout;
	private TextView sport_name, sleep_name, notic_name, setting_name;
	private View sub_view;
	private LinearLayout content_layout;
	private MyApplication application;
	private Context context;
	private HomeKeyEventReceiver homeKeyListener;
	private static final String FILE_NAME = "/share_pic.jpg";
	public static String SHARE_IMAGE;
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * Tab that the last click selected: 0 sport, 1 sleep, 2 menu toggle, 3 notice, 4 setting; the
	 * same numbers are the message codes hanler switches on.
	 */
	private int item_index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		context = this;
		application = (MyApplication) getApplication();
		application.editQota(false);
		initUI();
		isBLESupported();
		
		// Both receivers registered here must stay paired with the unregisterReceiver calls in
		// onDestroy, or the activity leaks them.
		homeKeyListener=new HomeKeyEventReceiver(this);
		 registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		 bleConnetedListener=new BleListener();
		 registerReceiver(bleConnetedListener, new IntentFilter(CmdKeyValue.Action.BleConnecting));

		// Only logged-in users trigger the once-per-day upload broadcast.
		if (application.getHasLogin()) {
			uploadData();
		}
		// Starts the Bluetooth service only when a watch was paired earlier and the application
		// does not report a live connection.
		boolean hasBond=application.getBonded();
        if(hasBond&&!application.isConnected){
        	L.i("MainActivity >>>> startService");
        	startService(new Intent(MainActivity.this,BlueToothService.class));
        }
        
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so a watch type changed in the settings child is reflected when
		// this screen returns; only the type string "SM07" shows the heart-rate row.
		mType = application.getWatchType();
		if(mType.equals("SM07")){
			heart_ll.setVisibility(View.VISIBLE);
		}else{
			heart_ll.setVisibility(View.GONE);
		}
		// The notification-listener settings page and its secure setting are used only from API 18
		// on, so older devices skip the prompt.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(!isNotificationListenerActived()){
					showNotifiListnerPrompt();
			}
		}
	}
	
	/**
	 * Reads the secure setting that lists enabled notification listeners and reports true only
	 * when this app's notification service component appears in it. A null setting, meaning none
	 * is enabled, gives false.
	 */
	public boolean isNotificationListenerActived(){
		String strListener = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
		if(strListener!=null){
			if(strListener.contains("com.belmetro.healthtracker/com.belmetro.NotificationService")){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Shows a two-button dialog: cancel just closes it, confirm closes it and opens the
	 * notification-access settings, where the user can enable the listener.
	 */
	private void showNotifiListnerPrompt(){
		final Dialog dialog=new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content=(TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel=(TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit=(TextView) dialog.findViewById(R.id.delete_submit);
		content.setText(getResources().getString(R.string.notification));
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(NOTIFICATION_LISTENER_INTENT);
			}
		});
		dialog.show();
	}

	private void initUI() {
		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		sport_btn = (ImageView) findViewById(R.id.sport_btn);
		sleep_btn = (ImageView) findViewById(R.id.sleep_btn);
		notic_btn = (ImageView) findViewById(R.id.notic_btn);
		setting_btn = (ImageView) findViewById(R.id.setting_btn);
		sport_item = (LinearLayout) findViewById(R.id.sport_item);
		sleep_item = (LinearLayout) findViewById(R.id.sleep_item);
		action_btn = (ImageView) findViewById(R.id.action_btn);
		notic_item = (LinearLayout) findViewById(R.id.notic_item);
		setting_item = (LinearLayout) findViewById(R.id.setting_item);

		sport_name = (TextView) findViewById(R.id.sport_item_name);
		sleep_name = (TextView) findViewById(R.id.sleep_item_name);
		notic_name = (TextView) findViewById(R.id.notic_item_name);
		setting_name = (TextView) findViewById(R.id.setting_item_name);

		action_btn.setOnClickListener(this);
		sport_item.setOnClickListener(this);
		sleep_item.setOnClickListener(this);
		notic_item.setOnClickListener(this);
		setting_item.setOnClickListener(this);
		menu_layout = (RelativeLayout) findViewById(R.id.menu);
		heart_ll = (LinearLayout) findViewById(R.id.heart_ll);
		heart_btn = (ImageButton) findViewById(R.id.heart_btn);
		heart_btn.setOnClickListener(this);
		camera_btn = (ImageButton) findViewById(R.id.camera_btn);
		heart_btn.setOnClickListener(this);
		camera_btn.setOnClickListener(this);
		out_point = (ImageView) findViewById(R.id.out_point);
		out_point.setOnClickListener(this);

		// Marks sport as the first tab; message 10 matches no tab case, so hanler's default branch
		// loads SportActivity as the first content.
		sport_item.setSelected(true);
		hanler.sendEmptyMessageDelayed(10, 50);

	}

	/**
	 * Each tab click hides the menu, highlights the tab and records item_index; the content swap
	 * itself happens later in hanler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sport_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(0);
			item_index = 0;
			break;
		case R.id.sleep_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(1);
			item_index = 1;
			break;
		case R.id.action_btn:
			// The menu button only toggles menu visibility; item_index 2 makes hanler re-add the
			// current child view, not load a new one.
			if (menu_layout.getVisibility() == View.GONE
					| menu_layout.getVisibility() == View.INVISIBLE) {
				menu_layout.setVisibility(View.VISIBLE);

			} else {
				menu_layout.setVisibility(View.GONE);
			}
			
			item_index = 2;
			break;
		case R.id.notic_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(3);
			item_index = 3;
			break;
		case R.id.setting_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(4);
			item_index = 4;
			break;
		case R.id.out_point:
			menu_layout.setVisibility(View.GONE);	
			break;
		case R.id.heart_btn:
			startActivity(new Intent(this, HeartActivity.class));

			break;
		case R.id.camera_btn:
			// Broadcasts a camera request with camera_btyes set to 1 before opening CameraAty.
			Intent message=new Intent(CmdKeyValue.AskAction.AskActionString);
			message.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.camera);
			message.putExtra("camera_btyes",1);
			sendBroadcast(message);
			startActivity(new Intent(this, CameraAty.class));

			break;
		}
		// Posting with a 50 ms delay runs the view swap after the click handling returns.
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	/**
	 * If the device has no Bluetooth adapter, nothing is asked; otherwise a disabled adapter
	 * triggers the system enable dialog, whose result arrives in onActivityResult.
	 */
	private void showBLEDialog() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	private void syncOpen() {
		Intent askIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
		askIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.sync_open_action);
		context.sendBroadcast(askIntent);
	}

	/**
	 * Clears every tab's selected state and grey text, then highlights only the chosen one in dark
	 * blue; position 2 selects the menu button and changes no label.
	 */
	private void clickCheck(int position) {
		sleep_btn.setSelected(false);
		notic_btn.setSelected(false);
		setting_btn.setSelected(false);
		sport_btn.setSelected(false);
		action_btn.setSelected(false);

		sleep_name.setTextColor(getResources().getColor(android.R.color.darker_gray));
		notic_name.setTextColor(getResources().getColor(android.R.color.darker_gray));
		setting_name.setTextColor(getResources().getColor(android.R.color.darker_gray));
		sport_name.setTextColor(getResources().getColor(android.R.color.darker_gray));
		switch (position) {
		case 0:
			sport_btn.setSelected(true);
			sport_name.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			break;
		case 1:
			sleep_btn.setSelected(true);
			sleep_name.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			break;
		case 2:
			action_btn.setSelected(true);
			break;
		case 3:
			notic_btn.setSelected(true);
			notic_name.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			break;
		case 4:
			setting_btn.setSelected(true);
			setting_name.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
			break;

		}
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	/**
	 * Every message first empties content_layout, then fills sub_view by message code and adds it
	 * back. Codes 0, 1, 3 and 4 start or resume the matching child activity. Code 2 keeps the
	 * previous sub_view. Code 100 restarts the Bluetooth service when bonded but not connected.
	 * Any other code, such as 10 from initUI, loads sport and hides the menu.
	 */
	private Handler hanler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			content_layout.removeAllViews();
			switch (msg.what) {
			case 0:
				sub_view = MainActivity.this.getLocalActivityManager()
						.startActivity(sport_action,new Intent(context, SportActivity.class)).getDecorView();
				
				break;
			case 1:
				sub_view = MainActivity.this.getLocalActivityManager()
						.startActivity(sleep_action,new Intent(context, SleepActivity.class)).getDecorView();
				
				break;
			case 2:
				break;
			case 3:
				sub_view = MainActivity.this.getLocalActivityManager()
						.startActivity(notic_action, new Intent(context, NoticActivity.class)).getDecorView();
				break;
			case 4:
				sub_view = MainActivity.this.getLocalActivityManager()
						.startActivity(setting_action, new Intent(context, SettingActivity.class)).getDecorView();
				break;
			case 100:
				 boolean hasBond=application.getBonded();
				 if(hasBond&&!application.isConnected){
					 L.i("startService");
					 startService(new Intent(MainActivity.this,BlueToothService.class));
				 }
				break;

			default:
				if (msg.what != 2) {
					sub_view = MainActivity.this.getLocalActivityManager()
							.startActivity(sport_action, new Intent(context, SportActivity.class)).getDecorView();
					menu_layout.setVisibility(View.GONE);
				}
				break;
			}

			content_layout.removeAllViews();
			content_layout.addView(sub_view);
		}

	};

	/**
	 * Called through HomeKeyListener; it records this screen as the application's current
	 * activity, which onDestroy clears to an empty string.
	 */
	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(MainActivity.class.getName());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.editCurActivity("");
		unregisterReceiver(homeKeyListener);
		unregisterReceiver(bleConnetedListener);
	}

	private BleListener bleConnetedListener;
	/**
	 * Fires on the BleConnecting broadcast but shows the "connected" toast only when the
	 * application flag says the link is up.
	 */
	private class BleListener extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(application.isConnected){
				ShowToast.show(MainActivity.this, getResources().getString(R.string.connet_okay));

			}
		
		}
		
	}
	/**
	 * Number of back presses within the current 1.5 s window; backHandler resets it.
	 */
	private int press_num = 0;
	@Override
	public void onBackPressed() {
		// With the menu open, back only closes it. Otherwise the first press shows a hint and sets
		// press_num to 1, and a second press within 1500 ms finishes every activity in atyList and
		// then this one.
		if(menu_layout.getVisibility() == View.GONE | menu_layout.getVisibility() == View.INVISIBLE){
			if(press_num >= 1){
				ArrayList<Activity> actlist = MyApplication.atyList;
				if(actlist != null && actlist.size() >0){
					for(Activity ac:actlist){
						ac.finish();
					}
				}
				finish();
			}
			else{
				Toast.makeText(context, getResources().getString(R.string.back_press_message), Toast.LENGTH_SHORT).show();
			}
			press_num ++;
			// The sleeping thread posts 100 to backHandler after 1500 ms, so press_num returns to
			// 0 and a later single press only shows the hint again.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					SystemClock.sleep(1500);
					backHandler.sendEmptyMessage(100);
				}
			}).start();
		}else{
			menu_layout.setVisibility(View.GONE);
		}

	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// Refusing to enable Bluetooth closes the main screen.
			if(resultCode != RESULT_OK){
				finish();
			}
			break;
		default:
			break;
		}
    }
	
	/**
	 * Without BLE support, activities in atyList and this one are finished; otherwise the user is
	 * asked to switch Bluetooth on if it is off.
	 */
	private void isBLESupported(){
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this,getResources().getString(R.string.no_ble), Toast.LENGTH_SHORT).show();
			ArrayList<Activity> actlist = MyApplication.atyList;
			if(actlist != null && actlist.size() >0){
				for(Activity ac:actlist){
					ac.finish();
				}
			}
			finish();
			return;
		}else{
			showBLEDialog();
		}
	}
	  /**
	   * Formats today as yyyyMMdd in the default locale and parses it, giving an eight-digit int
	   * that can be compared directly with the stored sync day.
	   */
	  public int getCurDate() {
	    	Date dt = new Date();
			DateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			return Integer.parseInt(ft.format(dt));
	    }
	
	 /**
	  * Sends the upload broadcast, with the account attached, only when the stored sync day
	  * differs from today's eight-digit date; on a match only a log line is written.
	  */
	 private void uploadData(){
		  int syncDay=application.getSyncDay();
		  if(syncDay==getCurDate()){
			  L.i("今天  已经 上传过>>>>上次上传时间："+syncDay);
		  }else{
			  L.i("今天  还没  上传过>>>>上次上传时间："+syncDay);
			  Intent syncIntent=new Intent("android.alarm.logs.action");
			  syncIntent.putExtra("userAccount",application.getAccount());
			  sendBroadcast(syncIntent);
		  }
	  }

	  
	  private String mType;
	  // resets the double-back-press counter after the delay
	  private Handler backHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				press_num = 0;
				break;

			default:
				break;
			}
		}
		  
	  };
	  
	  /**
	   * Uploads the crash log at the application's stored path under the name "crash_" plus the
	   * account plus ".log", with public read and write access. Only a successful upload clears
	   * the stored path; on error the path is kept and the error code is logged.
	   */
	  private void uploadCrashLogToAC(){
			L.i("uploadCrashLogToAC()");
			String fileName = "crash_"+application.getAccount()+".log";
			ACFileMgr fileMgr = AC.fileMgr();
			ACACL acl = new ACACL();
			acl.setPublicReadAccess(true);     
			acl.setPublicWriteAccess(true);
			ACFileInfo fileInfo = new ACFileInfo(Config.header_dir, fileName);
			fileInfo.setACL(acl);
			fileInfo.setFile(application.getCrashLogUrl());

			fileMgr.uploadFile(fileInfo, null, new VoidCallback() {

				@Override
				public void success() {
					Log.e("UpLoadCrashLog", "devuser upload success");
					application.editCrashLogUrl("");
				}

				@Override
				public void error(ACException exception) {
					Log.e("UpLoadCrashLog", "devuser upload error,errorcode = "+exception.getErrorCode());

				}
			});
		}

	  
}
