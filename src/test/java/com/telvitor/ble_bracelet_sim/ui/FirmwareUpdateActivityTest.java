/*
 * Walks from the settings screen into the firmware update screen for a synced bracelet on version
 * 1.2, and checks what the update button offers for the version the store advertises. open() is
 * the shared path: it signs in, clicks the firmware row, then builds the update activity from the
 * Intent the settings actually started. The store's firmware fields are set before open() in both
 * tests, so they are in place when the update screen starts.
 */
package com.telvitor.ble_bracelet_sim.ui;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

/** Firmware update: the settings open it for the connected bracelet; the server offers a newer firmware. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    /**
     * This is the file name the store offers, and the download is expected under Download with
     * exactly this name.
     */
    private static final String FILE_NAME = "B-DK-SL-01-20161020-V1.3.bin";

    private BraceletTestSupport t;

    @Before
    public void setUp() {
        t = new BraceletTestSupport();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /** Settings -> firmware update of the synced bracelet (firmware 1.2). */
    private FirmwareUpdateActivity open() {
        t.signInSynced();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update_lay_firmware).performClick();
        FirmwareUpdateActivity update = Robolectric.buildActivity(FirmwareUpdateActivity.class,
                waitForStarted(settings)).setup().get();
        assertEquals("当前版本：1.2", ((TextView) update.findViewById(R.id.current_version)).getText().toString());
        return update;
    }

    @Test
    public void newerFirmwareIsOfferedAndDownloaded() throws IOException {
        // A fixed seed makes the 50000-byte image the same on every run, so the saved file can be
        // compared byte for byte.
        byte[] image = new byte[50000];
        new Random(3).nextBytes(image);
        t.store.firmwareVersion = "1.3";
        t.store.firmwareFileName = FILE_NAME;
        t.store.firmware = image;
        FirmwareUpdateActivity update = open();
        Button button = (Button) update.findViewById(R.id.btn_update);
        waitFor(() -> "更新到V1.3版本".equals(button.getText().toString()));
        // The click waits until the most recent dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        button.performClick();
        // The update click asks for confirmation, and the positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File file = new File(Environment.getExternalStorageDirectory() + "/Download/", FILE_NAME);
        // The full length and the completion toast must both be seen before the bytes are read
        // back.
        waitFor(() -> file.length() == image.length && "文件下载完成...".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void braceletAlreadyOnTheLatestFirmwareCannotUpdate() {
        // When the store offers the same version as the bracelet's 1.2, there must be nothing to
        // update.
        t.store.firmwareVersion = "1.2";
        t.store.firmwareFileName = FILE_NAME;
        FirmwareUpdateActivity update = open();
        Button button = (Button) update.findViewById(R.id.btn_update);
        waitFor(() -> "当前已是最新版本".equals(button.getText().toString()));
        // The button is made unclickable, not only relabelled.
        assertFalse(button.isClickable());
    }
}
