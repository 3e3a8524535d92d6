/*
 * Masks text by reporting each character as the first character of mask while keeping the source's
 * length. subSequence returns the source's own characters.
 */
package com.mividor.paybox.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 描述：投影掩码
 *
 */
public class MaskTransformation extends PasswordTransformationMethod
{
	String	mask;

	public MaskTransformation(String mask)
	{
		this.mask = mask;
	}


	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new MaskedSequence(source);
	}

	private class MaskedSequence implements CharSequence {
		private CharSequence source;

		public MaskedSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			// The index is ignored, and mask must contain at least one character or this call
			// throws.
			return mask.charAt(0);
		}

		@Override
		public int length() {
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return source.subSequence(start, end);
		}
	}
}
