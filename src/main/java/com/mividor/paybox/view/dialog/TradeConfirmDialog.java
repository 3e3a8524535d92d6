/*
 * A confirm/cancel prompt for a trade, built on the bind-dialog style rather than the style most
 * dialogs here use. Both buttons do nothing until the caller passes listeners, which must also
 * dismiss the dialog if it should close.
 */
package com.mividor.paybox.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class TradeConfirmDialog extends Dialog {
	private TextView okText;
	private TextView cancelText;

	public TradeConfirmDialog(Context context) {
		super(context, R.style.style_bind_dialog);
		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_trade_confirm_dialog, null);
		okText = (TextView) view.findViewById(R.id.tv_trade_ok);
		cancelText = (TextView) view.findViewById(R.id.tv_trade_cancel);
		super.setContentView(view);
	}

	/**
	 * A view holds one click listener, so each call replaces the previous one.
	 */
	public void setOkClickListener(View.OnClickListener clickListener) {
		okText.setOnClickListener(clickListener);
	}

	public void setCancelClickListener(View.OnClickListener clickListener) {
		cancelText.setOnClickListener(clickListener);
	}
}
