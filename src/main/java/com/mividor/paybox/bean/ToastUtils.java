/*
 * Shows toasts from any thread: every public method funnels into makeAndShow, which drops a null
 * context or empty text, builds the toast on the main thread and optionally centres it.
 */
package com.mividor.paybox.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息工具类。可在任意线程调用：不在主线程时转到主线程显示。空文本不显示。
 */
public class ToastUtils {

	/**
	 * Bound to the main looper when the class loads, so posted tasks run on the UI thread whatever
	 * thread the caller is on.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 短时提示
	 */
	public static void showToast(Context context, String text) {
		makeAndShow(context, text, Toast.LENGTH_SHORT, false);
	}

	/**
	 * 短时提示，文本取自字符串资源
	 */
	public static void showToastFromResource(Context context, int resId) {
		// Checked here as well because getString needs the context before makeAndShow's own null
		// check runs.
		if (context == null) {
			return;
		}
		makeAndShow(context, context.getString(resId), Toast.LENGTH_SHORT, false);
	}

	/**
	 * 屏幕中央显示的短时提示
	 */
	public static void showCenterToast(Context context, String text) {
		makeAndShow(context, text, Toast.LENGTH_SHORT, true);
	}

	/**
	 * 长时提示
	 */
	public static void showCustomToastLong(Context context, String text) {
		makeAndShow(context, text, Toast.LENGTH_LONG, false);
	}

	private static void makeAndShow(final Context context, final String text, final int duration,
			final boolean center) {
		if (context == null || TextUtils.isEmpty(text)) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Prefers the application context, falling back to the passed context when that is
				// null.
				Toast toast = Toast.makeText(context.getApplicationContext() != null
						? context.getApplicationContext() : context, text, duration);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		};
		// Already on the main thread: the task runs synchronously instead of being queued behind
		// other main-thread work.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}
}
