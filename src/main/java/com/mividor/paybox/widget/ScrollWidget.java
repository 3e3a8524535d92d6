/*
 * A ScrollView that sends its vertical scroll offset to one optional listener after each scroll
 * change.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class ScrollWidget extends ScrollView {

	private OnScrollListener onScrollListener;

	public ScrollWidget(Context context) {
		super(context);
	}

	public ScrollWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the ScrollView's own state is updated before the listener hears of
		// it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new top offset is passed, widened to float; the horizontal and old offsets
			// are dropped.
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		/**
		 * @param position 纵向滚动位置（像素）
		 */
		void onScroll(float position);
	}
}
