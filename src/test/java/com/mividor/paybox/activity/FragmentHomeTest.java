/*
 * Each test signs in through the real LoginAct against the stub server, then builds FragmentHome
 * from the intent LoginAct started, and checks tabs, dialogs and started activities through the
 * shadows. setUp resets the store, registers the user, clears the session, and leaves the shadow
 * Bluetooth adapter off with a fixed address, so every home starts from the same state. The update
 * tests set the store's version fields before signing in, because those values travel in the
 * public data that LoginAct fetches.
 */
package com.mividor.paybox.activity;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.mividor.paybox.AppTestSupport;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.view.personal.PersonalFragment;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/** The home screen after sign-in: its tabs, the update offer, the Bluetooth request, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc123";

    /**
     * Store of the stub server, fresh for each test after server() resets it.
     */
    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        store.addUser(PHONE, PASSWORD);
        // Clears the session an earlier test left, so LoginAct fetches the public data again and
        // no login entry is carried over.
        ActivityCollector.clearSession();
        // A phone reports its Bluetooth address (since Android 6 this constant); Robolectric has none.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        // Off, so the home asks to turn Bluetooth on, as the first test checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // BleManager keeps the adapter of an earlier test
        BleManager.getInstance(RuntimeEnvironment.getApplication()).release();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signs in through LoginAct and opens the home with the intent it sends. */
    private FragmentHome signInToHome() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class, new Intent()).setup().get();
        // LoginAct fetches the public data (version, banks) when the session has none.
        waitFor(() -> SessionHolder.getInstance().getSession().get("pubDataInfo") != null);
        ((TextView) login.findViewById(R.id.login_account)).setText(PHONE);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_bt).performClick();
        // Not checked to be FragmentHome here; buildActivity just uses it, so a different target
        // would show up as a failure in the caller's assertions.
        Intent home = waitForStarted(login);
        return Robolectric.buildActivity(FragmentHome.class, home).setup().get();
    }

    /** The update offer UpdateManager shows (a dialog with the title view), or null. */
    private static Dialog updateDialog() {
        // Goes through every dialog shown so far and takes the first one holding a dialog_title
        // view, so other dialogs do not count as the update offer.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.dialog_title) != null) {
                return d;
            }
        }
        return null;
    }

    private static Fragment shownFragment(FragmentHome home) {
        // Idles the looper so a pending fragment transaction from a tab change is committed before
        // the lookup; without this, the old fragment could come back.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.my_content);
    }

    @Test
    public void homeShowsBothTabsTheUpdateOfferAndTheBluetoothRequest() {
        // Server version 1.2.2 with update flag 1, against the installed 1.2.1, so the home sees a
        // newer version.
        store.appVersion = "1.2.2";
        store.updateFlag = "1";
        store.updateDesc = "修复已知问题";
        FragmentHome home = signInToHome();

        // Both tab indicators show their titles; the apply tab comes first.
        String text = AppTestSupport.visibleText(home);
        assertTrue(text, text.contains(home.getString(R.string.home)));
        assertTrue(text, text.contains(home.getString(R.string.home_personal)));
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        // Tab 0 is the apply tab, shown without any tab change.
        assertTrue(shownFragment(home) instanceof FragmentApply);
        tabs.setCurrentTab(1);
        assertTrue(shownFragment(home) instanceof PersonalFragment);

        // UpdateManager offers version 1.2.2 of the public data over the installed 1.2.1.
        Dialog update = updateDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("修复已知问题",
                ((TextView) update.findViewById(R.id.dialog_content_textview)).getText().toString());

        // Bluetooth is off on the device, so the home asks to turn it on.
        Intent bluetooth = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.getAction());
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        // Equal to the installed 1.2.1, so with the same flag no dialog with a title view appears.
        store.appVersion = "1.2.1";
        store.updateFlag = "1";
        signInToHome();
        assertNull(updateDialog());
    }

    @Test
    public void signOutFromThePersonalTabReturnsToLogin() {
        FragmentHome home = signInToHome();
        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        PersonalFragment personal = (PersonalFragment) shownFragment(home);
        // Drops what was started so far, including the Bluetooth request, so the next started
        // activity is the one the exit button causes.
        shadowOf(home).clearNextStartedActivities();

        personal.getView().findViewById(R.id.exit).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Sign-out clears the busy flag that sign-in sets and removes the session's login entry.
        assertFalse(AppStatus.getInstance().isBusy());
        assertNull(SessionHolder.getInstance().getSession().get("login"));
    }
}
