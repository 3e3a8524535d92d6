/*
 * A full-width bottom popup with unbind, default-pay and cancel buttons over a dimmed background.
 * The caller's listener handles unbind and default-pay clicks, cancel dismisses the popup, and
 * releasing a touch above the button panel also dismisses it. The setters change button text,
 * background or text color before show places the popup at the given gravity.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torrenia.ddp.R;

public class OperatePopup extends PopupWindow {

	private Button cancelButton;
	private Button unbindButton;
	private Button defaultPayButton;
	private View contentView;
	private View anchorView;
	private int gravity;

	public OperatePopup(View anchorView, Activity activity,
			View.OnClickListener itemsOnClick) {
		super(activity);
		this.anchorView = anchorView;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.operate_popupwindow_layout,
				null);

		unbindButton = (Button) contentView.findViewById(R.id.btn_ubind);
		defaultPayButton = (Button) contentView
				.findViewById(R.id.btn_default_pay);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		unbindButton.setOnClickListener(itemsOnClick);
		defaultPayButton.setOnClickListener(itemsOnClick);
		setContentView(contentView);

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// dismiss when the touch is released above the popup layout
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Y is relative to contentView, so a release above pop_layout's top offset (the
				// dimmed area) dismisses. The listener consumes every touch by returning true.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	public void hideCancel() {
		cancelButton.setVisibility(View.GONE);
	}

	public void setButtonTextColor(int resId) {
		unbindButton.setTextColor(resId);
		defaultPayButton.setTextColor(resId);
		cancelButton.setTextColor(resId);
	}

	public void setUnbindButton(String text, int resId) {
		// A null text or a zero resId leaves that attribute unchanged, so either one can be
		// updated alone.
		if (text != null)
			unbindButton.setText(text);
		if (resId != 0)
			unbindButton.setBackgroundResource(resId);
	}

	public void show(int gravity) {
		this.gravity = gravity;
		// The gravity is applied against the anchor view's window with zero offsets.
		showAtLocation(anchorView, gravity, 0, 0);

	}

	public void setDefaultPayButton(String text, int resId) {
		if (text != null)
			defaultPayButton.setText(text);
		if (resId != 0)
			defaultPayButton.setBackgroundResource(resId);

	}

}
