/*
 * Two window helpers: one colours the status bar from API level LOLLIPOP upward and does nothing
 * below it, the other reads the platform dimension for the status bar height.
 */
package com.mividor.paybox.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：设置状态栏颜色，取状态栏高度
 */
public class BankListAdapter {

	/**
	 * 设置状态栏颜色（Android 5.0 及以上）
	 */
	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The colour only shows with translucent status cleared and system bar background
			// drawing turned on.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * 状态栏高度（像素），取不到时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 for an unknown name, so the height falls back to 0 instead of a
		// lookup with an invalid id.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
