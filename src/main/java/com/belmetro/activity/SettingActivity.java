/*
 * Settings screen for the paired watch: it shows bond, login and connection state, the nickname
 * and header picture, and the app and watch firmware versions, and it drives logout and firmware
 * upgrades. The watch's version string is compared with bundled targets chosen by watch type and
 * firm type; when none is known, a request broadcast goes out and FirmVersionReceiver re-renders
 * the label. The main upgrade runs from showBleOtaDialog through handleMessage's system_ota case
 * and startBLEOta's scan to handler starting DFUService with a bundled zip, with
 * mDfuProgressListener handling progress, one retry and the closing dialogs. Logout goes through
 * outLogin and ends in breakFunction.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACFileInfo;
import com.accloud.service.ACObject;
import com.bestmafen.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.dfu.DfuManager;
import com.belmetro.dfu.DfuManagerCallbacks;
import com.belmetro.healthtracker.R;
import com.belmetro.ota.OtaCallbacks;
import com.belmetro.ota.OtaManager;
import com.belmetro.tools.NetWorkHelper;
import com.belmetro.tools.ShowToast;
import com.belmetro.upgrade.ble.service.DFUService;
import com.belmetro.upgrade.ble.utils.DfuProgressListener;
import com.belmetro.upgrade.ble.utils.DfuProgressListenerAdapter;
import com.belmetro.upgrade.ble.utils.DfuServiceInitiator;
import com.belmetro.upgrade.ble.utils.DfuServiceListenerHelper;
import com.belmetro.upgrade.ble.utils.ProgressDialog;
import com.belmetro.utils.FileHelper;
import com.belmetro.utils.FileHelper.FileType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements
		DfuManagerCallbacks, OtaCallbacks {

	// 设备名
	private static final String DFUDeviceName = "DfuTarg";
	/**
	 * Assigned by searchDFUDevice and used by the scan callback and the 35 s timeout to stop the
	 * scan; it stays null until an upgrade scan starts, which is why onDestroy checks it before
	 * stopping.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The watch found advertising the DFU name; it stays null until the scan matches, and both the
	 * 35 s timeout and the start_dfu_service_msg case test it.
	 */
	private BluetoothDevice mDevice;
	/**
	 * Read by onFileTranfering for the total size and by exit(1) to delete the transferred file;
	 * onDestroy disconnects it only when it is set.
	 */
	private DfuManager dfu;
	/**
	 * Reread from the application on each onResume; it gates the bind and unbind rows, the
	 * firmware label and the device-upgrade click.
	 */
	boolean hasBond = false;
	private TextView bond_tv;
	private TextView unbond_tv;
	private TextView use_info;
	private TextView nickName_v;
	private TextView app_update_text;
	private TextView device_update_text;
	private ImageView header_icon;
	private static final long serialVersionUID = 1L;
	/**
	 * Bundled target versions: the _B constants apply to watch type SM07B (and, in onClick, to any
	 * type other than SM07), the A constants to firm type Arrow; the label and the upgrade click
	 * offer an upgrade only when the target compares greater than the watch's version.
	 */
	private static final String FIRMVERSION_B = "1.1.1";// 手表固件版本
	private static final String FIRMVERSION = "1.1.2";// 手表固件版本
	private static final String AFIRMVERSION_B = "1.2.2";// 手表固件版本
	private static final String AFIRMVERSION = "1.2.2";// 手表固件版本
	private Context mcontext;
	private ImageView blueIcon;
	private ProgressDialog loadingDialog;
	private String mType;
	private SmaDao dao;

	private BleListener bleListener;
	private FirmVersionReceiver firmVersionReceiver;
	private RelativeLayout about_us, help, out_app;
	private TextView tv_out_login;// 退出或登录
	private TextView tv_device_settings;// 设备设置
	private RelativeLayout xiaoq_set, device_up, app_up;
	private RelativeLayout getCrashLog;// 获取故障日志
	private String appLocalVersion;
	private String nickName, userAccount;
	private String header_url;
	/**
	 * Loaded in onResume from the database by account and possibly null; then the nickname shows
	 * welcome and UserInfoActivity is opened without the user extra.
	 */
	UserEntity user;
	/**
	 * Request codes that onActivityResult uses to tell the header picker's result from the
	 * user-info result.
	 */
	private final int requestHeaderCode = 1, requestUserInfoCode = 2;
	/**
	 * 页面处于前台时才响应OTA消息
	 */
	private boolean isSupportOta;
	/**
	 * 是否(是蓝牙ota升级)
	 */
	private boolean isOta;
	/**
	 * Progress dialog shared by both upgrade paths; it is assigned inside a runOnUiThread
	 * runnable, so it exists only once that runnable has run.
	 */
	private MyProgressDialog myProgressDialog;
	private OtaManager ota;
	/**
	 * Last computed percentage, written by the transfer callbacks and read by updateProgressBar's
	 * UI runnable.
	 */
	private int mPercentage;

	/**
	 * Message codes for handler: these two show toasts, start_dfu_service_msg below starts the DFU
	 * upload.
	 */
	private final int NETWORKERROR = 5;
	private final int RESULTRROR = 6;
	private final int start_dfu_service_msg = 0x00;

	/**
	 * Set true when the scan finds the DFU device; the first DFU error clears it and restarts the
	 * upload, so each found device gets exactly one retry.
	 */
	private boolean isFirstStartService = false;
	/**
	 * Set when DFU completes, so an error reported afterwards does not show the failure dialog.
	 */
	private boolean isUpgradeSuccess = false;
	private boolean hasLogin = false;
	/**
	 * Set by showProgressBar once the first DFU progress event arrives; after that a DFU error
	 * shows no failure dialog either.
	 */
	private boolean isStartProcess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mcontext = this;
		userAccount = application.getAccount();
		// initUI has to run first because updateBlueStutus sets a drawable on blueIcon, which
		// initUI looks up.
		initUI();
		updateBlueStutus();
		bleListener = new BleListener();
		// Every receiver and listener registered here is unregistered in onDestroy; the pairs must
		// stay matched, since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(bleListener, new IntentFilter(
				CmdKeyValue.Action.BleConnecting));
		// Firmware-version broadcasts re-render the upgrade label; getFirmWareVersion sends the
		// request for one when the version is unknown.
		firmVersionReceiver = new FirmVersionReceiver();
		registerReceiver(firmVersionReceiver, new IntentFilter(
				CmdKeyValue.Action.FrimWareVersion));

		// 注册蓝牙ota广播
		DfuServiceListenerHelper.registerProgressListener(this,
				mDfuProgressListener);
	}

	private void initUI() {
		bond_tv = (TextView) findViewById(R.id.bind_watch);
		bond_tv.setOnClickListener(this);
		unbond_tv = (TextView) findViewById(R.id.unbond_watch);
		unbond_tv.setOnClickListener(this);
		use_info = (TextView) findViewById(R.id.user_info);
		use_info.setOnClickListener(this);
		blueIcon = (ImageView) findViewById(R.id.blue_icon);
		blueIcon.setOnClickListener(this);
		out_app = (RelativeLayout) findViewById(R.id.out_login);
		out_app.setOnClickListener(this);
		header_icon = (ImageView) findViewById(R.id.header_icon);
		header_icon.setOnClickListener(this);
		nickName_v = (TextView) findViewById(R.id.nickName);
		// Placeholder text until onResume loads the user's nickname from the database.
		if (nickName == null || nickName.equals("")) {
			nickName_v.setText("welcome");
		}
		about_us = (RelativeLayout) findViewById(R.id.set_about_us);
		help = (RelativeLayout) findViewById(R.id.help_layout);
		about_us.setOnClickListener(this);
		help.setOnClickListener(this);
		device_up = (RelativeLayout) findViewById(R.id.device_update);
		device_up.setOnClickListener(this);
		findViewById(R.id.rl_firmware_fix).setOnClickListener(this);
		app_up = (RelativeLayout) findViewById(R.id.app_update);
		app_up.setOnClickListener(this);
		app_update_text = (TextView) findViewById(R.id.app_update_text);
		device_update_text = (TextView) findViewById(R.id.device_update_text);
		xiaoq_set = (RelativeLayout) findViewById(R.id.xiaoq_set);
		xiaoq_set.setOnClickListener(this);
		tv_device_settings = (TextView) findViewById(R.id.tv_device_setttings);
		tv_out_login = (TextView) findViewById(R.id.tv_out_login);
		getCrashLog = (RelativeLayout) findViewById(R.id.get_crash_log);
		getCrashLog.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// OTA messages are acted on only between this point and onPause; handleMessage checks this
		// flag.
		isSupportOta = true;
		// Bond and login state are reread on every resume because the bind, unbind and login
		// screens started from here change them.
		hasBond = application.getBonded();
		hasLogin = application.getHasLogin();
		if (hasBond) {
			((ViewGroup) bond_tv.getParent()).setVisibility(View.GONE);
			((ViewGroup) unbond_tv.getParent()).setVisibility(View.VISIBLE);
		} else {
			((ViewGroup) bond_tv.getParent()).setVisibility(View.VISIBLE);
			((ViewGroup) unbond_tv.getParent()).setVisibility(View.GONE);
		}

		if (hasLogin) {
			tv_out_login.setText(R.string.out_login);
		} else {
			tv_out_login.setText(R.string.login);
		}
		// Runs after hasBond is refreshed, since setFirmVersion clears the label when the watch is
		// not bonded.
		setFirmVersion();
		appLocalVersion = getLocalVersionName();
		app_update_text.setText("("
				+ getResources().getString(R.string.app_up_localVersion)
				+ appLocalVersion + ")");
		// A new dao is created per resume, and the user is looked up by the account captured in
		// onCreate.
		dao = new SmaDao(context);
		user = dao.getUserInfo(userAccount);
		if (user != null && user.getNickName() != null) {
			nickName_v.setText(user.getNickName());
		} else {
			nickName_v.setText("welcome");
		}
		// The header picture is only shown when logged in: a file at the stored path is decoded
		// directly; a missing path or file triggers getHeaderIcon, which downloads and saves it so
		// later resumes take the local branch.
		if (hasLogin) {
			header_url = application.getHeaderIcon_url();
			if (header_url != null && !"".equals(header_url)) {
				File file = new File(header_url);
				if (file != null && file.isFile()) {
					Bitmap bmp = BitmapFactory.decodeFile(header_url);
					header_icon.setImageBitmap(bmp);
				} else {
					getHeaderIcon();
				}
			} else {
				getHeaderIcon();
			}
		}
		mType = application.getWatchType();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here on handleMessage drops system_ota messages until the screen resumes again.
		isSupportOta = false;
	}

	/**
	 * Renders the firmware label only while connected: unbonded clears it, bonded with no known
	 * version asks the watch, otherwise the known version is compared with the target for its
	 * watch and firm type using String.compareTo, character by character. Example: SM07 with Arrow
	 * firmware at 1.2.1; 1.2.2 is greater at the last character, so the text shows both 1.2.1 and
	 * 1.2.2; at 1.2.2 the result is 0 and only the local version shows. Watch types other than
	 * SM07 and SM07B leave the text as it was.
	 */
	private void setFirmVersion() {
		if (application.isConnected) {
			if (!hasBond) {
				device_update_text.setText(""); // 手表未绑定,不显示固件版本
			} else if (hasBond
					&& TextUtils.isEmpty(application.getFirmWareVersion())) {
				getFirmWareVersion();
			} else {
				String wareVersion = application.getFirmWareVersion();
				String firmType = application.getFirmType();
				if ("SM07".equals(application.getWatchType())) {
					if ("Arrow".equals(firmType)) {
						if (AFIRMVERSION.compareTo(wareVersion) > 0) {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_version,
													wareVersion, AFIRMVERSION)
											+ ")");
						} else {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_localVersion,
													wareVersion) + ")");
						}
					} else {
						if (FIRMVERSION.compareTo(wareVersion) > 0) {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_version,
													wareVersion, FIRMVERSION)
											+ ")");
						} else {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_localVersion,
													wareVersion) + ")");
						}
					}
				} else if ("SM07B".equals(application.getWatchType())) {
					if ("Arrow".equals(firmType)) {
						if (AFIRMVERSION_B.compareTo(wareVersion) > 0) {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_version,
													wareVersion, AFIRMVERSION_B)
											+ ")");
						} else {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_localVersion,
													wareVersion) + ")");
						}
					} else {
						if (FIRMVERSION_B.compareTo(wareVersion) > 0) {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_version,
													wareVersion, FIRMVERSION_B)
											+ ")");
						} else {
							device_update_text
									.setText("("
											+ getString(
													R.string.device_up_localVersion,
													wareVersion) + ")");
						}
					}
				}
			}
		}
	}

	/**
	 * 获取手表固件版本
	 */
	private void getFirmWareVersion() {
		// FirmVersionReceiver, registered in onCreate for the FrimWareVersion action, re-renders
		// the label when such a broadcast arrives.
		Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
		intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.firmware);
		sendBroadcast(intent);
	}

	/**
	 * 下载头像
	 */
	private void getHeaderIcon() {
		// The file is looked up under Config.header_dir by the account name plus .jpg; the string
		// passed to success is opened as a URL. The error callback does nothing, so the icon keeps
		// whatever it showed.
		AC.fileMgr().getDownloadUrl(
				new ACFileInfo(Config.header_dir, userAccount + ".jpg"), 0l,
				new PayloadCallback<String>() {

					@Override
					public void success(final String url) {
						// The picture is kept as the local header file and shown.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The download and decode run on a new thread because Android
									// forbids network I/O on the main thread; only setImageBitmap
									// is posted back to the UI thread.
									InputStream in = new URL(url).openStream();
									final Bitmap bmp = BitmapFactory.decodeStream(in);
									in.close();
									saveMyBitmap(bmp);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											header_icon.setImageBitmap(bmp);
										}
									});
								} catch (IOException e) {
								}
							}
						}).start();
					}

					@Override
					public void error(ACException e) {

					}

				});
	}

	/**
	 * Writes the bitmap to the per-account image file from FileHelper, replacing any earlier file,
	 * then records that path in the database and in the application settings, which is where
	 * onResume and onActivityResult read it back.
	 */
	private void saveMyBitmap(Bitmap mBitmap) {
		String path = FileHelper.createFile(this, FileType.Image, userAccount
				+ ".jpg");
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			SmaDao dao = new SmaDao(this);
			dao.updateHeaderIcon(path, userAccount);
			application.editHeaderIcon_url(path);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_icon:
			// When not logged in, tapping the header opens login instead of the header picker.
			if (hasLogin) {
				Intent intent = new Intent(this, HeaderSettingActivity.class);
				startActivityForResult(intent, requestHeaderCode);
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.user_info:// 用户信息
			Intent user_Intent = new Intent(this, UserInfoActivity.class);
			// user is null when onResume found no row for the account; the screen is then opened
			// without the extra.
			if (user != null) {
				user_Intent.putExtra("user", user);
			}
			startActivityForResult(user_Intent, requestUserInfoCode);
			break;
		case R.id.xiaoq_set:
			startActivity(new Intent(this, SetSmaQActivity.class));
			break;
		case R.id.bind_watch:
			// hasBond here is the value read in the last onResume, so bond changes made elsewhere
			// show up only after a resume.
			if (!hasBond) {
				startActivity(new Intent(this, BondActivity.class));
			} else {
				ShowToast.show(mcontext,
						getResources().getString(R.string.has_bond));
			}
			break;
		case R.id.unbond_watch:
			if (hasBond) {
				startActivity(new Intent(this, UnBondActivity.class));
			} else {
				ShowToast.show(mcontext,
						getResources().getString(R.string.has_unbond));
			}
			break;
		case R.id.device_update: // 设备升级
			// An upgrade is offered only when bonded, the watch version is below the target for
			// its type and the watch is connected; an equal or higher version gets the no-upgrade
			// toast. Unlike setFirmVersion, every watch type other than SM07 is checked against
			// the _B targets.
			if (hasBond) {
				String firmType = application.getFirmType();
				if ("SM07".equals(application.getWatchType())) {
					// Example: SM07, non-Arrow, version 1.1.1; 1.1.2 compared with 1.1.1 is
					// positive, so the dialog opens if connected, while at 1.1.2 the result is 0
					// and the toast shows.
					if ("Arrow".equals(firmType)) {
						if (AFIRMVERSION.compareTo(application
								.getFirmWareVersion()) <= 0) {
							Toast.makeText(this,
									R.string.bluetooth_notneed_upgrade,
									Toast.LENGTH_SHORT).show();
						} else {
							if (application.isConnected) {
								showBleOtaDialog();
							} else {
								Toast.makeText(this,
										R.string.ble_disconnet,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (FIRMVERSION.compareTo(application
								.getFirmWareVersion()) <= 0) {
							Toast.makeText(this,
									R.string.bluetooth_notneed_upgrade,
									Toast.LENGTH_SHORT).show();
						} else {
							if (application.isConnected) {
								showBleOtaDialog();
							} else {
								Toast.makeText(this,
										R.string.ble_disconnet,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					if ("Arrow".equals(firmType)) {
						if (AFIRMVERSION_B.compareTo(application
								.getFirmWareVersion()) <= 0) {
							Toast.makeText(this,
									R.string.bluetooth_notneed_upgrade,
									Toast.LENGTH_SHORT).show();
						} else {
							if (application.isConnected) {
								showBleOtaDialog();
							} else {
								Toast.makeText(this,
										R.string.ble_disconnet,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (FIRMVERSION_B.compareTo(application
								.getFirmWareVersion()) <= 0) {
							Toast.makeText(this,
									R.string.bluetooth_notneed_upgrade,
									Toast.LENGTH_SHORT).show();
						} else {
							if (application.isConnected) {
								showBleOtaDialog();
							} else {
								Toast.makeText(this,
										R.string.ble_disconnet,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}

			} else {
				Toast.makeText(mcontext,
						getResources().getString(R.string.has_unbond),
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.rl_firmware_fix: // 固件修复
			startActivity(new Intent(SettingActivity.this,
					FirmwareFixProductsActivity.class));
			break;
		case R.id.set_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.out_login:
			// When logged in, logout asks for confirmation first; otherwise the same row opens the
			// login screen.
			if (hasLogin) {
				showOutDialog();
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;

		case R.id.get_crash_log:// 下载崩溃日志
			String account = application.getAccount();
			account = "10000000000";
			downloadCrashLogFromAC(account);
			break;

		default:
			break;
		}
	}

	private void downloadCrashLogFromAC(String account) {
	}

	/**
	 * Reuses the delete-confirmation layout; only the confirm button logs out, and it dismisses
	 * afterwards.
	 */
	private void showOutDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(getResources().getString(R.string.out_login_msg));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				outLogin();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * With no stored alias (0 or less) logout is local only. Otherwise the network must be up, the
	 * client id is cleared, and breakFunction runs only after the alias is removed successfully.
	 */
	private void outLogin() {
		long aliasID = application.getAliasID();
		if (aliasID <= 0) {
			breakFunction();
		}else {
			if(!NetWorkHelper.isNetworkAvailable(SettingActivity.this)){
				Toast.makeText(SettingActivity.this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// clearClientID is not awaited: alias removal starts at once and proceeds whatever
			// that call's result.
			clearClientID();
			AC.notificationMgr().removeAlias(application.getAliasID(), new VoidCallback() {

				@Override
				public void success() {
					// Before the local logout, a broadcast on this action carries the account to
					// any receivers registered for it.
					Intent syncIntent = new Intent(
							"android.alarm.logs.action");
					syncIntent.putExtra("userAccount", userAccount);
					sendBroadcast(syncIntent);

					breakFunction();
				}

				@Override
				public void error(ACException exception) {
					// still logged in: the user is told the logout did not go through
					Toast.makeText(SettingActivity.this, R.string.login_http_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * Empties the client id kept in the application and sends a profile with an empty client_id;
	 * the error callback is empty, so a failed update goes unnoticed here.
	 */
	private void clearClientID() {
		application.editClientID("");
		ACObject uprofile = new ACObject();
		uprofile.put("client_id", "");
		AC.accountMgr().setUserProfile(uprofile,
				new VoidCallback() {
					@Override
					public void success() {
						L.e("清除云端client_id: ");
					}

					@Override
					public void error(ACException exception) {
					}
				});
	}

	/**
	 * Marks the user logged out at once and clears all settings 2500 ms later on handler, which
	 * onDestroy leaves alone: this screen is finished below, long before then. The clear is
	 * skipped when the user has logged in again by then.
	 */
	private void breakFunction() {
		application.editHasLogin(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!application.getHasLogin()) { // a login made in the meantime stays
					application.clearAllSetting();
				}
			}
		}, 2500);

		// The unbond ask broadcast goes out before the screens close, so its receivers get it
		// while the app is still running.
		Intent intent = new Intent();
		intent.setAction(CmdKeyValue.AskAction.AskActionString);
		intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.unbond_action);
		sendBroadcast(intent);
		// Every activity in the shared list is finished, this one included if listed, and the
		// login screen starts fresh.
		if (MyApplication.atyList.size() > 0) {
			for (Activity ac : MyApplication.atyList) {
				ac.finish();
			}
		}
		startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the header request the new path is read from the application settings, not from the
		// intent; the extras check only requires the result to carry some.
		if (requestCode == requestHeaderCode) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					header_url = application.getHeaderIcon_url();
					File file = new File(header_url);
					if (file != null && file.isFile()) {
						Bitmap bmp = BitmapFactory.decodeFile(header_url);
						header_icon.setImageBitmap(bmp);
					}
				}
			}
		} else if (requestCode == requestUserInfoCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The user-info screen returns the new name under the nickname extra; without one
				// the label keeps its text.
				String nickName = data.getExtras().getString("nickname");
				if (nickName != null) {
					nickName_v.setText(nickName);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 2000 ms OTA start and the 35 s scan timeout, so neither can run after
		// destruction, and stops a DFU scan still running. Work posted to the handler field is not
		// affected.
		mHandler.removeCallbacksAndMessages(null);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		unregisterReceiver(bleListener);
		unregisterReceiver(firmVersionReceiver);
		if (ota != null) {
			ota.disconnect();
		}
		if (dfu != null) {
			dfu.disconnect();
		}

		// 注销普通ota广播
		DfuServiceListenerHelper.unregisterProgressListener(this,
				mDfuProgressListener);
	}

	private boolean checkVersion() {
		String deviceVersion = ((MyApplication) getApplication())
				.getFirmWareVersion();
		if ("sma".equals(deviceVersion) || !"3.0.4".equals(deviceVersion)) {
			return true;
		}
		return true;
	}

	/**
	 * Two-step confirmation for a watch upgrade: status 1 asks for a system OTA by broadcast, like
	 * showBleOtaDialog; status 2 sets Qota, stops the Bluetooth service, hands the link to
	 * OtaManager with this activity as callbacks and opens updateDialog_05 to connect.
	 */
	private void updateDialog(final int status) {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(getResources().getString(R.string.upgrade_notice1));
		cancel.setText(getResources().getString(R.string.cancel));
		submit.setText(getResources().getString(R.string.submit));

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (status == 1) {
					Toast.makeText(
							mcontext,
							getResources().getString(
									R.string.upgrade__prepare_upgrade),
							Toast.LENGTH_LONG).show();
					Intent otaIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
					otaIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.system_ota);
					sendBroadcast(otaIntent);
					dialog.dismiss();
				} else if (status == 2) {
					application.editQota(true);
					stopService(new Intent(SettingActivity.this,
							BlueToothService.class));
					dialog.dismiss();
					// Blocks the UI thread for 200 ms between stopping the service and taking over
					// with OtaManager.
					SystemClock.sleep(200);
					ota = OtaManager.getOtaManager(mcontext);
					ota.setGattCallbacks(SettingActivity.this);
					// Any link the manager still holds is dropped before updateDialog_05 connects
					// anew.
					ota.disconnect();
					updateDialog_05();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Second confirmation: resolves the bonded address to a device and connects OtaManager to it;
	 * the OtaCallbacks methods below then report progress and completion.
	 */
	private void updateDialog_05() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(getResources().getString(R.string.upgrade_notice2));
		cancel.setText(getResources().getString(R.string.cancel));
		submit.setText(getResources().getString(R.string.start));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(
						mcontext,
						getResources().getString(
								R.string.upgrade__prepare_upgrade),
						Toast.LENGTH_LONG).show();
				SystemClock.sleep(100);
				BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothManager != null) {
					final BluetoothAdapter mBluetoothAdapter = mBluetoothManager
							.getAdapter();
					String address = application.getBondedDeviceAddress();
					// With no bonded address or no device the click returns early, so this dialog
					// stays open.
					if (TextUtils.isEmpty(address)) {
						return;
					}
					final BluetoothDevice device = mBluetoothAdapter
							.getRemoteDevice(address);
					if (device == null) {
						return;
					}
					SystemClock.sleep(200);
					ota.resetStatus();
					ota.connect(mcontext, device);
				}

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * login_msg refreshes the icon; system_ota is acted on only while resumed and after an upgrade
	 * was confirmed (Qota true), otherwise it returns false without reaching the base handler;
	 * what 9 re-renders the firmware label. Every case that breaks falls through to
	 * super.handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean flag = false;
		switch (msg.what) {
		case CmdKeyValue.MessageID.login_msg:
			updateBlueStutus();
			break;
		case CmdKeyValue.MessageID.system_ota:
			if (isSupportOta) {
				if (!application.getQota()) {
					L.i("固件升级step1");
					return flag;
				}
				final Bundle bundle = msg.getData();
				if (bundle != null) {
					L.i("固件升级step2");
					// This local flag comes from the bundle's ota_key; startBLEOta reads the same
					// key again into the isOta field.
					boolean isOta = bundle.getBoolean(CmdKeyValue.MessageID.ota_key);

					if (isOta) {
						L.e("startBLEOta(bundle)");
						// The 2000 ms delay runs on mHandler; the Bluetooth service is stopped
						// first so the DFU scan starts without it.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stopService(new Intent(SettingActivity.this,
										BlueToothService.class));
								startBLEOta(bundle);
							}
						}, 2000);
					}
				}
				// Only the resumed path breaks here and so reaches super.handleMessage.
				break;
			} else {
				return flag;
			}
		case 9:
			setFirmVersion();
			break;
		}
		flag = super.handleMessage(msg);
		return flag;
	}

	/**
	 * Always builds a new dialog on the UI thread, replacing the reference; called when either
	 * manager reports a transfer start.
	 */
	private void showUpdateProgress() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				myProgressDialog = new MyProgressDialog(SettingActivity.this);
				myProgressDialog.initDialog();
			}
		});
	}

	/**
	 * Posts the current mPercentage; the null check skips updates that arrive before the dialog
	 * has been created.
	 */
	private void updateProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myProgressDialog != null) {
					myProgressDialog.setProgress(mPercentage);
				}
			}
		});
	}

	private void closeProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (myProgressDialog != null) {
					myProgressDialog.colseDialog();
				}

			}
		});
	}

	@Override
	public void onFileTransferStarted() {
		showUpdateProgress();
	}

	@Override
	public void onFileTranfering(long sizeTransfered) {

		// Computed in long arithmetic before the float conversion: 512 bytes of a 2048-byte file
		// give 100 * 512 / 2048 = 25.
		final float progress = 100 * sizeTransfered / dfu.getFileSize();
		mPercentage = (int) progress;
		updateProgressBar();
	}

	@Override
	public void onFileTransferCompleted() {
		// The completion toast and the exit(1) dialog run on the UI thread; closeProgressBar then
		// posts its own runnable after that one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(
						mcontext,
						getResources().getString(
								R.string.upgrade__complete_upgrade),
						Toast.LENGTH_LONG).show();
				exit(1);
			}
		});
		closeProgressBar();
	}

	@Override
	public void onError(int errorId) {
		// Ids 1 and 2 each show their own message and close the progress dialog; any other id is
		// ignored.
		switch (errorId) {
		case 1:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mcontext,
							getResources().getString(R.string.upgrade__file_error),
							Toast.LENGTH_LONG).show();
				}
			});
			closeProgressBar();
			break;
		case 2:
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mcontext,
							getResources().getString(R.string.upgrade__write_error),
							Toast.LENGTH_LONG).show();
				}
			});
			closeProgressBar();
			break;
		}
	}

	@Override
	public void onOTATransferStarted(int totalSize) {
		// A reported size of 0 keeps the previous total, 5000 by default, so onOTATranfering never
		// divides by zero.
		if (totalSize != 0) {
			this.mTotalOTASize = totalSize;
		}
		showUpdateProgress();
	}

	private int mTotalOTASize = 5000;

	@Override
	public void onOTATranfering(int sizeTransfered) {
		// Example: 2500 of 5000 gives 2500 * 100 / 5000 = 50; multiplying before dividing keeps
		// integer precision.
		mPercentage = sizeTransfered * 100 / mTotalOTASize;
		updateProgressBar();
	}

	@Override
	public void onOTATransferCompleted() {
		// Qota is set true and the stored Bluetooth version cleared before the completion dialog
		// opens.
		application.editQota(true);

		application.editBleVersion("");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						mcontext,
						getResources().getString(
								R.string.upgrade__complete_upgrade),
						Toast.LENGTH_LONG).show();
				exit(2);
			}
		});
		closeProgressBar();
	}

	@Override
	public void onOTAError(int errorId) {
		// Qota is set true on failure as well as on success.
		application.editQota(true);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mcontext,
						getResources().getString(R.string.upgrade__write_error),
						Toast.LENGTH_LONG).show();
			}
		});
		closeProgressBar();
	}

	/**
	 * Final dialog after an upgrade: status 1, the DfuManager path, deletes the transferred file
	 * first. Confirming finishes every listed activity, marks the watch unbonded, broadcasts
	 * unbond, stops the Bluetooth service, turns the phone's Bluetooth adapter off and finishes
	 * this screen; cancelling only closes the dialog.
	 */
	private void exit(int status) {
		if (status == 1) {
			dfu.deletFile();
		}

		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(getResources()
				.getString(R.string.upgrade__outapp_msg));
		cancel.setText(getResources().getString(R.string.upgrade__outapp_neg));
		submit.setText(getResources().getString(R.string.upgrade__outapp_pos));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Activity> actlist = MyApplication.atyList;
				if (actlist != null && actlist.size() > 0) {
					for (Activity ac : actlist) {
						ac.finish();
					}
				}
				application.editBonded(false);
				Intent unbond = new Intent();
				unbond.setAction(CmdKeyValue.AskAction.AskActionString);
				unbond.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.unbond_action);
				sendBroadcast(unbond);
				CmdKeyValue.BLE.isRun = false;
				stopService(new Intent(SettingActivity.this,
						BlueToothService.class));

				BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = mBluetoothManager
						.getAdapter();
				mBluetoothAdapter.disable();
				finish();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The icon follows application.isConnected; it is called at creation, on login_msg and on
	 * every BleConnecting broadcast.
	 */
	public void updateBlueStutus() {
		if (application.isConnected) {
			blueIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.bluetooth_connect_icon));
		} else {
			blueIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.bluetooth_diconnect_icon));
		}
	}

	private class BleListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBlueStutus();
		}
	}

	/**
	 * Falls back to 0.0 when the package info cannot be read.
	 */
	private String getLocalVersionName() {
		String localVersionName = "0.0";
		// 获取软件版本名，对应AndroidManifest.xml下android:versionName
		String packageName = getPackageName();
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packageName, 0);
			localVersionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}
		return localVersionName;
	}

	/**
	 * 固件版本
	 */
	private class FirmVersionReceiver extends BroadcastReceiver {

		/**
		 * Same comparison as setFirmVersion's bonded branch but without the connected and bonded
		 * checks, so a broadcast renders the label whenever it arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String wareVersion = application.getFirmWareVersion();
			String firmType = application.getFirmType();
			if ("SM07".equals(application.getWatchType())) {
				if ("Arrow".equals(firmType)) {
					if (AFIRMVERSION.compareTo(wareVersion) > 0) {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_version,
												wareVersion, AFIRMVERSION)
										+ ")");
					} else {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_localVersion,
												wareVersion) + ")");
					}
				} else {
					if (FIRMVERSION.compareTo(wareVersion) > 0) {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_version,
												wareVersion, FIRMVERSION)
										+ ")");
					} else {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_localVersion,
												wareVersion) + ")");
					}
				}
			} else if ("SM07B".equals(application.getWatchType())) {
				if ("Arrow".equals(firmType)) {
					if (AFIRMVERSION_B.compareTo(wareVersion) > 0) {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_version,
												wareVersion, AFIRMVERSION_B)
										+ ")");
					} else {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_localVersion,
												wareVersion) + ")");
					}
				} else {
					if (FIRMVERSION_B.compareTo(wareVersion) > 0) {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_version,
												wareVersion, FIRMVERSION_B)
										+ ")");
					} else {
						device_update_text
								.setText("("
										+ getString(
												R.string.device_up_localVersion,
												wareVersion) + ")");
					}
				}
			}
		}

	}

	/**
	 * 弹出蓝牙升级方式
	 */
	private void showBleOtaDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(getResources().getString(R.string.upgrade_notice1));
		cancel.setText(getResources().getString(R.string.cancel));
		submit.setText(getResources().getString(R.string.submit));

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting Qota before the broadcast is what lets handleMessage act on the
				// resulting system_ota message; cancelling leaves it unchanged.
				application.editQota(true);
				Intent otaIntent = new Intent(CmdKeyValue.AskAction.AskActionString);
				otaIntent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.system_ota);
				sendBroadcast(otaIntent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Synchronized and guarded by the isOta field, so only the first bundle with ota_key true
	 * starts a scan; isOta stays true for the life of this screen, so later bundles are ignored.
	 */
	private synchronized void startBLEOta(Bundle bundle) {
		if (bundle != null && !isOta) {
			isOta = bundle.getBoolean(CmdKeyValue.MessageID.ota_key);
			if (isOta) {
				L.e("startBLEOta>>>>");
				showBleLoadingProgressBar();
				searchDFUDevice();
				// If no DFU device has been found after 35 s, the loading dialog closes, the scan
				// stops and the failure dialog offers only ways out of the app.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mDevice == null && mLeScanCallback != null) {
							if (loadingDialog != null) {
								loadingDialog.colseDialog();
							}
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
						}
					}
				}, 35 * 1000);
			}
		}
	}

	/**
	 * Both buttons do the same: finish every listed activity, stop DFUService and finish this
	 * screen; existApp then repeats those same steps.
	 */
	private void showAttentionDialog(String message) {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);

		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText(message);
		cancel.setText(getResources().getString(R.string.cancel));
		submit.setText(getResources().getString(R.string.submit));

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Activity> actlist = MyApplication.atyList;
				if (actlist != null && actlist.size() > 0) {
					for (Activity ac : actlist) {
						ac.finish();
					}
				}
				stopService(new Intent(SettingActivity.this,
						DFUService.class));

				finish();
				existApp();
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<Activity> actlist = MyApplication.atyList;
				if (actlist != null && actlist.size() > 0) {
					for (Activity ac : actlist) {
						ac.finish();
					}
				}
				stopService(new Intent(SettingActivity.this,
						DFUService.class));

				finish();
				existApp();

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 普通模式ota广播
	 */
	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {

		@Override
		public void onDfuCompleted(String deviceAddress) {
			// Runs 200 ms later: stops the DFU service, sets isUpgradeSuccess so a later error
			// shows no failure dialog, and clears both stored versions, which makes setFirmVersion
			// ask the watch again next time.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopService(new Intent(SettingActivity.this, DFUService.class));
					isUpgradeSuccess = true;
					if (myProgressDialog != null) {
						myProgressDialog.colseDialog();
					}
					application.editBleVersion("");
					application.editFirmWareVersion("");
					Toast.makeText(SettingActivity.this,
							R.string.success_to_upgrade_bluetooth,
							Toast.LENGTH_SHORT).show();
					showAttentionDialog(getString(R.string.upgrade_bluetooth_success_message));
				}
			}, 200);

		}

		@Override
		public void onDfuAborted(String deviceAddress) {
			// Only closes the progress dialog; an abort gets no message and no retry.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (myProgressDialog != null) {
						myProgressDialog.colseDialog();
					}
				}
			}, 200);
		}

		@Override
		public void onProgressChanged(String deviceAddress, int percent,
				float speed, float avgSpeed, int currentPart, int partsTotal) {
			// The first progress event swaps the scan's loading dialog for the progress dialog;
			// showProgressBar also sets isStartProcess, which silences later error dialogs.
			if (loadingDialog != null) {
				loadingDialog.colseDialog();
			}
			showProgressBar();
			if (myProgressDialog != null) {
				myProgressDialog.setProgress(percent);
			}
		}

		@Override
		public void onError(String deviceAddress, int error, int errorType,
				String message) {
			L.e("ble ota>>>>onError msg = " + message);
			stopService(new Intent(SettingActivity.this,
					DFUService.class));
			// The first error after the device is found restarts the upload once through handler;
			// a later one closes the loading dialog and shows the failure dialog only if the
			// upload neither finished nor reported progress.
			if (isFirstStartService) {
				L.e("ble ota>>>>onError first");
				isFirstStartService = false;
				handler.sendEmptyMessage(start_dfu_service_msg);
			} else {
				L.e("ble ota>>>>onError second");
				if (loadingDialog != null) {
					loadingDialog.colseDialog();
				}
				if (!isUpgradeSuccess && !isStartProcess) {
					L.e("onReceive show attention dialog");
					Toast.makeText(SettingActivity.this, R.string.failed_to_upgrade_bluetooth,
							Toast.LENGTH_SHORT).show();
					showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
				}
			}

		}
	};

	public void searchDFUDevice() {
		L.e("bond address>>>>" + application.getBondedDeviceAddress());
		// Starts an unfiltered LE scan answered by mLeScanCallback; without an adapter or the BLE
		// feature it only shows a toast and no scan starts.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 判断设备是否支持BLE
		if (mBluetoothAdapter == null) {
			Toast.makeText(SettingActivity.this, R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
		} else if (mBluetoothAdapter != null) {
			// 判断设备是否支持BLE
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(SettingActivity.this,
						R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			} else {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		}
	}

	/**
	 * Created along with the activity on the main thread, so its messages run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case start_dfu_service_msg:
				// A null device means the scan never matched, and the message is dropped.
				if (mDevice == null) {
					L.e("ble ota>>>>not found device");
					return;
				}
				// Keeps the bond and picks the bundled zip: SM07 takes the sma07 files and every
				// other watch type the _b files, with Arrow firmware taking the a-prefixed ones.
				final DfuServiceInitiator starter = new DfuServiceInitiator(
						mDevice.getAddress()).setDeviceName(mDevice.getName())
						.setKeepBond(true);
				String firmType = application.getFirmType();
				if ("SM07".equals(application.getWatchType())) {
					if ("Arrow".equals(firmType)) {
						starter.setZip(R.raw.asma07_v122);
					} else {
						starter.setZip(R.raw.sma07_v112);
					}
				} else {
					if ("Arrow".equals(firmType)) {
						starter.setZip(R.raw.asma07b_v122);
					} else {
						starter.setZip(R.raw.sma07b_v111);
					}
				}
				starter.start(SettingActivity.this, DFUService.class);
				break;
			case NETWORKERROR:// 网络错误
				Toast.makeText(context, getResources().getString(R.string.login_http_error), Toast.LENGTH_LONG)
						.show();
				break;
			case RESULTRROR:
				Toast.makeText(context, getResources().getString(R.string.result_error), Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 找到DFU模式的设备后停止扫描并启动升级服务
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// A null name counts as empty. A match stores the device, arms the single retry, stops
			// the scan and posts the start message.
			String deviceName = device.getName() == null ? "" : device.getName()
					.trim();
			L.i("ble ota device name = " + deviceName);
			if (deviceName.equals(DFUDeviceName)) {
				L.e("ble ota found device");
				mDevice = device;
				isFirstStartService = true;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				handler.sendEmptyMessage(start_dfu_service_msg);
			}
		}
	};

	private void showBleLoadingProgressBar() {
		// The loading dialog is skipped when a progress dialog already exists.
		if (myProgressDialog == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog = new ProgressDialog(SettingActivity.this);
					loadingDialog.initDialog();
				}
			});
		}
	}

	private void showProgressBar() {
		// isStartProcess is set on every call, before the dialog runnable has run.
		isStartProcess = true;
		if (myProgressDialog == null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					myProgressDialog = new MyProgressDialog(SettingActivity.this);
					myProgressDialog.initDialog();
				}
			});
		}
	}

	private void existApp() {
		// Finishes every listed activity, stops DFUService and finishes this screen.
		ArrayList<Activity> actlist = MyApplication.atyList;
		if (actlist != null && actlist.size() > 0) {
			for (Activity ac : actlist) {
				ac.finish();
			}
		}
		//关闭service
		stopService(new Intent(SettingActivity.this,
				DFUService.class));

		finish();
	}

}
