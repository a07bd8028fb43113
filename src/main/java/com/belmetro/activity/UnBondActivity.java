/*
 * Lets the user unbind or rebind the paired device. Confirming the unbind dialog broadcasts the
 * unbind action, turns off the lost-device and long-sitting reminders and deletes the account's
 * clocks right away; when an unbond message comes back, the status image changes and the
 * first-login flag is set. Rebinding opens BondActivity only when the application reports no
 * current bond.
 */
package com.belmetro.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.healthtracker.R;

import java.lang.reflect.Method;

public class UnBondActivity extends BaseActivity {
	
	private static final String TAG = UnBondActivity.class.getSimpleName();
	private Button reBond_btn, unBond_btn;
	private ImageButton back_btn;
	private ImageView unbond_status;
	
	
	private String userAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbond_layout);
		// Read before initUI so the account is ready for clock deletion in initNoticSetting.
		userAccount = application.getAccount();
		initUI();
	}
	
	private void initUI() {
		
		unBond_btn = (Button) findViewById(R.id.unbond_btn);
		reBond_btn = (Button) findViewById(R.id.rebond_btn);
		unbond_status = (ImageView) findViewById(R.id.unbond_status);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		
		unBond_btn.setOnClickListener(this);
		reBond_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent bondIntent;
		boolean hasBond;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.unbond_btn:
			showUnBondDialog();
			break;
			
		case R.id.rebond_btn:
			// Bond state comes from the application's stored flag, not from a Bluetooth query.
			hasBond = application.getBonded();
			if (!hasBond) {
				bondIntent = new Intent(this, BondActivity.class);
				startActivity(bondIntent);
				// Closes this screen so that going back from binding does not return here.
				finish();
			}else {
				Toast.makeText(this, getResources().getString(R.string.has_bond), android.widget.Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	private void showUnBondDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		// Android needs window features requested before content is set, so this call must stay
		// ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
		
		content.setText(getResources().getString(R.string.unbond_notic));

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent unbond = new Intent();
				unbond.setAction(CmdKeyValue.AskAction.AskActionString);
				unbond.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.unbond_action);
				// The unbind request goes out as a broadcast with the unbond action key and value;
				// this screen does not wait for a reply before resetting the settings below.
				sendBroadcast(unbond);
				// Runs as soon as the broadcast is sent, not when the unbond message arrives.
				initNoticSetting();
				dialog.dismiss();	
			}
		});
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Handles only the unbond id here; every message, this one included, is then passed on to
		// the base class, whose result is returned.
		case CmdKeyValue.MessageID.unbond:
			unbond_status.setImageResource(R.drawable.unbond_btn);
			application.editFirstLogin(true);
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}
	
	public void initNoticSetting(){
		// Turns off the lost-device notice.
		application.editLost_notice(false);
		//防久坐
		application.editLongSitEnable(false);
		//清除闹钟数据
		SmaDao dao = new SmaDao(this);
		dao.delAllClocks(userAccount);
	}
	private void unpairDevice(BluetoothDevice device) {
	    try {
	        Method m = device.getClass()
	            .getMethod("removeBond", (Class[]) null);
	        Boolean result_sucess = (Boolean) m.invoke(device, (Object[]) null);
	        Log.e(TAG, "unpairDevice result: " + result_sucess);
	    } catch (Exception e) {
	    	Log.e(TAG, e.getMessage());
	    }
	}
}
