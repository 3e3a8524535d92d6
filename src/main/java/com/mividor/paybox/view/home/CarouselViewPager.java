/*
 * A ViewPager that turns its pages from a main-thread Handler. One Runnable shows the next page
 * and re-posts itself while autoScroll is set. Every other place that posts it removes pending
 * copies first, so at most one turn is waiting at a time; touches and window attach and detach
 * cancel or restart that wait.
 */
package com.mividor.paybox.view.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager
 * <p>
 * After startAutoScroll it moves to the next page every interval milliseconds, going back to the
 * first page after the last. A touch pauses the turning until the finger lifts.
 */
public class CarouselViewPager extends ViewPager {

	private static final long DEFAULT_INTERVAL = 3000;

	private long interval = DEFAULT_INTERVAL;
	private boolean autoScroll = false;
	/**
	 * Bound to the main looper, so page changes always run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable nextPageTask = new Runnable() {
		@Override
		public void run() {
			showNextPage();
			// Re-posting after each turn keeps a steady interval for as long as autoScroll stays
			// set.
			if (autoScroll) {
				handler.postDelayed(this, interval);
			}
		}
	};

	public CarouselViewPager(Context context) {
		super(context);
	}

	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒） */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(nextPageTask);
		handler.postDelayed(nextPageTask, interval);
	}

	private void showNextPage() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page there is nothing to turn, but the task still re-posts itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// Wrapping to the first page skips the animation so the pager does not slide back
			// across every page.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (autoScroll) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// Pressing cancels the waiting turn so the page cannot move under the finger.
				handler.removeCallbacks(nextPageTask);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(nextPageTask);
				// Lifting or cancelling restarts the full interval from the moment of release.
				handler.postDelayed(nextPageTask, interval);
			}
		}
		// The event is always passed on, so manual swiping keeps working.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the task keeps pages from turning while the view is off screen.
		handler.removeCallbacks(nextPageTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer on reattach when auto-scroll was on before detaching.
		if (autoScroll) {
			handler.removeCallbacks(nextPageTask);
			handler.postDelayed(nextPageTask, interval);
		}
	}
}
