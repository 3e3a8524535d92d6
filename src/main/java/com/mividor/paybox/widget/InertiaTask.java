/*
 * Produces inertial scrolling for a WheelView on a timer thread. Each run moves the wheel's
 * totalScrollY by an amount taken from the remaining speed and then slows that speed by 20. For a
 * non-cyclic wheel it clamps at the first and last item and bounces back. When the speed drops to
 * 20 or less, it cancels the scroll and asks the handler for MSG_FLING. Otherwise it posts
 * MSG_INVALIDATE so the redraw happens on the handler's thread.
 */
package com.mividor.paybox.widget;

import java.util.TimerTask;

/**
 * 惯性效果滑动任务
 */
final class InertiaTask extends TimerTask {

	final float velocity;
	final WheelView wheel;

	float remaining;

	InertiaTask(WheelView wheel, float velocity) {
		this.wheel = wheel;
		this.velocity = velocity;
		// Integer.MAX_VALUE marks the speed as not yet initialised
		remaining = 0x7FFFFFFF;
	}

	@Override
	public final void run() {
		if (remaining == 0x7FFFFFFF) {
			if (Math.abs(velocity) > 2000.0F) {
				if (velocity > 0.0F) {
					remaining = 2000.0F;
				} else {
					remaining = -2000.0F;
				}
			} else {
				remaining = velocity;
			}
		}
		// Stop if velocity becomes too small
		if (Math.abs(remaining) >= 0.0F && Math.abs(remaining) <= 20.0F) {
			wheel.cancelScroll();
			wheel.handler.sendEmptyMessage(WheelHandler.MSG_FLING);
			return;
		}
		// Each tick moves remaining*10/1000 pixels: a capped speed of 2000 gives 20 px. After a
		// clamp, remaining is set to 40 and then drops to 20, so the next tick stops.
		int deltaY = (int) ((remaining * 10.0F) / 1000.0F);
		wheel.totalScrollY -= deltaY;
		if (!wheel.cyclic) {
			float itemHeight = wheel.itemHeight;
			float min = -wheel.initPosition * itemHeight;
			float items = wheel.getItemsCount() - 1 - wheel.initPosition;
			float max = items * itemHeight;
			double top = wheel.totalScrollY - itemHeight * 0.3;
			if (top < min) {
				min = wheel.totalScrollY + deltaY;
			} else {
				double bottom = wheel.totalScrollY + itemHeight * 0.3;
				if (bottom > max) {
					max = wheel.totalScrollY + deltaY;
				}
			}

			if (wheel.totalScrollY <= min) {
				remaining = 40F;
				wheel.totalScrollY = (int) min;
			} else if (wheel.totalScrollY >= max) {
				wheel.totalScrollY = (int) max;
				remaining = -40F;
			}
		}
		// Adjust velocity
		if (remaining < 0.0F) {
			remaining += 20F;
		} else {
			remaining -= 20F;
		}

		wheel.handler.sendEmptyMessage(WheelHandler.MSG_INVALIDATE);
	}
}
