/*
 * Reports whether the app is in the foreground by scanning ActivityManager's running processes for
 * one named exactly like the package with foreground importance.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 偵測 APP是否在前景
 *
 */
public class ForegroundChecker {

    public static boolean isAppInForeground(Context context) {
        boolean flag = false;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        // Only a process whose name equals the package name can match, so processes with other
        // names never count; the first match ends the loop.
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
