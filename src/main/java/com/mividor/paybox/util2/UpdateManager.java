/*
 * Checks session data for a newer app version, builds an update dialog, downloads the package on a
 * background thread and then offers to launch the installer. checkUpdate fills the static version,
 * description, flag, URL and dialog fields. Its confirm button posts message 3 to the shared
 * handler, which starts downloadFile on a new thread and replaces the button with an install
 * action. downloadFile updates the static sizes and posts messages 0, 1 and 2, which set the
 * progress maximum, refresh the percentage and enable installing. checkUpdate must therefore run
 * before message 3 arrives.
 */
package com.mividor.paybox.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.widget.dialog.ProgressAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateManager {
	
	/**
	 * Set by downloadFile and read by the install button's listener.
	 */
	static String apkPath;//保存路径+文件名
	//保存地址
    private static final String sdcardPath = Environment.getExternalStorageDirectory().getPath();
    private static String latestVersion;//最新版本
    private static String updateDesc;//跟新说明
    private static String updateFlag;//是否需要更新
    private static String downloadUrl;//跟新地址
    private static ProgressAlertDialog dialog;
    
    /**
     * The download thread writes both sizes. The handler reads their current values, not the
     * values at the time each message was sent.
     */
    private static int totalSize;// 文件总长度
	private static int downloadedSize;// 下载的长度
    
    private static String TAG = "VersionUpdate";
    
    private static final UpdateManager INSTANCE = new UpdateManager();
    
    public static UpdateManager getInstance() {
    	return INSTANCE;
    }
	 
	  public static Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// Case 0 falls through to case 1, so the first progress refresh happens
						// right after the maximum is set.
						dialog.setProgressMax(totalSize);
						// 继续刷新进度
					case 1:
						dialog.setProgress(downloadedSize);
						// Long math avoids overflow: 30,000,000 bytes × 100 exceeds the int range,
						// and with totalSize 100,000,000 this still gives 30%.
						int i = (int) (downloadedSize * 100L / totalSize);
						dialog.setProgressText(i+"%");
						break;
					case 2:
						// 下载完安装
						dialog.setConfirmEnabled(true);
						dialog.setConfirmNormalBackground();
						break;
					case 3:
						// 下载APK
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Any failure, including an unknown content length, is only
									// printed, so message 2 never comes and confirm stays
									// disabled.
									downloadFile(downloadUrl,sdcardPath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
						// These steps finish before any progress message is handled, because
						// messages queue behind this one.
						dialog.setProgressVisible(true);
						dialog.setConfirmEnabled(false);
						dialog.setConfirmGrayBackground();
						// The Context is the one the confirm listener in checkUpdate attached.
						final Context context = (Context) msg.obj;
						dialog.setConfirmButton("安装", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW); 
								// Opens the saved file with the APK MIME type. Start failures are
								// ignored, and the session is then cleared and all activities are
								// finished.
								intent.setDataAndType(Uri.fromFile(new File(apkPath)),"application/vnd.android.package-archive"); 
								try {
									context.startActivity(intent);
								} catch (Exception e) {
								}
								dialog.dismiss();
								SessionHolder.getInstance().getSession().clear();
								ActivityCollector.finishAll();
							}

						});
						break;
					default:
						break;
					}
		}
		super.handleMessage(msg);
	}
};

	/**
	 * 下载apk
	 */
	public static void downloadFile(String apkUrl,String path) throws IOException {
		// The file name is the URL's last path segment, so a URL ending in /app.apk is saved as
		// app.apk under the external storage path.
		apkPath = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
		apkPath = path + "/" + apkPath;
        URL url = new URL(apkUrl);
        URLConnection conn = url.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
		totalSize = conn.getContentLength();
		// getContentLength returns -1 when the length is unknown. That aborts before the output
		// file is created and avoids division by zero in the handler.
		if (totalSize <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(apkPath);
		byte[] buf = new byte[1024];
		downloadedSize = 0;
		// Posted only after totalSize is set, because the handler reads it for the maximum.
		handler.sendEmptyMessage(0);
		do {
			int numread = is.read(buf);
			if (numread == -1) {
				handler.sendEmptyMessage(2);
				break;
			}
			fos.write(buf, 0, numread);
			downloadedSize += numread;
			// One message is posted per chunk of up to 1024 bytes.
			handler.sendEmptyMessage(1);
		} while (true);
		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	public static boolean checkUpdate(final Context context) {
		// The session's email, idCard, address and realName getters supply the version,
		// description, flag and URL respectively.
		AppSession appSession = (AppSession) SessionHolder.getInstance().getSession().get("pubDataInfo");
		if (appSession == null)return false;
		latestVersion = appSession.getEmail();
		updateDesc = appSession.getIdCard();
		updateFlag = appSession.getAddress();
		downloadUrl = appSession.getRealName();
		if(updateFlag==null || downloadUrl==null){
			return false;
		}
		// A blank latest version returns true without building any dialog.
		if (CommonUtil.isEmpty(latestVersion)) {
			return true;
		}
		
		String appVersion = AppVersion.getVersionName(context);
		// Versions are compared as integers with the dots removed. For example, "1.2.4" becomes
		// 124 against "1.2.3" as 123, which means newer. Equal or lower returns false.
		boolean hasNewVersion = Integer.parseInt(latestVersion.replace(".", "")) <= Integer.parseInt(appVersion.replace(".", "")) ? false : true;
		if (!hasNewVersion) {
			return false;
		}else {
			// This is stored whenever a newer version exists, whatever the flag is.
			SessionHolder.getInstance().getSession().put("updateFlag", "0");//存储版本更新字段到session
			// Flag "0" builds no dialog, and neither does any flag other than 1 or 2. Both cases
			// still return true.
			if (updateFlag.equals("0")) {
				// 0：不弹出提示
			} else if (updateFlag.equals("1")) {  // 1：提醒更新
				dialog = new ProgressAlertDialog(context);
				dialog.setTitle("发现新版本");
				dialog.setContentText(updateDesc);
				dialog.setConfirmButton("更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg1 = new Message();
						msg1.obj = context;
						msg1.what = 3;
						handler.sendMessage(msg1);
					}
		        });
			} else if (updateFlag.equals("2")) {  //2：强制更新
				dialog = new ProgressAlertDialog(context);
				dialog.setTitle("温馨提示");
				dialog.setContentText(updateDesc);
				dialog.setConfirmButton("下载更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.obj = context;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				});
				// For a forced update the dialog cannot be cancelled, and its button posts the
				// same message 3 as a reminder update.
				dialog.setCancelable(false);
			}
		}
		return true;
	}
}
