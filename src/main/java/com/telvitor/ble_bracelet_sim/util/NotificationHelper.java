/*
 * Posts a notification with the given title and text; tapping it sends an explicit broadcast to
 * BringToFrontReceiver, and every call uses notification id 1, so each new call replaces the
 * previous notification.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvitor.ble_bracelet_sim.receiver.BringToFrontReceiver;
import com.torrenia.ddp.R;

public class NotificationHelper {
    public static void showNotification(Context context, String title, String message) {


        NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.bracelet_ic_icon_notification)
                .setContentTitle(title)
                .setContentText(message);

        Intent resultIntent = new Intent(BringToFrontReceiver.ACTION_BRING_TO_FRONT).setClass(context, BringToFrontReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all calls share one PendingIntent, and
        // FLAG_IMMUTABLE keeps holders of it from changing the intent.
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        noti.setContentIntent(resultPendingIntent);

        // The notification is removed when the user taps it.
        noti.setAutoCancel(true);
        // 2 is Notification.DEFAULT_VIBRATE, so only the default vibration is applied, not the
        // default sound or lights.
        noti.setDefaults(2);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, noti.build());
    }
}
