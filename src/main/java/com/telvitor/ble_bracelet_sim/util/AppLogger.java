/*
 * Wraps android.util.Log behind one switch so debug, info, warning and error output can be
 * silenced together; each method logs only while the flag is set.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.util.Log;

public class AppLogger {

    /**
     * No code here changes this private flag, so all four methods always log.
     */
    private static boolean enabled = true;

    public static void debug(String TAG, String msg) {
        if (enabled) {
            // Concatenating with an empty string turns a null message into the text "null" instead
            // of passing null to Log.
            Log.d(TAG, "" + msg);
        }
    }   //d

    public static void info(String TAG, String msg) {
        if (enabled) Log.i(TAG, "" + msg);
    }   //i

    public static void warn(String TAG, String msg) {
        if (enabled) Log.w(TAG, "" + msg);
    }   //w

    public static void error(String TAG, String msg) {
        if (enabled) Log.e(TAG, "" + msg);
    }   //e

} //AppLogger
