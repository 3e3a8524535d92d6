// Stand-in for the WeChat SDK's API factory (short name com.tencent.b.b.j.d); the SDK is not to be had here,
// so every request is answered "cancelled by the user" (-2) unless a test sets another answer with setAnswer.
package com.tencent.b.b.j;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class d {

	/** Error code: cancelled by the user. */
	public static final int ERR_USER_CANCEL = -2;

	private static volatile int answer = ERR_USER_CANCEL;

	private d() {
	}

	/** A new API handle for appId. */
	public static a_2 a(Context context, String appId) {
		return new Api(appId);
	}

	/** For tests: the error code the following requests are answered with (0 done, -1 error, -2 cancelled). */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	/** Back to the default answer, cancelled. */
	public static void resetAnswer() {
		answer = ERR_USER_CANCEL;
	}

	private static final class Api implements a_2 {

		private String appId;
		private WeakReference<b> handler;

		Api(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean a(String appId) {
			this.appId = appId;
			return true;
		}

		/**
		 * Keeps handler for the answers; the intents given here never carry a WeChat result.
		 */
		@Override
		public boolean a(Intent intent, b handler) {
			this.handler = handler == null ? null : new WeakReference<b>(handler);
			return false;
		}

		/**
		 * Answers the request later on the main thread, through the handler last given to
		 * a(Intent, b), with the current answer code.
		 */
		@Override
		public boolean a(com.tencent.b.b.f.a_2 req) {
			if (req == null) {
				return false;
			}
			final WeakReference<b> target = handler;
			final com.tencent.b.b.f.b resp = new com.tencent.b.b.f.b();
			resp.a = answer;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					b h = target == null ? null : target.get();
					if (h != null) {
						h.a(resp);
					}
				}
			});
			return true;
		}
	}
}
