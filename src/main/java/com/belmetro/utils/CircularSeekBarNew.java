/*
 * Maps progress 0 to 100 onto a full clockwise sweep from twelve o'clock. It draws the value as an
 * arc over a grey ring, with a round thumb at the arc's end. Touch down and move events turn the
 * finger's angle about the view's centre into a progress value. setProgress stores any int without
 * range checks and does not notify the listener.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

/**
 * Round dial from 0 to 100, 0 at the top, growing clockwise. Touching or dragging on it moves the
 * progress to the touched angle and tells the listener; setProgress does not.
 */
public class CircularSeekBarNew extends View {

	public interface OnSeekChangeListener {
		void onProgressChange(CircularSeekBarNew view, int newProgress);
	}

	private static final int MAX_PROGRESS = 100;
	private int progress;
	private OnSeekChangeListener listener;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircularSeekBarNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ScreenManager.dp2px(context, 10));
		ringPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		arcPaint.set(ringPaint);
		arcPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
		thumbPaint.setColor(Color.rgb(0xBF, 0x36, 0x0C));
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Offsets are from the view's centre. The oval is centred in the view, so this is also
			// the dial's centre.
			double dx = event.getX() - getWidth() / 2.0;
			double dy = event.getY() - getHeight() / 2.0;
			// Clockwise angle from the top, 0 to 360
			double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360) % 360;
			// Example: a touch straight right of centre gives 90 degrees, and 90 * 100 / 360 = 25.
			// A touch just left of the top gives nearly 360, which rounds to 100, so both 0 and
			// 100 mean the top.
			int newProgress = (int) Math.round(angle * MAX_PROGRESS / 360);
			// Only a changed value redraws and notifies, so small moves within one step stay
			// silent.
			if (newProgress != progress) {
				progress = newProgress;
				invalidate();
				if (listener != null) {
					listener.onProgressChange(this, progress);
				}
			}
			// Consuming the down event is what makes the view receive the move events that follow.
			return true;
		}
		// Up, cancel and other actions fall through to View's default handling and leave progress
		// unchanged.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float thumb = ringPaint.getStrokeWidth();
		// Inset by twice the stroke width because the thumb's radius equals the stroke width. The
		// thumb therefore stays inside the view at any angle.
		float size = Math.min(getWidth(), getHeight()) - 2 * thumb;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		float sweep = 360f * progress / MAX_PROGRESS;
		canvas.drawArc(oval, -90, sweep, false, arcPaint);
		// Canvas angles start at the positive x axis, hence the minus 90. At progress 25 this is 0
		// radians, which puts the thumb at the far right.
		double end = Math.toRadians(sweep - 90);
		canvas.drawCircle((float) (oval.centerX() + size / 2 * Math.cos(end)),
				(float) (oval.centerY() + size / 2 * Math.sin(end)), thumb, thumbPaint);
	}
}
