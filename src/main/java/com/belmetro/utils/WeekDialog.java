package com.belmetro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmetro.adapter.TimeField;
import com.belmetro.adapter.WeekAdapter;
import com.belmetro.healthtracker.R;

import java.util.ArrayList;

/**
 * Lets the user tick the weekdays an alarm repeats on (R.array.weekdays, Monday first). OK hands
 * the ticks to getTimeField as 1/0 per day; Cancel (or back) puts the ticks back to the days the
 * dialog was made with and calls cancelSetting. dismissListener is called whenever it closes.
 */
public class WeekDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface WeekSelectListener {
		int[] getTimeField(int[] weeks);

		void cancelSetting();

		void dismissListener();
	}

	private final int[] weeks;
	private final ArrayList<TimeField> days = new ArrayList<TimeField>();
	private final WeekAdapter adapter;
	private WeekSelectListener listener;

	/** weeks: 1 for each day ticked at first, Monday first; null ticks none. */
	public WeekDialog(Context context, int[] weeks) {
		super(context);
		this.weeks = weeks;
		String[] names = context.getResources().getStringArray(R.array.weekdays);
		for (int i = 0; i < names.length; i++) {
			TimeField day = new TimeField();
			day.id = (byte) i;
			day.setWeek(names[i]);
			days.add(day);
		}
		resetDays();
		adapter = new WeekAdapter(context, days, new int[days.size()]);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				resetDays();
				adapter.notifyDataSetChanged();
				listener.cancelSetting();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.dismissListener();
			}
		});
	}

	public void setWeekListener(WeekSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.week_dialog_layout);
		ListView list = (ListView) findViewById(R.id.week_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.week_ok).setOnClickListener(this);
		findViewById(R.id.week_cancel).setOnClickListener(this);
	}

	private void resetDays() {
		for (int i = 0; i < days.size(); i++) {
			days.get(i).setChecked(weeks != null && i < weeks.length && weeks[i] == 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.selectItem(position, !days.get(position).isChecked());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.week_ok) {
			int[] chosen = new int[days.size()];
			for (int i = 0; i < chosen.length; i++) {
				chosen[i] = days.get(i).isChecked() ? 1 : 0;
			}
			listener.getTimeField(chosen);
			dismiss();
		} else {
			cancel();
		}
	}
}
