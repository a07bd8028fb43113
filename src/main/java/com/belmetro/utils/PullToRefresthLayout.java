package com.belmetro.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmetro.healthtracker.R;
import com.bestmafen.utils.ScreenManager;

/**
 * Holds the screen's content under a hidden header. Pulling the content down (while it cannot
 * scroll up itself) calls preRefresh once and shows the header; letting go with the header fully
 * out sets isRefreshing and calls startRefresh, and the header stays until completeRefresh. If the
 * listener said setCanRefresh(false) in preRefresh, the refresh completes at once as failed.
 */
public class PullToRefresthLayout extends FrameLayout {

	public interface OnRefreshListener {
		void preRefresh();

		void startRefresh();

		void completeRefresh(boolean isSucceed);
	}

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean canRefresh = true;
	private boolean refreshing;
	private boolean pulling;
	private float downY;

	public PullToRefresthLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = ScreenManager.dp2px(context, 60);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.ptr_pull);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	public boolean getCanRefresh() {
		return canRefresh;
	}

	/** Ends a refresh: shows the result in the header for a moment, then hides it. */
	public void completeRefresh(boolean isSucceed) {
		refreshing = false;
		header.setText(isSucceed ? R.string.ptr_succeed : R.string.ptr_failed);
		listener.completeRefresh(isSucceed);
		postDelayed(hideHeader, 800);
	}

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			scrollTo(0, 0);
			header.setText(R.string.ptr_pull);
		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// the header sits just above the top edge; scrolling up by its height shows it
		header.layout(0, -headerHeight, right - left, 0);
	}

	private boolean contentCanScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child.canScrollVertically(-1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
				startPull();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!pulling) {
				if (dy <= touchSlop) {
					return true;
				}
				startPull();
			}
			// half the finger's way, as resistance
			int pull = (int) Math.max(0, dy / 2);
			scrollTo(0, -pull);
			header.setText(pull >= headerHeight ? R.string.ptr_release : R.string.ptr_pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && -getScrollY() >= headerHeight) {
					refresh();
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startPull() {
		pulling = true;
		removeCallbacks(hideHeader);
		listener.preRefresh();
	}

	private void refresh() {
		refreshing = true;
		scrollTo(0, -headerHeight);
		header.setText(R.string.ptr_refreshing);
		listener.startRefresh();
		if (!canRefresh) {
			completeRefresh(false);
		}
	}
}
