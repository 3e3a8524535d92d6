/*
 * Process-wide singleton that keeps one main busy dialog, one side busy dialog and one upload
 * dialog, so later calls can dismiss them from anywhere. Other methods build one-off prompts:
 * ActionDialog or AlertDialog instances whose buttons dismiss them and may open system settings,
 * open the login screen, or finish activities. Those button handlers cast the given context to
 * Activity, so they need an Activity context. Replacing the main dialog always clears the old
 * dialog's dismiss listener before dismissing it, so only the newest listener ever fires.
 */
package com.mividor.paybox.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.listener.DialogDismissListener;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;

public class DialogManager {
	/**
	 * Eager singleton; all callers share the tracked dialog fields.
	 */
	private final static DialogManager instance = new DialogManager();

	public static DialogManager getInstance() {
		return instance;
	}

	/**
	 * Each field holds the most recently created dialog of its kind; the dismiss methods act only
	 * on that one, and only when it is showing.
	 */
	private BusyDialog sideDialog;
	private BusyDialog mainDialog;
	private UploadDialog uploadDialog;

	/**
	 * Shows nothing itself; it only asks AppStatus to load its data with the given context.
	 */
	public void showBusyIndicator(Context context) {
		AppStatus status = AppStatus.getInstance();
		status.loadPubData(context);
	}

	public void showMainDialog(Context context) {
		// A still-visible previous main dialog loses its dismiss listener, so its dismissal no
		// longer triggers the old callback; it is then dismissed.
		resetMainDialogListener();
		dismissMainDialog();
		mainDialog = new BusyDialog(context, null, false, true);
		mainDialog.show();
	}

	/**
	 * Only a dialog that is still showing has its listener cleared, which makes the dismissal that
	 * follows silent.
	 */
	public void resetMainDialogListener() {
		if (mainDialog != null && mainDialog.isShowing()) {
			mainDialog.setDismissListener(null);
		}
	}

	/**
	 * Dismisses the main dialog as well as the previous side dialog, so afterwards the new side
	 * dialog is the only tracked busy dialog showing.
	 */
	public void showSideDialog(Context context) {
		dismissMainDialog();
		dismissSideDialog();
		sideDialog = new BusyDialog(context, null, false, true);
		sideDialog.show();
	}

	public void showUploadDialog(Context context) {
		// Overwrites the tracked reference, so dismissUploadDialog reaches only the newest upload
		// dialog.
		uploadDialog = new UploadDialog(context, true, true, "上传中...");
		uploadDialog.show();
	}

	/** 显示信息对话框 **/
	public void showInfoDialog(final Context context, int messageId,
			int detailId) {
		final ActionDialog dialog = new ActionDialog(context, R.style.dialog);
		dialog.show();
		dialog.showSingleButton();
		dialog.setInfoStyle();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContent(context.getString(messageId));
		// A detailId of 0 means no detail line.
		if (detailId != 0) {
			dialog.setDetail(detailId);
		}
		dialog.setOnButtonClickListener(new ActionDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view) {
				// Only the OK button is handled, and it closes the dialog.
				switch (view.getId()) {
				case R.id.common_ok:
					dialog.dismiss();
					break;
				}
			}
		});
	}

	/** 弹出蓝牙对话框 **/
	public void showBluetoothDialog(final Context context) {
		final ActionDialog dialog = new ActionDialog(context, R.style.dialog);
		dialog.show();
		dialog.setContentRes(R.string.inquest_bluetooth);
		dialog.setOnButtonClickListener(new ActionDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view) {
				switch (view.getId()) {
				// OK closes the prompt and opens the system Bluetooth settings screen; cancel only
				// closes it.
				case R.id.common_ok:
					dialog.dismiss();
					Intent intent = new Intent(
							Settings.ACTION_BLUETOOTH_SETTINGS);
					((Activity) context).startActivity(intent);
					break;
				case R.id.common_cancel:
					dialog.dismiss();
					break;
				}
			}
		});

	}

	/** 网络未连接对话框 **/
	public void showWifiSettingsDialog(final Context context,
			String contentString) {
		final ActionDialog dialog = new ActionDialog(context, R.style.dialog);
		dialog.show();
		dialog.setContent(contentString);
		dialog.setOnButtonClickListener(new ActionDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view) {
				switch (view.getId()) {
				case R.id.common_ok:
					Intent intent = new Intent(
							Settings.ACTION_WIFI_SETTINGS);
					((Activity) context).startActivity(intent);
					dialog.dismiss();
					break;
				// Cancel finishes the calling activity as well as closing the prompt.
				case R.id.common_cancel:
					((Activity) context).finish();
					dialog.dismiss();
					break;
				}
			}
		});
	}
	
	/** 退出对话框 **/
	public void showExitConfirm(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.create();
		builder.setTitle("温馨提示");
		builder.setMessage("您确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming removes the session's "info" entry if present, finishes every
				// non-null activity held by ActivityCollector, then finishes the calling one.
				if (SessionHolder.getInstance().getSession()
						.get("info") != null) {
					SessionHolder.getInstance().getSession()
							.delete("info");
				}
				dialog.dismiss();

				if (ActivityCollector.activities != null) {
					for (int i = 0; i < ActivityCollector.activities.size(); i++) {
						if (ActivityCollector.activities.get(i) != null) {
							System.out.println("推出系统，销毁" + ActivityCollector.activities.get(i));
							System.out.println("推出系统，销毁id" + i);
							ActivityCollector.activities.get(i).finish();
						}
					}
				}
				((Activity) context).finish();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.show();
	}

	/** 弹出登录异常对话框 **/
	public void showLoginExceptionDialog(final Context context) {
		final ActionDialog dialog = new ActionDialog(context, R.style.dialog);
		dialog.show();
		dialog.setOnButtonClickListener(new ActionDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(View view) {
				switch (view.getId()) {
				case R.id.common_ok:
					// OK opens the login screen with the extra LoginK set to LOGIN_EXCEPTION;
					// cancel finishes the calling activity.
					Intent intent = new Intent(context, LoginAct.class);
					intent.putExtra("LoginK",
							"LOGIN_EXCEPTION");
					((Activity) context).startActivity(intent);
					dialog.dismiss();
					break;
				case R.id.common_cancel:
					((Activity) context).finish();
					dialog.dismiss();
					break;
				}
			}
		});
	}

	/** 弹出可监听对话框 **/
	public void showCallbackDialog(Context context,
			DialogDismissListener listener) {
		// Same replacement order as showMainDialog, but the new main dialog carries the caller's
		// listener.
		resetMainDialogListener();
		dismissMainDialog();
		mainDialog = new BusyDialog(context, listener, false, true);
		mainDialog.show();
	}

	/** 关闭上传对话框 **/
	public void dismissUploadDialog() {
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
	}

	/** 关闭主对话框 **/
	public void dismissMainDialog() {
		if (mainDialog != null && mainDialog.isShowing()) {
			mainDialog.dismiss();
		}
	}

	/** 关闭次要对话框 **/
	public void dismissSideDialog() {
		if (sideDialog != null && sideDialog.isShowing()) {
			sideDialog.dismiss();
		}
	}

	/**
	 * Shows a cancelable MessageDialog with the given text and returns it so the caller can
	 * dismiss it later.
	 */
	public Dialog showMessageDialog(Context context, Dialog dialog,
			String message) {
		MessageDialog messageDialog = new MessageDialog(context);
		messageDialog.setMessageText(message);
		messageDialog.setCancelEnabled(true);
		messageDialog.show();
		return messageDialog;
	}
}
