/*
 * Handles the bring-to-front broadcast and ignores any other action. It scans up to 100 running
 * tasks for one whose top activity belongs to this app and moves that task to the front. If no
 * such task is found, it launches FragmentHome instead.
 */
package com.telvitor.ble_bracelet_sim.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mividor.paybox.activity.FragmentHome;

import java.util.List;

public class BringToFrontReceiver extends BroadcastReceiver {
	public static final String ACTION_BRING_TO_FRONT = "com.telvitor.bracelet_03.receiver.BringToFront";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_BRING_TO_FRONT.equals(action)) {
			Log.i("BringToFrontReceiver", "Bring To Front");
			// Move this app's task to front, or start the home activity if none is running:
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
			for (ActivityManager.RunningTaskInfo taskInfo : taskList) {
				if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
					// Returning right after the move keeps the fallback launch below from also
					// running.
					am.moveTaskToFront(taskInfo.id, 0);
					return;
				}
			}

			// A receiver's context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start an activity from it. SINGLE_TOP avoids a second copy when the activity is
			// already on top.
			Intent activityIntent = new Intent(context, FragmentHome.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			context.startActivity(activityIntent);
		}
	}
}
