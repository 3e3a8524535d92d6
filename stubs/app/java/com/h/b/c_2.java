// Stand-in for the analytics agent (short name com.h.b.c_2); the analytics SDK is not to be had here, so every call does nothing.
package com.h.b;

import android.content.Context;

public final class c_2 {

	/** Scenario types. */
	public enum a_2 {
		E_UM_NORMAL
	}

	private c_2() {
	}

	/** Sets the scenario type. */
	public static void a(Context context, a_2 type) {
	}

	/** Debug switch. */
	public static void d(boolean enabled) {
	}

	/** A screen was resumed. */
	public static void a(Context context) {
	}

	/** A screen was paused. */
	public static void b(Context context) {
	}

	/** A page started. */
	public static void a(String page) {
	}

	/** A page ended. */
	public static void b(String page) {
	}

	/** The user signed in with this account. */
	public static void c(String account) {
	}
}
