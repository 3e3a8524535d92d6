/*
 * Drives the app screen by screen under Robolectric. At each step, follow waits on the main looper
 * for the intent the current activity starts, checks its target class, builds that activity from
 * the intent, and prints its visible text through show. preparePhone has to run before the first
 * activity, so the permissions, the BLE feature and the Bracelet phone set-up are already in
 * place. AppTestSupport.server() resets the store, so the demo user is added right after that call
 * and before any screen needs it.
 */
package com.mividor.paybox;

import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.GuideActivity;
import com.mividor.paybox.activity.LoadingAct;
import com.mividor.paybox.activity.ServerNotiAct;
import com.mividor.paybox.activity.login.LoginAct;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.Bracelet;

/**
 * The start example (README: mvn -q test -Dtest=AppStart; plain mvn test skips it). Starts the
 * server stand-in, registers a demo user there, and runs the app under Robolectric with its real
 * ZFTApp: the launcher ServerNotiAct (which starts the notice service), LoadingAct, the guide of the first start, LoginAct, sign-in, the home with its two tabs.
 * Each screen's name and visible text is printed. The second method does the same for the BLE
 * test program.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The same pair is registered in the store and typed into LoginAct, so changing only one of
     * them breaks the sign-in step.
     */
    static final String DEMO_PHONE = "13800138000";
    static final String DEMO_PASSWORD = "abc123";

    /** Phone set-up: permissions granted, Bluetooth LE present and on. */
    private static Application preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks Bluetooth LE as a supported feature for code that asks the package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Bracelet.preparePhone("02:00:00:00:00:00");
        return app;
    }

    private static void show(Activity screen) {
        show(screen, "");
    }

    private static void show(Activity screen, String note) {
        // Runs pending main-looper work first, so text set by posted tasks or just-arrived answers
        // is in the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = visibleText(screen);
        System.out.println("== " + screen.getClass().getSimpleName() + note + " ==");
        // An empty screen still prints a line under its header.
        System.out.print(text.isEmpty() ? "(no text)\n" : text);
    }

    /** Waits for the screen the given one opens, starts it with that intent and prints it. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // waitForStarted fails after 30 s if nothing is started. The class check catches the app
        // taking another path, which makes the example stop with the opened component in the
        // message.
        Intent next = waitForStarted(from);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", opened " + next.getComponent());
        }
        // setup() creates, starts, resumes and shows the activity, with the intent the app built,
        // so any extras it put there reach the new screen.
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        show(screen);
        return screen;
    }

    @Test
    public void walletApp() {
        // Added right after server() resets the store; the sign-in step below depends on this
        // user.
        AppTestSupport.server().store().addUser(DEMO_PHONE, DEMO_PASSWORD);
        System.out.println("Application: " + preparePhone().getClass().getName()
                + "; demo user " + DEMO_PHONE + " / " + DEMO_PASSWORD + " registered at the server stand-in");

        ServerNotiAct launcher = Robolectric.buildActivity(ServerNotiAct.class).setup().get();
        LoadingAct loading = follow(launcher, LoadingAct.class);

        // GuideActivity is expected because nothing has saved the first-use flag yet. StartTest
        // shows that with the flag saved false, LoadingAct opens LoginAct instead and follow would
        // throw.
        GuideActivity guide = follow(loading, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        // Moves to the last page, count minus one, e.g. index 2 of 3 pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        show(guide, " (last page)");
        // visibleView returns null for a button that is hidden, so go has to be visible on the
        // last page for this click.
        visibleView(guide.getWindow().getDecorView(), R.id.go).performClick();

        LoginAct login = follow(guide, LoginAct.class);
        ((TextView) login.findViewById(R.id.login_account)).setText(DEMO_PHONE);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(DEMO_PASSWORD);
        // The click sends the sign-in request to the stub server; follow then drives the looper
        // until the answer makes LoginAct start FragmentHome.
        login.findViewById(R.id.login_bt).performClick();

        FragmentHome home = follow(login, FragmentHome.class);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Index 1 is the second tab, the personal one.
        show(home, " (personal tab)");
    }

    @Test
    public void bleTestProgram() {
        // No user is registered here, because this program does not sign in.
        preparePhone();
        Bracelet.install("44:A6:E5:03:40:4D", "TTC-B01");
        com.telvitor.api.test.MainActivity main =
                Robolectric.buildActivity(com.telvitor.api.test.MainActivity.class).setup().get();
        final ListView devices = (ListView) main.findViewById(com.telvitor.app.R.id.list_devices);
        // The device list gets its adapter and rows asynchronously, so printing waits for a
        // non-empty adapter.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
        // Makes the ListView create its row views under Robolectric, so visibleText has rows to
        // read.
        shadowOf(devices).populateItems();
        show(main);
    }

    /**
     * Depth-first search for the first visible view with the id. A hidden view cuts off its whole
     * subtree, so a match inside a gone container is skipped, unlike findViewById.
     */
    private static View visibleView(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = visibleView(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
