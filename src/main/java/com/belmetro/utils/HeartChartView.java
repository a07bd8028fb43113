/*
 * Draws heart rates as a polyline with a dot at each point, over one horizontal grid line per
 * level. drawLine stores both arrays and triggers a redraw. onDraw scales y from the first to the
 * last level and x from key 0 to the largest key. The plot is inset by pad on the left and by half
 * of pad on the other sides.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

import java.util.ArrayList;

/**
 * Heart rate line: levels are the y axis's marked rates, lowest first (a grid line and label
 * each; the first and last bound the axis); points are placed by key along x, from key 0 at the
 * left to the largest key at the right.
 */
public class HeartChartView extends View {

	private int[] levels = new int[0];
	private ArrayList<HeartPoint> points = new ArrayList<HeartPoint>();
	private final int pad;
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HeartChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pad = ScreenManager.dp2px(context, 24);
		gridPaint.setColor(Color.LTGRAY);
		linePaint.setColor(Color.rgb(0xC6, 0x28, 0x28));
		linePaint.setStrokeWidth(ScreenManager.dp2px(context, 2));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(ScreenManager.dp2px(context, 10));
	}

	public void drawLine(int[] levels, ArrayList<HeartPoint> points) {
		this.levels = levels;
		this.points = points;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = pad, right = getWidth() - pad / 2f, top = pad / 2f, bottom = getHeight() - pad / 2f;
		int low = levels.length > 0 ? levels[0] : 0;
		// With one level or none, the axis spans one beat, e.g. levels {60} give 60 to 61.
		int high = levels.length > 1 ? levels[levels.length - 1] : low + 1;
		// Pixels per beat: a 200 px plot with levels 40 to 140 gives 2 px per beat.
		float perRate = (bottom - top) / (high - low);
		for (int level : levels) {
			float y = bottom - (level - low) * perRate;
			canvas.drawLine(left, y, right, y, gridPaint);
			// Labels sit at the left edge and are shifted down by half the (negative) ascent, so
			// they centre roughly on their line.
			canvas.drawText(String.valueOf(level), 0, y - textPaint.ascent() / 2, textPaint);
		}
		// Starts at 1, so an empty list or all keys at 0 never divide by zero. Such points stay at
		// the left edge.
		int maxKey = 1;
		for (HeartPoint p : points) {
			maxKey = Math.max(maxKey, p.getKey());
		}
		float prevX = 0, prevY = 0;
		for (int i = 0; i < points.size(); i++) {
			HeartPoint p = points.get(i);
			// Example: with keys 0 to 23, key 12 lands at 12/23 of the plot width.
			float x = left + p.getKey() * (right - left) / maxKey;
			float y = bottom - (p.getRate() - low) * perRate;
			// Segments join points in list order, not key order.
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, linePaint);
			prevX = x;
			prevY = y;
		}
	}
}
