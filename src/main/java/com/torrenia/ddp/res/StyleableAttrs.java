package com.torrenia.ddp.res;

import com.torrenia.ddp.R;

/**
 * Attribute sets of the app's custom views, for obtainStyledAttributes.
 * <p>
 * They are the arrays aapt builds from res/values/attrs.xml; an array is sorted by attribute id,
 * and the ids follow the declaration order there, so the callers' fixed indices match it:
 * GRID_PASSWORD_VIEW 0 textColor, 1 textSize, 2 lineColor, 3 gridColor, 4 lineWidth,
 * 5 passwordLength, 6 passwordTransformation, 7 passwordType; KEYBOARD_VIEW 0 columns, 1 rows.
 */
public final class StyleableAttrs {

	public static final int[] GRID_PASSWORD_VIEW = R.styleable.GridPasswordView;

	public static final int[] KEYBOARD_VIEW = R.styleable.KeyboardView;

	private StyleableAttrs() {
	}
}
