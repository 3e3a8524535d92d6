// Stand-in for the UnionPay payment screen (com.unionpay.uppay.PayActivity); the UnionPay SDK is not to be had here,
// so it closes at once with pay_result "cancel" unless a test sets another answer with setAnswer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static volatile String answer = "cancel";

	/** For tests: the pay_result the next payments end with ("success", "fail" or "cancel"). */
	public static void setAnswer(String payResult) {
		answer = payResult;
	}

	/** Back to the default answer, "cancel". */
	public static void resetAnswer() {
		answer = "cancel";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult("cancel".equals(answer) ? RESULT_CANCELED : RESULT_OK, data);
		finish();
	}
}
