/*
 * Builds a busy-style dialog from the loading layout, with caller-supplied text. All setup happens
 * in the constructor, and there is no dismiss callback.
 */
package com.mividor.paybox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrenia.ddp.R;

/**
 * 上传中对话框：进度圈加提示文字
 */
public class UploadDialog extends Dialog {

	/**
	 * @param context       上下文
	 * @param cancelable    是否可以用返回键取消
	 * @param dimBackground 是否让背景变暗
	 * @param message       提示文字
	 */
	public UploadDialog(Context context, boolean cancelable, boolean dimBackground, String message) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_busy);
		((TextView) findViewById(R.id.busy_message)).setText(message);
		setCancelable(cancelable);
		// An outside touch never closes it, whatever cancelable says; only the back key follows
		// that flag.
		setCanceledOnTouchOutside(false);
		if (dimBackground) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
}
