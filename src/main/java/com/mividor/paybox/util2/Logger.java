/*
 * Static logging over android.util.Log, where a shared tag and enabled flag gate every call and
 * the level constants 0 to 4 pick the Log method. The two-argument constructor only overwrites
 * those static values, so creating one changes the tag and flag for all callers.
 */
package com.mividor.paybox.util2;

import android.os.Environment;
import android.util.Log;

public class Logger {

	public Logger() {
		
	}
	
	public static final int LEVEL_VERBOSE = 0;

	public static final int LEVEL_DEBUG = 1;

	public static final int LEVEL_INFO = 2;

	public static final int LEVEL_WARN = 3;

	public static final int LEVEL_ERROR = 4;
	
	/**
	 * Shared by every static method and by the constructor; logging starts enabled.
	 */
	protected static boolean enabled = true;
	
	protected static String tag = "zft";
	
	protected static final String LOG_DIR = Environment
			.getExternalStorageDirectory() + "/log";
	
	protected static final String LOG_FILE_PATH = LOG_DIR
			+ "/LogInfo.txt";
	
	public Logger(final String tag, final boolean enabled) {
		Logger.tag = tag;
		Logger.enabled = enabled;
	}
	
	public static void enable() {
		enabled = true;
	}
	
	public static void disable() {
		enabled = false;
	}
	
	/**
	 * A level outside 0 to 4 matches no case and logs nothing.
	 */
	public static void log(final int level, final String message) {
		if (!enabled) {
			return;
		}
		// Verbose falls through to debug; both also write a warning entry.
		switch (level) {
		case LEVEL_VERBOSE:
			Log.v(tag, message);
		case LEVEL_DEBUG:
			Log.d(tag, message);
			Log.w(tag, message);
			break;
		case LEVEL_INFO:
			Log.i(tag, message);
			break;
		case LEVEL_WARN:
			Log.w(tag, message);
			break;
		case LEVEL_ERROR:
			Log.e(tag, message);
			break;
		}
	}
	
	public static void info(final String message) {
		log(Logger.LEVEL_INFO, message);
	}
	
	/**
	 * Same dispatch as log but with the given tag; the static enabled flag still applies.
	 */
	public static void logWithTag(String tag, final int level, final String message) {
		if (!enabled) {
			return;
		}
		// Verbose falls through to debug; both also write a warning entry.
		switch (level) {
		case Logger.LEVEL_VERBOSE:
			Log.v(tag, message);
		case Logger.LEVEL_DEBUG:
			Log.d(tag, message);
			Log.w(tag, message);
			break;
		case Logger.LEVEL_INFO:
			Log.i(tag, message);
			break;
		case Logger.LEVEL_WARN:
			Log.w(tag, message);
			break;
		case Logger.LEVEL_ERROR:
			Log.e(tag, message);
			break;
		}
	}
	
	public static void infoWithTag(String tag, final String message) {
		if (!enabled) {
			return;
		}
		Log.i(tag, message);
	}
	
	public static void setEnabled(final boolean flag) {
		enabled = flag;
	}
	
	public static void setTag(final String tag) {
		Logger.tag = tag;
	}
	
    /**
     * Integer division by 1024 truncates to whole kilobytes; the line goes through info, so it is
     * dropped while logging is disabled.
     */
    public static void logMemoryUsage() {
        info(tag + "  " + Runtime.getRuntime().freeMemory() / 1024 + "KB,total = "
            + Runtime.getRuntime().totalMemory() / 1024 + "KB");
    }

}
