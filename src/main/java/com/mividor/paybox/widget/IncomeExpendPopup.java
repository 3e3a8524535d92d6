/*
 * A focusable dropdown with an income button and an expend button on a transparent background. A
 * click first goes to the item listener. The content layout's background then switches to the
 * transfer-in or transfer-out drawable to mark which button was pressed. On dismiss, the
 * DismissCallback and the VisibilityListener are told the popup closed.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torrenia.ddp.R;

public class IncomeExpendPopup extends BasePopupWindow implements
		View.OnClickListener {
	private View contentView;
	private Context context;
	private Button incomeButton;
	private Button expandButton;
	private PopupItemClickListener itemListener;
	private VisibilityListener resultListener;
	private DismissCallback callback;
	private LinearLayout layout;

	public IncomeExpendPopup(Context context,
			PopupItemClickListener itemListener, VisibilityListener listener,
			final DismissCallback callback) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.income_expend_popup, null);
		this.itemListener = itemListener;
		this.resultListener = listener;
		this.callback = callback;
		setContentView(contentView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		bindViews();
	}

	private void bindViews() {
		incomeButton = (Button) contentView.findViewById(R.id.income_btn);
		expandButton = (Button) contentView.findViewById(R.id.expand_btn);
		layout = (LinearLayout) contentView
				.findViewById(R.id.income_expend_layout);
		incomeButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
	}

	public void showAnchored(View anchor, int popHeight) {
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		// The x offset is half the popup's width minus half the anchor's screen x. The y offset is
		// popHeight minus the anchor's bottom edge within its parent. Both are passed to
		// showAsDropDown.
		int x = this.getWidth() / 2 - location[0] / 2;
		int y = popHeight - anchor.getBottom();
		showAsDropDown(anchor, x, y);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Neither listener is notified unless both callback and resultListener are non-null.
		if (callback != null && resultListener != null) {
			callback.onDismiss();
			resultListener.onVisibilityChanged(false);
		}

	}

	@Override
	public void onClick(View view) {
		if (itemListener != null) {
			itemListener.onPopupitemClick(view);
		}

		switch (view.getId()) {
		case R.id.income_btn:
			layout.setBackgroundResource(R.drawable.transfer_in_bg);
			break;
		case R.id.expand_btn:
			layout.setBackgroundResource(R.drawable.transfer_out_bg);
			break;

		default:
			break;
		}

	}

	public interface DismissCallback {
		public void onDismiss();
	}

}
