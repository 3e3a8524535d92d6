/*
 * Shows a single text set through setMessageText in the shared dialog style and never closes
 * itself, so the caller must dismiss it.
 */
package com.mividor.paybox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.torrenia.ddp.R;

/**
 * 只显示一段文字的对话框，由调用者关闭
 */
public class MessageDialog extends Dialog {

	private TextView messageText;

	public MessageDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_message);
		messageText = (TextView) findViewById(R.id.message_text);
	}

	public void setMessageText(String message) {
		messageText.setText(message);
	}

	/**
	 * 是否允许返回键或点击外部关闭
	 */
	public void setCancelEnabled(boolean enabled) {
		// The back key and an outside touch are switched on or off together.
		setCancelable(enabled);
		setCanceledOnTouchOutside(enabled);
	}
}
