/*
 * Runs a countdown on a verification-code button. start sets an end time on the elapsed-realtime
 * clock and posts the first tick. Each tick disables the button, shows the seconds left and
 * schedules the next tick. onFinish re-enables the button with the resend label, and resetButton
 * restores the initial label and drops any pending ticks.
 */
package com.mividor.paybox.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Button;

import com.torrenia.ddp.R;

public class CaptchaCountDown {

	private Activity activity;

	private Button button;

	/**
	 * <p>
	 * 获取短信验证码倒计时Handler
	 * 
	 */
	private Handler handler = null;

	private static final int MSG_TICK = 1;

	private final long durationMillis;
	private final long intervalMillis;

	private long endTime;

	public CaptchaCountDown(long durationMillis, final long intervalMillis, Activity activity, Button button) {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				synchronized (CaptchaCountDown.this) {
					// The time left is measured against the clock on every tick, so a late message
					// does not stretch the countdown. With less than one interval left, the
					// handler only waits out the remainder and does not relabel.
					final long millisLeft = endTime - SystemClock.elapsedRealtime();
					if (millisLeft <= 0) {
						onFinish();
					} else if (millisLeft < intervalMillis) {
						sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
					} else {
						long lastTickStart = SystemClock.elapsedRealtime();
						updateText(millisLeft);
						// Subtracts the time spent relabeling. If that overran the interval, whole
						// intervals are added back: with an interval of 1000 and 1300 ms spent,
						// the delay is -300, which becomes 700.
						long delay = lastTickStart + intervalMillis - SystemClock.elapsedRealtime();
						while (delay < 0)
							delay += intervalMillis;

						sendMessageDelayed(obtainMessage(MSG_TICK), delay);
					}
				}
			}
		};
		this.durationMillis = durationMillis;
		this.intervalMillis = intervalMillis;
		this.activity = activity;
		this.button = button;
	}

	public void resetButton() {
		button.setBackgroundResource(R.drawable.shape_light_orange_bg);
		button.setClickable(true);
		button.setText(activity.getString(R.string.mp_get_chaptcha));
		handler.removeMessages(MSG_TICK);
	}

	public void updateText(long millisUntilFinished) {
		button.setBackgroundResource(R.drawable.shape_black_gray);
		button.setClickable(false);
		// Shows whole seconds, with 60 shown as 59: a tick with 60000 to 60999 ms left gives
		// 60000/1000 = 60, so the label reads 59.
		button.setText(((millisUntilFinished / 1000 == 60) ? 59 : (millisUntilFinished / 1000))
				+ activity.getString(R.string.sencond_send_again));
	}

	/**
	 * Holds the same lock that handleMessage takes while reading endTime. A zero or negative
	 * duration goes straight to onFinish without any tick.
	 */
	public synchronized CaptchaCountDown start() {
		if (durationMillis <= 0) {
			onFinish();
		} else {
			endTime = SystemClock.elapsedRealtime() + durationMillis;
			handler.sendMessage(handler.obtainMessage(MSG_TICK));
		}
		return this;
	}

	public void onFinish() {
		button.setBackgroundResource(R.drawable.shape_light_orange_bg);
		button.setClickable(true);
		button.setText(activity.getString(R.string.mp_reget_chaptcha));
	}
}
