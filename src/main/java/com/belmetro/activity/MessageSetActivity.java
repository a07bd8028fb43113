/*
 * Lists the installed apps the user can pick for message reminders on the watch, with a checkbox
 * per app whose state is kept in the "sma" preferences under the app's package name. initView
 * starts a spinning loading icon. Each onResume scans packages on a background thread. getAppInfos
 * stores the result and posts SUCCESS, and the Handler then runs initData on the main thread,
 * which stops the spinner and attaches the adapter.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bestmafen.utils.L;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.AppInfo;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择短信提醒App的Activity
 */
public class MessageSetActivity extends Activity{
	private ListView applist_lv;
	private ImageView loading;
	private ImageButton msg_back_btn;
	private SharedPreferences preferences;
	private SmaDao dao;
	private PackageManager pm;
	private List<AppInfo> appInfos;
	private RotateAnimation animation;
	private static final int SUCCESS = 1;
	/**
	 * Exists so the adapter is set on the main thread after the background scan; only SUCCESS is
	 * acted on.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				initData();
				break;

			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageset_layout);
		pm = getPackageManager();
		dao = new SmaDao(this);
		preferences = getSharedPreferences("sma", MODE_PRIVATE);
		initView();
	}
	

	private void initView() {
		loading = (ImageView) findViewById(R.id.loading);
		applist_lv = (ListView) findViewById(R.id.applist_lv);
		msg_back_btn = (ImageButton) findViewById(R.id.msg_back_btn);
		msg_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Rotates the loading icon about its own centre, one turn per 1.5 s, repeating until
		// initData cancels it.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1500l);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		loading.startAnimation(animation);
		
	}


	private void initData() {
		animation.cancel();
		loading.setVisibility(View.GONE);
		// An empty or missing list leaves the ListView without an adapter, so only the hidden
		// spinner and an empty list remain.
		if(appInfos != null && appInfos.size() > 0){
			applist_lv.setAdapter(new MyAdapter());
		}
	}

	/**
	 * 数据适配器
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return appInfos != null && appInfos.size() > 0 ? appInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return appInfos != null && appInfos.size() > 0 ? appInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if(convertView == null){
				hodler = new ViewHodler();
				convertView = View.inflate(MessageSetActivity.this, R.layout.appinfo_item_layout, null);
				hodler.app_icon = (ImageView) convertView.findViewById(R.id.appicon);
				hodler.app_name = (TextView) convertView.findViewById(R.id.appname);
				hodler.app_select = (CheckBox) convertView.findViewById(R.id.appselect);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHodler) convertView.getTag();
			}
			// Views are reused, so the listener for this row is set before setChecked. If
			// setChecked then changes the state, the new listener writes the stored value back
			// under this row's package, not a previous row's.
			hodler.app_icon.setImageDrawable(appInfos.get(position).getApp_icon());
			hodler.app_name.setText(appInfos.get(position).getApp_name());
			final int index = position;
			hodler.app_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						preferences.edit().putBoolean(appInfos.get(index).getPackagename(), true).commit();
					}else{
						preferences.edit().putBoolean(appInfos.get(index).getPackagename(), false).commit();
					}
				}
			});
			hodler.app_select.setChecked(isSelect(appInfos.get(position).getPackagename()));
			return convertView;
		}
		
	}
	
	private OnCheckedChangeListener listener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume, so apps installed while this screen was away appear after
		// returning.
		new Thread(new Runnable() {
			public void run() {
				appInfos = getAppInfos();
			}
		}).start();
	}
	
	/**
	 * Packages never toggled have no key and read as unselected.
	 */
	private boolean isSelect(String packagename){
		return preferences.getBoolean(packagename, false);
	}
	
	private class ViewHodler{
		private ImageView app_icon;
		private TextView app_name;
		private CheckBox app_select;
	}
	
	/**
	 * 获取手机里面安装应用的包名、图标、名字等信息
	 * @return 返回保存数据的集合
	 */
	public List<AppInfo> getAppInfos() {
		List<AppInfo> infos = new ArrayList<AppInfo>();
		
		// 获取所有手机里面安装的程序，但是并不是所有应用都会显示在手机的可显示列表里面
		List<ApplicationInfo> applicationInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// 遍历所有可用的应用程序，逐个对其进行信息的封装，存入AppInfo数组中
		for(ApplicationInfo info : applicationInfos){
			AppInfo appInfo = new AppInfo();
			// 获取包名
			String packageName = info.packageName.trim();
			// 屏蔽自己应用的包名
			if(getPackageName().equals(packageName)){
				continue;
			}
			// 设置包名
			appInfo.setPackagename(packageName);
			// 获取程序的图标
			Drawable app_icon = info.loadIcon(pm);
			// 设置应用图标
			appInfo.setApp_icon(app_icon);
			// 获取程序的名
			String app_name = info.loadLabel(pm).toString();
			// 设置程序的名字
			appInfo.setApp_name(app_name);
			
			if(filterApp(info)){
				// 添加设置完成的AppInfo到数组中
				infos.add(appInfo);
			}
			// Logs every scanned package, including ones filterApp drops; only this app's own
			// package is skipped.
			L.i("packageName = " + packageName + "," + "app_name = " + app_name);
		}
		// Published to the field here as well as returned, because the SUCCESS message can run
		// before the thread's own assignment.
		appInfos = infos;
		Message msg = Message.obtain();
		msg.what = SUCCESS;
		handler.sendMessage(msg);
		return infos;
	}
	
	/**
	 * 过滤第三方应用（不包括系统应用）
	 */
	public boolean filterApp(ApplicationInfo info) {
		// An updated system app passes through the first branch; a plain user app passes through
		// the second. For example, a preinstalled app that was never updated has FLAG_SYSTEM set
		// and no update flag, so it returns false.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 代表的是系统的应用,但是被用户升级了. 用户应用
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {// 代表的是用户的应用
			return true;
		}

		return false;
	}


}
