/*
 * Edits the band's heart-rate measuring settings. onCreate loads the stored RateSetEntity and
 * shows it on three wheels. Each wheel selection writes straight into that same entity through
 * onItemSelected, which tells the wheels apart by the view id handed to setAdapter. Submit works
 * only while the band is connected: it copies the checkbox into the entity, stores it, broadcasts
 * it and closes. Back closes without storing, so the wheel edits are dropped.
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
import com.belmetro.entity.RateSetEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The band's heart-rate measuring: on/off, the hours to measure between and the minutes between
 * two measurements. Saving stores it and sends AskAction 68 with the RateSetEntity "rate_set".
 */
public class HeartRateSetActivity extends BaseActivity implements OnItemSelectedListener {

	private CheckBox open_cb;
	private ArrayList<String> hours = new ArrayList<String>();
	private ArrayList<String> periods;
	private RateSetEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_rate_set_layout);
		for (int i = 0; i < 24; i++) {
			// Labels "00" to "23", so a wheel index equals the hour it shows and stored hours can
			// select it directly.
			hours.add(i < 10 ? "0" + i : "" + i);
		}
		periods = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.rate_periods)));
		entity = application.getRateSet();
		open_cb = (CheckBox) findViewById(R.id.open_cb);
		open_cb.setChecked(entity.getOpen() == 1);
		initWheel(R.id.start_wv, hours, entity.getStart_hour());
		initWheel(R.id.end_wv, hours, entity.getEnd_hour());
		// The period wheel holds the strings of rate_periods, and the stored minutes are looked up
		// by their text. For example, 30 selects the entry "30". A value not in the list gives -1,
		// so the wheel starts at the first entry.
		initWheel(R.id.period_wv, periods, Math.max(0, periods.indexOf(String.valueOf(entity.getPeriodTime()))));
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	private void initWheel(int id, ArrayList<String> items, int current) {
		WheelView wheel = (WheelView) findViewById(id);
		// The id is passed along so onItemSelected can tell which wheel fired.
		wheel.setAdapter(new ArrayWheelAdapter<String>(items, items.size()), id);
		wheel.setCurrentItem(current);
		wheel.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(int index, int id) {
		if (id == R.id.start_wv) {
			entity.setStart_hour(index);
		} else if (id == R.id.end_wv) {
			entity.setEnd_hour(index);
		} else {
			// Any wheel other than the two hour wheels counts as the period wheel, so every
			// rate_periods entry must parse as an integer.
			entity.setPeriodTime(Integer.parseInt(periods.get(index)));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		// Without a connection, nothing is stored and the screen stays open.
		if (!application.isConnected) {
			Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
			return;
		}
		entity.setOpen(open_cb.isChecked() ? 1 : 0);
		application.editRateSet(entity);
		Intent intent = new Intent(CmdKeyValue.AskAction.AskActionString);
		intent.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.rate_set);
		intent.putExtra("rate_set", entity);
		sendBroadcast(intent);
		finish();
	}
}
