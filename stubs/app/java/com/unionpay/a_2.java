// Stand-in for the UnionPay payment starter (short name com.unionpay.a_2); the UnionPay SDK is not to be had here.
// It starts the given pay activity for a result; the stand-in PayActivity answers "cancel" unless a test sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class a_2 {

	/** Request code the pay activity is started with. */
	public static final int REQUEST_CODE = 10;

	private a_2() {
	}

	/**
	 * Starts payActivity for a result with the order (transaction number) and mode; the result
	 * intent carries "pay_result" (success / fail / cancel). Returns 0.
	 */
	public static int a(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
