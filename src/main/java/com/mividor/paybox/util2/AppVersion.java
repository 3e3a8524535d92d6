/*
 * Reads the version code and version name of the installed package whose name is a fixed prefix
 * followed by AppConfig.channelName, using PackageManager. Both methods fall back to a default
 * value and print the stack trace when no such package is installed.
 */
package com.mividor.paybox.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mividor.paybox.api.AppConfig;

/**
 * 获取当前应用的版本信息
 */
public class AppVersion {

	/**
	 * 获取当前应用的versionCode
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// 当前版本的版本号
		int versionCode = -1;

		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// The package is looked up by a name built from the channel, not taken from the
			// context, so the result describes whichever installed package matches that name.
			PackageInfo pi = pm.getPackageInfo("com.torrenia." + AppConfig.channelName, 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// This stays -1 when the lookup fails, which marks the version as unknown.
		return versionCode;
	}

	/**
	 * 获取当前应用的versionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// 当前版本的版本名
		String versionName = "";

		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo("com.torrenia." + AppConfig.channelName, 0);
			// ---get the versionName---
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// This is the empty string when the package is missing, and Integer.parseInt("") throws
		// NumberFormatException for callers that parse it.
		return versionName;
	}
}
