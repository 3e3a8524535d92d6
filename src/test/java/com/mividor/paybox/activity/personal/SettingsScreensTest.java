/*
 * Robolectric tests that build three settings activities, each run through setup, and check that
 * each page's visible text carries its title. Nothing is signed in or sent to a server, so the
 * checks rest on each layout alone.
 */
package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.visibleText;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings pages whose content is their layout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void payDeviceAndBluetoothManagementShowTheirPages() {
        // setup runs create, start and resume, so the layout is inflated before visibleText reads
        // it.
        String pay = visibleText(Robolectric.buildActivity(PayManageAct.class).setup().get());
        assertTrue(pay, pay.contains("支付管理"));
        String device = visibleText(Robolectric.buildActivity(DeviceManageAct.class).setup().get());
        assertTrue(device, device.contains("设备管理"));
        String bluetooth = visibleText(Robolectric.buildActivity(BluetoothManageAct.class).setup().get());
        assertTrue(bluetooth, bluetooth.contains("蓝牙管理"));
    }
}
