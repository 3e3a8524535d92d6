/*
 * Turns message codes into wheel actions on the thread whose Looper it uses. MSG_INVALIDATE
 * redraws, MSG_FLING starts a smooth scroll, and MSG_ADJUST reports the selected item. InertiaTask
 * runs on a timer thread and sends messages here instead of touching the view itself. Unknown
 * codes are ignored.
 */
package com.mividor.paybox.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 滚轮消息处理器
 */
final class WheelHandler extends Handler {
	public static final int MSG_INVALIDATE = 1000;
	public static final int MSG_FLING = 2000;
	public static final int MSG_ADJUST = 3000;

	final WheelView wheel;

	WheelHandler(WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_INVALIDATE:
				wheel.invalidate();
				break;
	
			case MSG_FLING:
				wheel.smoothScroll(WheelView.Action.FLING);
				break;
	
			case MSG_ADJUST:
				wheel.onItemSelected();
				break;
		}
	}

}
