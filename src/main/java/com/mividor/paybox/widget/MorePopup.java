/*
 * A dropdown with filter and settlement buttons. showAt swaps the anchor's background to
 * more_v_bg, records its screen bounds and opens the popup; dismiss restores more_h_bg on that
 * anchor. Clicks go to the item listener. A touch interceptor tells the result listener whether a
 * touch hit the anchor (true) or was an outside touch elsewhere (false).
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torrenia.ddp.R;

public class MorePopup extends BasePopupWindow implements View.OnClickListener,
		View.OnTouchListener {
	private View contentView;
	private Context context;
	private LayoutInflater inflater;
	private View selectedView;
	private Button filterButton;
	private Button settlementButton;
	private PopupItemClickListener itemListener;
	private VisibilityListener resultListener;
	protected final int maxOffset = 10;
	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];
	public MorePopup(Context context, PopupItemClickListener itemClickListener, VisibilityListener resultListener) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, itemClickListener);
		this.context = context;
		this.itemListener = itemClickListener;
		this.resultListener = resultListener;
	}

	public MorePopup(Context context, int width, int height,
			PopupItemClickListener itemListener) {
		super(context);
		this.context = context;
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(this);
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new BitmapDrawable());
		inflater = LayoutInflater.from(this.context);
		contentView = inflater.inflate(R.layout.more_popup, null);
		setContentView(contentView);
		bindButtons();
		onShown();
	}

	private void bindButtons() {
		filterButton = (Button) contentView.findViewById(R.id.filter_btn);
		settlementButton = (Button) contentView
				.findViewById(R.id.settlement_btn);
		filterButton.setOnClickListener(this);
		settlementButton.setOnClickListener(this);
	}

	public void onShown() {
	}

	public void showAt(View anchor) {
		selectedView = anchor;
		// The anchor keeps this highlighted background until dismiss resets it.
		selectedView.setBackgroundResource(R.drawable.more_v_bg);
		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		showAsDropDown(anchor);
	}

	public void setResultListener(VisibilityListener listener) {
		this.resultListener = listener;
	}

	public void setItemListener(PopupItemClickListener listener) {
		this.itemListener = listener;
	}

	public VisibilityListener getResultListener() {
		return this.resultListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (selectedView != null) {
			selectedView.setBackgroundResource(R.drawable.more_h_bg);
		}
	}

	@Override
	public void onClick(View view) {
		if (itemListener != null) {
			itemListener.onPopupitemClick(view);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Unlike CalendarPopup, any touch action inside the anchor's screen rect reports true
		// here, not only ACTION_OUTSIDE. A false report needs an ACTION_OUTSIDE touch outside that
		// rect.
		if (motionEvent.getRawX() >= anchorRect.left
				&& motionEvent.getRawX() <= anchorRect.right
				&& motionEvent.getRawY() >= anchorRect.top
				&& motionEvent.getRawY() <= anchorRect.bottom) {
			if (resultListener != null) {
				resultListener.onVisibilityChanged(true);
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE
				&& resultListener != null) {
			resultListener.onVisibilityChanged(false);
		}
		// Returning false lets the popup process the touch normally after the listener is told.
		return false;
	}

}
