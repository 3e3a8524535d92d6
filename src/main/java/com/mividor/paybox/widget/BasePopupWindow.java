/*
 * A PopupWindow subclass that adds no behaviour of its own: each of its five constructors passes
 * its arguments straight to the matching PopupWindow constructor. It also declares two callback
 * types, one reporting whether a popup became visible and one reporting which view inside a popup
 * was clicked.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow{

	public BasePopupWindow(Context context) {
		super(context);
	}

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}


	public interface VisibilityListener{
		void onVisibilityChanged(boolean isVisible);
	}
	public interface PopupItemClickListener{
		void onPopupitemClick(View v);
	}
}
