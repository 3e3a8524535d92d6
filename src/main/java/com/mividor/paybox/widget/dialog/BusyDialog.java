package com.mividor.paybox.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import com.mividor.paybox.activity.listener.DialogDismissListener;
import com.torrenia.ddp.R;

/**
 * 加载中对话框
 * <p>
 * A spinner with "加载中..." text. The DialogDismissListener given at creation (or later through
 * setDismissListener / close) is told once the dialog is gone, whichever way it went.
 */
public class BusyDialog extends Dialog implements DialogInterface.OnDismissListener {

	private DialogDismissListener dismissListener;

	/**
	 * @param context       上下文
	 * @param listener      关闭时的回调，可为 null
	 * @param cancelable    是否可以用返回键取消
	 * @param dimBackground 是否让背景变暗
	 */
	public BusyDialog(Context context, DialogDismissListener listener, boolean cancelable,
			boolean dimBackground) {
		super(context, R.style.dialog);
		this.dismissListener = listener;
		setContentView(R.layout.dialog_busy);
		((TextView) findViewById(R.id.busy_message)).setText(R.string.busy_loading);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		if (dimBackground) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		setOnDismissListener(this);
	}

	public void setDismissListener(DialogDismissListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * 关闭对话框；传入的回调（可为 null）取代创建时的回调
	 */
	public void close(DialogDismissListener listener) {
		this.dismissListener = listener;
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogDismissListener listener = dismissListener;
		dismissListener = null;
		if (listener != null) {
			listener.onDialogDismissCallback();
		}
	}
}
