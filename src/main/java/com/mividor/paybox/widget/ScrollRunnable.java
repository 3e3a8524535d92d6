/*
 * A task that reports the wheel's current item to its indexChangeListener, which must be set
 * before the task runs.
 */
package com.mividor.paybox.widget;

/**
 * 通知当前选中项的任务
 */
final class ScrollRunnable implements Runnable {

	final WheelView wheel;

	ScrollRunnable(WheelView wheel) {
		this.wheel = wheel;
	}

	@Override
	public final void run() {
		wheel.indexChangeListener.onIndexChanged(wheel.getCurrentItem());
	}
}
