/*
 * Edits the band's no-disturb period: a switch plus start and end hours on two wheels labelled
 * "00" to "23". The stored values are loaded into the fields, and wheel selections update start
 * and end, where the wheel index is the hour. Submit works only while the band is connected: it
 * stores the values with editNoDisturbPeriod, broadcasts the disturb_shouhuan request with three
 * bytes and closes. Back closes without storing.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.healthtracker.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;

/**
 * The band's no-disturb period (SM07). Saving stores it and sends AskAction 72 with "bytes":
 * {on 1 / off 0, start hour, end hour}.
 */
public class NoDisturbActivity extends BaseActivity implements OnItemSelectedListener {

	private CheckBox open_cb;
	private ArrayList<String> hours = new ArrayList<String>();
	/**
	 * Hours 0 to 23. start may be later than end, as with the default 22 to 7 that spans midnight.
	 */
	private int start, end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_disturb_layout);
		for (int i = 0; i < 24; i++) {
			hours.add(i < 10 ? "0" + i : "" + i);
		}
		start = application.getNoDisturbStart();
		end = application.getNoDisturbEnd();
		open_cb = (CheckBox) findViewById(R.id.open_cb);
		open_cb.setChecked(application.getNoDisturbOpen());
		initWheel(R.id.start_wv, start);
		initWheel(R.id.end_wv, end);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	private void initWheel(int id, int current) {
		WheelView wheel = (WheelView) findViewById(id);
		wheel.setAdapter(new ArrayWheelAdapter<String>(hours, hours.size()), id);
		wheel.setCurrentItem(current);
		wheel.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(int index, int id) {
		if (id == R.id.start_wv) {
			start = index;
		} else {
			// Any wheel other than start_wv counts as the end wheel.
			end = index;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		if (!application.isConnected) {
			Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
			return;
		}
		application.editNoDisturbPeriod(open_cb.isChecked(), start, end);
		Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
		intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.disturb_shouhuan);
		// For example, switched on from 22 to 7 sends {1, 22, 7}; hours 0 to 23 fit in a byte.
		intent.putExtra("bytes", new byte[] { (byte) (open_cb.isChecked() ? 1 : 0), (byte) start, (byte) end });
		sendBroadcast(intent);
		finish();
	}
}
