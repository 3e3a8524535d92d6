/*
 * Shows a calendar in a dropdown popup under an anchor view and keeps an arrow icon in step with
 * it. showAt reads the TextView stored in the anchor's tag and hands it to the CalendarLayout
 * content. It also flips the arrow to the up drawable, records the anchor's screen bounds and
 * opens the dropdown. dismiss sets the arrow back to pull_down. Clicks go to the item click
 * listener, and outside touches tell the selection listener whether they landed on the anchor.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.widget.calendar.CalendarLayout;

public class CalendarPopup extends BasePopupWindow implements
		View.OnClickListener, View.OnTouchListener {
	private Context context;
	private TextView selectedView;
	private PopupItemClickListener itemClickListener;
	private VisibilityListener selectionListener;
	private ImageView arrowView;
	/**
	 * Anchor bounds in screen pixels, filled by showAt and compared with the raw touch coordinates
	 * in onTouch.
	 */
	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];
	private CalendarLayout calendarLayout;

	/**
	 * Delegates with WRAP_CONTENT for both sizes. The item click listener is also stored here.
	 */
	public CalendarPopup(Context context,
			PopupItemClickListener itemClickListener) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, itemClickListener);
		this.context = context;
		this.itemClickListener = itemClickListener;
	}

	public void onShown() {
	}

	public CalendarPopup(Context context, int width, int height,
			PopupItemClickListener itemClickListener) {
		super(context);
		this.context = context;
		this.itemClickListener = itemClickListener;
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		// Every touch reaches onTouch before the popup handles it; because onTouch returns false,
		// the popup's own handling, including outside dismissal, still runs.
		setTouchInterceptor(this);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new BitmapDrawable());
		calendarLayout = new CalendarLayout(context, this);
		setContentView(calendarLayout);
		init();
		onShown();
	}

	private void init() {
	}

	public void showAt(View anchor, ImageView arrowView) {
		this.arrowView = arrowView;
		if (arrowView != null) {
			this.arrowView.setBackgroundResource(R.drawable.up);
		}
		// The anchor's tag must hold the TextView whose date the calendar shows; a tag of any
		// other non-null type throws ClassCastException here.
		selectedView = (TextView) anchor.getTag();
		calendarLayout.setDateDisplay(selectedView);
		anchor.getLocationOnScreen(location);
		// An anchor at screen position (40, 300) sized 100x50 gives the rect (40, 300, 140, 350).
		anchorRect.set(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		showAsDropDown(anchor);
	}

	public void setSelectionListener(VisibilityListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setItemClickListener(PopupItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public VisibilityListener getSelectionListener() {
		return selectionListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (arrowView != null) {
			this.arrowView.setBackgroundResource(R.drawable.pull_down);
		}
	}

	@Override
	public void onClick(View view) {
		if (itemClickListener != null) {
			itemClickListener.onPopupitemClick(view);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only ACTION_OUTSIDE events are reported: one landing inside the anchor rect reports
		// true, and any other outside touch reports false.
		if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
				&& motionEvent.getRawX() >= anchorRect.left
				&& motionEvent.getRawX() <= anchorRect.right
				&& motionEvent.getRawY() >= anchorRect.top
				&& motionEvent.getRawY() <= anchorRect.bottom) {
			if (selectionListener != null) {
				selectionListener.onVisibilityChanged(true);
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
				&& selectionListener != null) {
			selectionListener.onVisibilityChanged(false);
		}
		return false;
	}
}
