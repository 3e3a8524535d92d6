package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.FragmentApply;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.widget.wheelview.WheelView;
import com.torrenia.ddp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Bracelet;
import stub.server.Store;

/**
 * Shared by the bracelet screen tests: the server stand-in with a user, the phone's Bluetooth, the
 * bracelet stand-in, and signing in to the home whose FragmentApply holds the BLE connection.
 */
public final class BraceletTestSupport {

    static final String PHONE = "13800138001";
    static final String PASSWORD = "abc123";
    static final String PHONE_BT = "02:11:22:33:44:55";
    static final String PHONE_MAC = "021122334455";
    static final String BRACELET_MAC = "C8:FD:19:40:21:07";
    static final String SN = "2016000123";

    final Application app;
    final Store store;
    public final Bracelet bracelet;
    ActivityController<FragmentHome> home;

    public BraceletTestSupport() {
        app = RuntimeEnvironment.getApplication();
        store = server().store();
        store.addUser(PHONE, PASSWORD);
        ActivityCollector.clearSession();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Bracelet.preparePhone(PHONE_BT);
        bracelet = Bracelet.install(BRACELET_MAC, "TTC-B2107");
        bracelet.setSerialNumber(SN);
        // process-wide state of earlier tests
        BleManager.getInstance(app).release();
        FragmentApply.mSendMsgList.clear();
        ReflectionHelpers.setStaticField(FragmentApply.class, "mIsSendingArrayMsg", false);
        FragmentApply.myBraceletMac = null;
        FragmentApply.braceltSn = null;
        FragmentApply.hasBattLow = false;
        FragmentApply.batteryLevel = -1;
        FragmentApply.bleService = null;
    }

    /** The user and the bracelet are bound to each other already (an earlier binding). */
    public void boundBefore() {
        Store.User user = store.user(PHONE);
        user.braceletSn = SN;
        user.braceletMac = BRACELET_MAC;
        user.braceletKey = "00112233445566778899AABBCCDDEEFF";
        bracelet.bindTo(PHONE_MAC);
    }

    /** Signs in through LoginAct and opens the home with the intent it sends. */
    public FragmentHome signIn() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class, new Intent()).setup().get();
        waitFor(() -> SessionHolder.getInstance().getSession().get("pubDataInfo") != null);
        ((TextView) login.findViewById(R.id.login_account)).setText(PHONE);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_bt).performClick();
        Intent next = waitForStarted(login);
        home = Robolectric.buildActivity(FragmentHome.class, next).setup();
        waitFor(() -> FragmentApply.bleService != null);
        return home.get();
    }

    /**
     * Signs in with the bracelet bound before: FragmentApply finds it, connects, logs in to it (A7)
     * and runs its data sync to the end.
     */
    public FragmentHome signInSynced() {
        boundBefore();
        FragmentHome activity = signIn();
        waitFor(() -> bracelet.commands().contains("A6010151") && FragmentApply.mSendMsgList.isEmpty());
        return activity;
    }

    /**
     * Drags the wheel by this many items (positive: to later items) the way a finger does, slowly
     * enough not to fling, and lets go.
     */
    static void drag(WheelView wheel, int items) {
        int itemHeight = ReflectionHelpers.getField(wheel, "itemHeight");
        int step = items > 0 ? -itemHeight : itemHeight;
        int x = wheel.getWidth() / 2;
        int y = wheel.getHeight() / 2 - Math.abs(items) * step / 2;
        long start = SystemClock.uptimeMillis();
        long at = start;
        touch(wheel, start, at, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < Math.abs(items); i++) {
            y += step;
            at += 50;
            touch(wheel, start, at, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(wheel, start, at + 300, MotionEvent.ACTION_MOVE, x, y);
        touch(wheel, start, at + 400, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }
}
