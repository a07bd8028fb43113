package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

/**
 * Ring showing the day's steps against the step goal: the arc starts at the top and goes round
 * clockwise, full at the goal; the percentage of the goal is written in the middle.
 */
public class CircleBar extends View {

	private int maxSteps;
	private int steps;
	private int shownSteps;
	private int speed;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ScreenManager.dp2px(context, 12));
		ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		arcPaint.set(ringPaint);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(ScreenManager.dp2px(context, 28));
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
	}

	/** The step goal: the ring is full at this many steps. */
	public void setMaxstepnumber(int max) {
		maxSteps = max;
		invalidate();
	}

	/**
	 * Shows steps: the arc grows from 0 to steps in 20 stages, one every speed milliseconds.
	 */
	public void update(int steps, int speed) {
		this.steps = steps;
		this.speed = speed;
		shownSteps = 0;
		removeCallbacks(grow);
		post(grow);
	}

	private final Runnable grow = new Runnable() {
		@Override
		public void run() {
			shownSteps = Math.min(steps, shownSteps + Math.max(1, steps / 20));
			invalidate();
			if (shownSteps < steps) {
				postDelayed(this, speed);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		int percent = 0;
		if (maxSteps > 0) {
			canvas.drawArc(oval, -90, 360f * Math.min(shownSteps, maxSteps) / maxSteps, false, arcPaint);
			percent = (int) (shownSteps * 100L / maxSteps);
		}
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(percent + "%", getWidth() / 2f, baseline, textPaint);
	}
}
