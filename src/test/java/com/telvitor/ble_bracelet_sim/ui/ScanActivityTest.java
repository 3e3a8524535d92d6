/*
 * Exercises the bracelet scan screen reached from the home connection tile. It covers binding a
 * found bracelet, refusing a bracelet bound to another user, and unbinding. openFromTile clicks
 * the tile and builds ScanActivity from the Intent that click started, and foundDevices waits
 * until the list holds the single simulated bracelet. Outcomes are checked in up to three places:
 * the store's user record, the static FragmentApply.myBraceletMac, and the simulated bracelet's
 * own state.
 */
package com.telvitor.ble_bracelet_sim.ui;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.BRACELET_MAC;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.PHONE;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.PHONE_MAC;
import static com.telvitor.ble_bracelet_sim.ui.BraceletTestSupport.SN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.view.FragmentApply;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Finding and binding the bracelet from the home tile, and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private BraceletTestSupport t;

    @Before
    public void setUp() {
        t = new BraceletTestSupport();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /**
     * Asserts the tile leads to ScanActivity before building it, so a wrong target fails here.
     */
    private ScanActivity openFromTile(FragmentHome home) {
        home.findViewById(R.id.connect_state).performClick();
        Intent scan = waitForStarted(home);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        return Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
    }

    /**
     * Waits for exactly one adapter entry, which is the single simulated bracelet.
     */
    private ListView foundDevices(ScanActivity scan) {
        ListView list = (ListView) scan.findViewById(R.id.scan_list_device);
        waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void tileFindsTheBraceletAndBindsIt() {
        FragmentHome home = t.signIn();
        ScanActivity scan = openFromTile(home);
        ListView list = foundDevices(scan);
        // populateItems creates the row views, so getChildAt(0) returns the first entry.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("TTC-B2107", ((TextView) row.findViewById(R.id.item_txt_name)).getText().toString());
        assertEquals(BRACELET_MAC, ((TextView) row.findViewById(R.id.item_txt_mac)).getText().toString());

        shadowOf(list).performItemClick(0);
        // A successful bind moves on to FragmentHome and shows a success toast.
        Intent next = waitForStarted(scan);

        assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
        assertEquals("手环绑定成功", ShadowToast.getTextOfLatestToast());
        Store.User user = t.store.user(PHONE);
        assertEquals(SN, user.braceletSn);
        assertEquals(BRACELET_MAC, user.braceletMac);
        assertEquals(BRACELET_MAC, FragmentApply.myBraceletMac);
        // The bracelet records the phone's MAC as its bound phone.
        assertEquals(PHONE_MAC, t.bracelet.boundPhone());
        // the user id and the key the server handed out went into the bracelet
        waitFor(() -> user.braceletKey.equals(t.bracelet.secretKey()));
        // The user id is zero-padded to ten digits, so an id of 42 reaches the bracelet as
        // 0000000042.
        assertEquals(String.format("%010d", Long.parseLong(user.userId)), t.bracelet.userId());
    }

    @Test
    public void removingTheBindingUnbindsOnServerAndBracelet() {
        // A synced sign-in starts with the bracelet bound, so the scan screen shows the remove
        // section and the serial.
        FragmentHome home = t.signInSynced();
        ScanActivity scan = openFromTile(home);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_layout_remove).getVisibility());
        assertEquals(SN, ((TextView) scan.findViewById(R.id.sn_text)).getText().toString());

        scan.findViewById(R.id.scan_btn_remove_bound).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the server to drop the binding first, then for the toast.
        waitFor(() -> t.store.user(PHONE).braceletSn == null);
        waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FragmentApply.myBraceletMac);
        // After unbinding, the bracelet's bound phone reads twelve zeros.
        assertEquals("000000000000", t.bracelet.boundPhone());
        // The bracelet's user id is cleared, and a card write with exactly this string is
        // recorded.
        waitFor(() -> t.bracelet.userId() == null && t.bracelet.cardWrites().contains("F80101"));
        // With no binding left, the device list is shown again.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_list_device).getVisibility());
    }

    @Test
    public void braceletOfAnotherUserIsNotBound() {
        // Another account already owns this serial and MAC, so binding it for PHONE must be
        // refused.
        Store.User other = t.store.addUser("13900139000", "abc123");
        other.braceletSn = SN;
        other.braceletMac = BRACELET_MAC;
        FragmentHome home = t.signIn();
        ScanActivity scan = openFromTile(home);
        shadowOf(foundDevices(scan)).performItemClick(0);

        waitFor(() -> "该手环已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(t.store.user(PHONE).braceletSn);
        assertNull(FragmentApply.myBraceletMac);
        // No activity is started after the refusal.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void bindingCannotBeRemovedWhileTheBraceletIsAway() {
        // boundBefore sets up an existing binding, and with the bracelet off, unbinding must be
        // refused before any dialog opens.
        t.boundBefore();
        t.bracelet.powerOff();
        FragmentHome home = t.signIn();
        ScanActivity scan = openFromTile(home);

        scan.findViewById(R.id.scan_btn_remove_bound).performClick();

        assertEquals(scan.getString(R.string.scan_text_canot_unbound), ShadowToast.getTextOfLatestToast());
        assertEquals(SN, t.store.user(PHONE).braceletSn);
        // No confirmation dialog was ever shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }
}
