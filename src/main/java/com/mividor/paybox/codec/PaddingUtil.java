/*
 * Pads a string to a minimum length with a repeated character, on the left or the right; a string
 * already at least that long comes back unchanged, and null stays null.
 */
package com.mividor.paybox.codec;

public class PaddingUtil {
	public static String padLeft(String s, int size, char pad) {
		if (s == null)
			return null;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size - s.length(); i++) {
			sb.append(pad);
		}
		
		return sb.append(s).toString();
	}

	public static String padRight(String s, int size, char pad) {
		if (s == null)
			return null;

		StringBuffer sb = new StringBuffer();
		sb.append(s);
		for (int i = 0; i < size - s.length(); i++) {
			sb.append(pad);
		}
		return sb.toString();
	}
}
