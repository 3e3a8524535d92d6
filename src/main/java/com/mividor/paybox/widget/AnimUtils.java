package com.mividor.paybox.widget;

import android.view.Gravity;

import com.torrenia.ddp.R;

/**
 * 动画工具类
 */
public class AnimUtils {
	private static final int NO_ANIMATION = -1;

	/**
	 * Gets the animation resource Id. This is to be used when showing the pop-up.
	 *
	 * @param gravity How the popup is anchored to the screen. Only bottom anchoring has animations.
	 * @param in      whether this is an animation to show the view, or dismiss it
	 * @return The animation resource, or -1 if none is found.
	 */
	public static int getAnimResId(int gravity, boolean in) {
		switch (gravity) {
			case Gravity.BOTTOM:
				return in ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;

		}
		return NO_ANIMATION; // -1
	}
}
