/*
 * Shows bonding progress for the band type passed in the "type" extra. It starts BlueToothService
 * with the same extra and changes the button text when the service broadcasts that bonding has
 * started or that the band is connecting. For SM07 it also shows a long-press tip while bonding
 * and hides it on connecting. Messages to handleMessage either go to MainActivity on login or show
 * the bonded state. Closing the screen before the application reports a bond stops the service and
 * clears the bond flags, which cancels the attempt.
 */
package com.belmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.healthtracker.R;

public class BondResultActivity extends BaseActivity implements HomeKeyListener {
	private TextView noBond;
	private TextView notic_v;
	private ImageButton ib_back;
	private Button btn_search;
	private Button extue_btn;
	private String watch_type;
	private IntentFilter filter;
	private String mType;
	private ImageView iv_long_press_tip;
	/**
	 * Created with the activity, registered in findViewById and unregistered in onDestroy.
	 */
	private BleSearchListener receiver = new BleSearchListener();
	private Intent serivce_intent;
	private ImageView iv;
	private HomeKeyEventReceiver homeKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bondrt_layout);
		// The receiver calls mType.equals, so this extra must be present; BondActivity always
		// supplies it.
		mType = getIntent().getStringExtra("type");
		findViewById();
	}

	private void findViewById() {
		noBond = (TextView) this.findViewById(R.id.not_bond);
		noBond.setOnClickListener(this);
		notic_v = (TextView) this.findViewById(R.id.bond_des);
		ib_back = (ImageButton) this.findViewById(R.id.back_btn);
		iv_long_press_tip = (ImageView) this.findViewById(R.id.ib_long_press_tip);
		ib_back.setOnClickListener(this);
		btn_search = (Button) this.findViewById(R.id.btn_search);

		extue_btn = (Button) this.findViewById(R.id.exce_btn);
		extue_btn.setOnClickListener(this);

		filter = new IntentFilter();
		filter.addAction(CmdKeyValue.Action.StartBondAction);
		filter.addAction(CmdKeyValue.Action.FinishBond);
		filter.addAction(CmdKeyValue.Action.BleConnecting);

		registerReceiver(receiver, filter);

		serivce_intent = new Intent(BondResultActivity.this, BlueToothService.class);
		// The service gets the same band type so it bonds the chosen model.
		serivce_intent.putExtra("type", mType);
		startService(serivce_intent);

		homeKeyListener = new HomeKeyEventReceiver(this);
		registerReceiver(homeKeyListener, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		iv = (ImageView) this.findViewById(R.id.progress_v);
		// The progress view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv.getBackground();
		animationDrawable.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
		// The back, exit and not-bond views all fall through to the same path back to
		// MainActivity.
		case R.id.exce_btn:
		case R.id.not_bond:
			gotoMain();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 watch_type = application.getWatchType();
	        if (watch_type.equals("SM07")) {

	        } else if (watch_type.equals("SM07B")) {

	        }
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case CmdKeyValue.MessageID.login_msg:
			gotoMain();
			break;
		// On a successful bond the search button loses its text and shows the success image.
		case CmdKeyValue.MessageID.bong_msg:
			btn_search.setText("");
			btn_search.setBackgroundResource(R.drawable.bond_success);
			Toast.makeText(this, getResources().getString(R.string.bond_okay), Toast.LENGTH_SHORT).show();
			break;
		}
		// The message is still handed to the base class after it is handled here.
		return super.handleMessage(msg);
	}

	private void gotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(homeKeyListener);
		application.editCurActivity("");
		// Only an unfinished bond is torn down; after a successful bond the service keeps running
		// when this screen closes.
		if (!application.getBonded()) {
			stopService(serivce_intent);
			application.editBonded(false);
			CmdKeyValue.BLE.firstBonded = false;
			CmdKeyValue.BLE.bondNoResult = false;
		}
	}

	private class BleSearchListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			// Only actions added to the filter reach this receiver; any other registered action
			// changes nothing.
			if (actionString.equals(CmdKeyValue.Action.StartBondAction)) {
				btn_search.setText(getResources().getString(R.string.bonding));
				if(mType.equals("SM07")){
					iv_long_press_tip.setVisibility(View.VISIBLE);
				}
			} else if (actionString.equals(CmdKeyValue.Action.BleConnecting)) {
				btn_search.setText(getResources().getString(R.string.ble_connet));
				if(mType.equals("SM07")){
					iv_long_press_tip.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void gotoActivity(boolean isTop) {
		// Records this screen as the current activity; onDestroy clears it again.
		application.editCurActivity(BondResultActivity.class.getName());
	}

}
