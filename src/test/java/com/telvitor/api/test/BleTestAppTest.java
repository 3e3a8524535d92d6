/*
 * Runs the BLE test program's activities under Robolectric, with Bluetooth LE declared as a
 * feature and a Bracelet installed at MAC named TTC-B01. MainActivity keeps its bound BleService
 * in a static field, so setUp clears it and start waits until binding sets it again.
 * startConnected scans, taps the single row and waits for four notifying entries on the bracelet.
 * The tests then drive the connected tab, BleSetActivity, Bluetooth being off, and the bracelet
 * powering off. List rows are read through row, which has the shadow populate the ListView first.
 */
package com.telvitor.api.test;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.ble.BleService;
import com.telvitor.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.device.Bracelet;

/** The BLE test program: MainActivity with its scan and connected tabs, and BleSetActivity, against the bracelet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleTestAppTest {

    /**
     * This is the address the bracelet is installed under, and rows, toasts and BleSetActivity's
     * extras are all checked against it.
     */
    private static final String MAC = "44:A6:E5:03:40:4D";

    private Bracelet bracelet;

    @Before
    public void setUp() {
        // BLE is declared as a system feature before any activity starts and checks for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Bracelet.preparePhone("02:11:22:33:44:55");
        bracelet = Bracelet.install(MAC, "TTC-B01");
        // The static field survives from earlier tests in the process, so it is cleared to make
        // start's wait meaningful.
        MainActivity.bleService = null;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service binds after setup returns, so waiting for the static field ensures later
        // calls reach a bound service.
        waitFor(() -> MainActivity.bleService != null);
        return activity;
    }

    /** Scans, taps the bracelet's row and waits until its services are set up. */
    private MainActivity startConnected() {
        MainActivity activity = start();
        final ListView devices = (ListView) activity.findViewById(com.telvitor.app.R.id.list_devices);
        // Scan results arrive after start returns, and the list holds exactly one row once the
        // bracelet is found.
        waitFor(() -> devices.getAdapter().getCount() == 1);
        shadowOf(devices).performItemClick(0);
        // The bracelet must report four notifying entries before the later sends and reads in the
        // tests can expect replies.
        waitFor(() -> bracelet.notifying().size() == 4);
        return activity;
    }

    private static View row(ListView list, int position) {
        // populateItems creates the list's child views from its adapter, so it is called on every
        // read to make rows match current adapter data.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void mainBindsTheServiceAndShowsTheTwoTabs() {
        MainActivity activity = start();

        assertTrue(MainActivity.bleService instanceof BleService);
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.tabhost);
        // The tab tags are the Chinese labels, and the same string finds each tab's fragment.
        assertEquals("扫描", tabs.getCurrentTabTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("扫描") instanceof ScanFragment);
        tabs.setCurrentTab(1);
        // The tab switch commits its fragment through posted work, so the looper is idled before
        // the fragment is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已连接", tabs.getCurrentTabTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("已连接") instanceof ConnectedFragment);
    }

    @Test
    public void scanListsTheBraceletAndTappingItConnects() {
        MainActivity activity = start();
        ListView devices = (ListView) activity.findViewById(com.telvitor.app.R.id.list_devices);
        waitFor(() -> devices.getAdapter().getCount() == 1);

        View item = row(devices, 0);
        assertEquals("TTC-B01", ((TextView) item.findViewById(com.telvitor.app.R.id.text_name)).getText().toString());
        assertEquals(MAC, ((TextView) item.findViewById(com.telvitor.app.R.id.text_address)).getText().toString());

        shadowOf(devices).performItemClick(0);
        waitFor(bracelet::isConnected);
        // The toast reads the MAC followed by the connected text. Waiting for it also gives the
        // service time to record the connection.
        waitFor(() -> (MAC + " 已连接").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, MainActivity.bleService.getConnectedDevices().size());
    }

    @Test
    public void connectedTabSendsHexAndShowsTheNotificationAndRssi() {
        MainActivity activity = startConnected();
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View item = row(list, 0);
        assertEquals("TTC-B01", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        ((CheckBox) item.findViewById(R.id.cb_select)).performClick();
        ((EditText) activity.findViewById(R.id.et_send_data)).setText("A6 01 01 54");
        // The battery state is set before the send, so the bracelet's reply carries it.
        bracelet.setBattery(57, true, false);
        activity.findViewById(R.id.btn_send).performClick();

        // the battery frame: charger plugged in, 57 % (0x39)
        waitFor(() -> "540101013900".equals(((TextView) row(list, 0).findViewById(R.id.tv_data)).getText().toString()));
        // The hex typed with spaces reaches the bracelet without them, as the last command it
        // received.
        assertEquals("A6010154", bracelet.commands().get(bracelet.commands().size() - 1));
        // The row also shows the signal strength, which is expected to read -60.
        waitFor(() -> "-60".equals(((TextView) row(list, 0).findViewById(R.id.tv_rssi)).getText().toString()));
    }

    @Test
    public void bleSetReadsAndWritesTheConnectionRegisters() {
        MainActivity activity = startConnected();
        Intent intent = new Intent(activity, BleSetActivity.class);
        intent.putExtra(MainActivity.EXTRA_DEVICE_MAC, MAC);
        intent.putExtra(MainActivity.EXTRA_DEVICE_NAME, "TTC-B01");
        // BleSetActivity identifies the device from the two extras defined by MainActivity.
        BleSetActivity set = Robolectric.buildActivity(BleSetActivity.class, intent).setup().get();
        ListView list = (ListView) set.findViewById(R.id.listview);
        assertEquals(MAC, ((TextView) set.findViewById(R.id.tv_device_mac)).getText().toString());

        // The primary button on row 0 reads its register, and the value 16 appears only after the
        // bracelet answers.
        row(list, 0).findViewById(R.id.btn_primary).performClick();
        waitFor(() -> "16".equals(value(list, 0)));

        // Row 2 shows its extra area, which holds the field for a new value.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.layout_item_extra).getVisibility());
        ((EditText) row(list, 2).findViewById(R.id.et_item_value)).setText("120");
        // After the secondary and then the primary button are pressed, the value read back and the
        // bracelet's register 16 both end at 120.
        row(list, 2).findViewById(R.id.btn_secondary).performClick();
        row(list, 2).findViewById(R.id.btn_primary).performClick();
        waitFor(() -> "120".equals(value(list, 2)));
        assertEquals(120, bracelet.register(16));
    }

    private static String value(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_item_value)).getText().toString();
    }

    @Test
    public void bluetoothOffAsksToEnableItAndScanSaysItIsOff() {
        // With the adapter off, MainActivity is expected to ask for Bluetooth to be enabled, show
        // a toast that it is off, and leave the device list empty.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals("蓝牙未开启", ShadowToast.getTextOfLatestToast());
        ListView devices = (ListView) activity.findViewById(com.telvitor.app.R.id.list_devices);
        assertEquals(0, devices.getAdapter().getCount());

        // refusing closes the program
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void braceletGoingAwayIsReportedAndLeavesTheConnectedList() {
        MainActivity activity = startConnected();
        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());

        // powerOff drops the link from the bracelet's side. The list then empties, a disconnected
        // toast appears, and the service lists no devices.
        bracelet.powerOff();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(MAC + " 已断开", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.bleService.getConnectedDevices().isEmpty());
    }
}
