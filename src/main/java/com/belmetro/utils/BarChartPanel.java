package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belmetro.entity.SleepStatusObject;
import com.bestmafen.utils.ScreenManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A night as bars side by side, each as wide as its span: deep sleep (type 1) full height and
 * dark, light sleep (2) two thirds, awake (other) one third. The bars fill the width from the
 * first span's start to the last span's end; the fall-asleep and wake-up times given with them
 * are written under the two ends (minutes, taken modulo a day).
 */
public class BarChartPanel extends View {

	private ArrayList<SleepStatusObject> series = new ArrayList<SleepStatusObject>();
	private long start;
	private long end;
	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChartPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(ScreenManager.dp2px(context, 12));
	}

	public void updateSeries(ArrayList<SleepStatusObject> series, long start, long end) {
		this.series = series;
		this.start = start;
		this.end = end;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textHeight = textPaint.descent() - textPaint.ascent();
		float bottom = getHeight() - textHeight;
		if (series.isEmpty()) {
			return;
		}
		SleepStatusObject first = series.get(0);
		SleepStatusObject last = series.get(series.size() - 1);
		int from = first.getAction_time();
		float span = Math.max(1, last.getAction_time() + last.getAction_long() - from);
		float scale = getWidth() / span;
		for (SleepStatusObject s : series) {
			float height;
			if (s.getAction_type() == 1) {
				barPaint.setColor(Color.rgb(0x28, 0x35, 0x93));
				height = bottom;
			} else if (s.getAction_type() == 2) {
				barPaint.setColor(Color.rgb(0x79, 0x86, 0xCB));
				height = bottom * 2 / 3;
			} else {
				barPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
				height = bottom / 3;
			}
			float x = (s.getAction_time() - from) * scale;
			canvas.drawRect(x, bottom - height, x + s.getAction_long() * scale, bottom, barPaint);
		}
		float baseline = getHeight() - textPaint.descent();
		canvas.drawText(clock(start), 0, baseline, textPaint);
		String endText = clock(end);
		canvas.drawText(endText, getWidth() - textPaint.measureText(endText), baseline, textPaint);
	}

	private static String clock(long minutes) {
		long m = minutes % 1440;
		return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
	}
}
