// Stand-in for the pretty logger (short name com.e.a.f): hands the lines on to android.util.Log.
package com.e.a;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

public final class f {

	private static volatile String tag = "Logger";
	private static volatile e level = e.FULL;

	private f() {
	}

	/** Sets the tag and returns the settings (whose a(e) sets the level). */
	public static Settings a(String newTag) {
		if (newTag != null) {
			tag = newTag;
		}
		return Settings.INSTANCE;
	}

	/** Debug line with the object's text. */
	public static void a(Object object) {
		if (level == e.NONE) {
			return;
		}
		Log.d(tag, String.valueOf(object));
	}

	/** Debug line: message formatted with args. */
	public static void a(String message, Object... args) {
		if (level == e.NONE) {
			return;
		}
		Log.d(tag, format(message, args));
	}

	/** Error line: message formatted with args. */
	public static void b(String message, Object... args) {
		if (level == e.NONE) {
			return;
		}
		Log.e(tag, format(message, args));
	}

	/** Info line: message formatted with args. */
	public static void c(String message, Object... args) {
		if (level == e.NONE) {
			return;
		}
		Log.i(tag, format(message, args));
	}

	private static String format(String message, Object[] args) {
		if (message == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (IllegalFormatException ex) {
			return message + " " + Arrays.toString(args);
		}
	}

	/** Logger settings. */
	public static final class Settings {

		static final Settings INSTANCE = new Settings();

		private Settings() {
		}

		/** Sets the level; NONE silences every line. */
		public Settings a(e newLevel) {
			if (newLevel != null) {
				level = newLevel;
			}
			return this;
		}
	}
}
