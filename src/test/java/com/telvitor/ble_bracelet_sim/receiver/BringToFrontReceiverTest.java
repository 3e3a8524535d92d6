/*
 * Puts the app into the background while a connected bracelet reports low battery, then checks
 * that a notification appears and that its content intent starts FragmentHome in a new task.
 * BraceletTestSupport sets up the user, Bluetooth, the bracelet and FragmentApply's static fields
 * in setUp, and tears down the home activity afterward. The test waits in two phases: first until
 * the battery command is sent, then until the sync queue drains.
 */
package com.telvitor.ble_bracelet_sim.receiver;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.view.FragmentApply;
import com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/** Bracelet events while the app is in the background: a notification that brings the app back. */
@RunWith(RobolectricTestRunner.class)
public class BringToFrontReceiverTest {

    /**
     * Rebuilt before each test, so static FragmentApply and BLE state from earlier tests is reset.
     */
    private BraceletTestSupport t;

    @Before
    public void setUp() {
        t = new BraceletTestSupport();
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys the home activity, but only when signIn created one.
        t.tearDown();
    }

    @Test
    public void lowBatteryInTheBackgroundNotifiesAndTheNotificationOpensTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Battery 15 with both flags false is set before binding and signing in, so the state the
        // app reads is low.
        t.bracelet.setBattery(15, false, false);
        t.boundBefore();
        t.signIn();
        // the user leaves the app while the connected bracelet is asked for its battery state
        long end = System.currentTimeMillis() + 10000;
        // Advances the looper 1 ms at a time until the bracelet has received that command, for at
        // most 10 s of wall-clock time. At the deadline the loop simply ends.
        while (!t.bracelet.commands().contains("A6010154") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // A process list naming this app as cached makes ActivityManager report it as out of the
        // foreground while the low battery is handled.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Waits until the sync's last command has been sent and FragmentApply's queue is empty, by
        // which point the notification is expected to be posted.
        waitFor(() -> t.bracelet.commands().contains("A6010151") && FragmentApply.mSendMsgList.isEmpty());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("电量低", shadowOf(notification).getContentTitle().toString());
        assertEquals("手环电量不足，请及时充电", shadowOf(notification).getContentText().toString());

        // Earlier starts are cleared, so the next started activity is the one the notification
        // launches.
        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentHome.class.getName(), started.getComponent().getClassName());
        // The PendingIntent starts the home from outside an activity, and the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
