/*
 * Holds one process-wide instance that manages a single loading dialog and a single reused Toast.
 * showLoadingDialog builds the dialog on first use and shows it only while the owning activity is
 * not finishing. dismissLoadingDialog hides it and, given a context, announces sync completion.
 * Canceling the dialog clears the field, so the next call creates a fresh one.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.mividor.paybox.util2.Logger;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.ui.AlarmDialog;

/**
 * loadingDialog Dialog's singleton
 * 
 */

public class MessageManager {

	private static final MessageManager instance = new MessageManager();
	/**
	 * Static and shared by both toast methods, so a new message replaces the text of the toast on
	 * screen rather than stacking another.
	 */
	private static Toast toast = null;
	private AlarmDialog loadingDialog = null;

	public static MessageManager getInstance() {
		return instance;
	}

	public void dismissLoadingDialog(Context context) {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
			if (context != null)
				showToast(context, context.getString(R.string.tab_text_sync_complete), Toast.LENGTH_LONG);
		}

	}

	public void showToastResId(Context context, int resId, int type) {
		if (toast == null) {
			// The application context keeps the cached toast from holding on to an activity.
			toast = Toast.makeText(context.getApplicationContext(), resId, type);
		} else {
			toast.setText(resId);
			toast.setDuration(type);
		}
		toast.show();
	}

	public void showLoadingDialog(Context context, String str) {

		// An existing dialog is reused unchanged, so a different str passed later is not applied
		// to it.
		if (this.loadingDialog == null) {

			// 创建自定义样式dialog
			loadingDialog = new AlarmDialog(context, str, false);
		}

		// 对话框未显示且Activity未结束时才显示
		if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
			// The context must be an Activity because it is cast here. A finishing activity drops
			// the dialog instead of showing it.
			if (((Activity) context).isFinishing()) {
				Logger.info((((Activity) context).toString() + "context.isFinishing()"));
				this.loadingDialog = null;
				return;
			}
			this.loadingDialog.show();
			this.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					loadingDialog = null;
				}
			});
		} else {
			// Reached when the dialog is already showing; nothing new is displayed.
			Logger.info((((Activity) context).toString() + "context.isFinishing()"));
		}

	}

	public void showToast(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			toast.setText(text);
			toast.setDuration(duration);
		}
		toast.show();
	}

}
