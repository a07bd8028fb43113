package com.belmetro.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bestmafen.utils.ScreenManager;

/**
 * Vertical wheel of items, the current one in the middle between two lines, two more shown above
 * and below. Dragging turns it; on release it settles on the nearest item and, if that is another
 * item, tells the listener. setCurrentItem does not tell the listener.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> adapter;
	private int wheelId;
	private OnItemSelectedListener listener;
	private int currentItem;
	/** how far the finger has dragged the items down since the last settle, in pixels */
	private float offset;
	private float lastY;
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = ScreenManager.dp2px(context, 40);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(ScreenManager.dp2px(context, 18));
		textPaint.setColor(Color.GRAY);
		currentPaint.set(textPaint);
		currentPaint.setTextSize(ScreenManager.dp2px(context, 24));
		currentPaint.setColor(Color.BLACK);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/** id comes back with each selection, so one listener can serve several wheels. */
	public void setAdapter(ArrayWheelAdapter<?> adapter, int id) {
		this.adapter = adapter;
		this.wheelId = id;
		currentItem = 0;
		offset = 0;
		invalidate();
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		offset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// no turning past the first or the last item
			offset = Math.min(offset, currentItem * itemHeight);
			offset = Math.max(offset, (currentItem - adapter.getItemsCount() + 1) * itemHeight);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int index = Math.round(currentItem - offset / itemHeight);
			offset = 0;
			invalidate();
			if (index != currentItem) {
				currentItem = index;
				listener.onItemSelected(index, wheelId);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		float position = currentItem - offset / itemHeight;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			float y = centerY + (i - position) * itemHeight;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			Paint paint = Math.abs(i - position) < 0.5f ? currentPaint : textPaint;
			canvas.drawText(adapter.getItem(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
