package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Line of steps over one day (mode 0x10: points labelled by their hour, action_time), a week
 * (0x20) or thirty days (0x30; both labelled by day of month, the last point being today). The
 * highest value is written at the top left.
 */
public class LineChartView extends View {

	private ArrayList<SportPoint> points = new ArrayList<SportPoint>();
	private int mode = 0x10;
	private final int pad;
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pad = ScreenManager.dp2px(context, 24);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(ScreenManager.dp2px(context, 1));
		linePaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		linePaint.setStrokeWidth(ScreenManager.dp2px(context, 3));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(ScreenManager.dp2px(context, 10));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void redrawLine(ArrayList<SportPoint> points, int mode) {
		this.points = points;
		this.mode = mode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = pad, right = getWidth() - pad, top = pad, bottom = getHeight() - pad;
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		int n = points.size();
		int max = 1;
		for (SportPoint p : points) {
			max = Math.max(max, p.getSteps());
		}
		canvas.drawText(String.valueOf(max), left, top - textPaint.descent(), textPaint);
		// thirty days get a label on every fifth, counted back from today
		int every = n > 12 ? 5 : 1;
		float prevX = 0, prevY = 0;
		for (int i = 0; i < n; i++) {
			SportPoint p = points.get(i);
			float x = n == 1 ? (left + right) / 2 : left + i * (right - left) / (n - 1);
			float y = bottom - p.getSteps() * (bottom - top) / max;
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, linePaint.getStrokeWidth(), linePaint);
			if ((n - 1 - i) % every == 0) {
				canvas.drawText(label(p, n), x, bottom - textPaint.ascent() + 2, textPaint);
			}
			prevX = x;
			prevY = y;
		}
	}

	private String label(SportPoint p, int n) {
		if (mode == 0x10) {
			return String.valueOf(p.getAction_time());
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, p.getDay_key() - (n - 1));
		return String.valueOf(day.get(Calendar.DAY_OF_MONTH));
	}
}
