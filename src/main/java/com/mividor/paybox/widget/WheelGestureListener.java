/*
 * Passes only the vertical fling velocity to the wheel's fling and returns true to consume the
 * fling. All other gestures keep the default behaviour.
 */
package com.mividor.paybox.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 轮子手势监听器
 */
final class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {

	final WheelView wheel;

	WheelGestureListener(WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final boolean onFling(MotionEvent ev1, MotionEvent ev2, float vx, float vy) {
		this.wheel.fling(vy);
		return true;
	}
}
