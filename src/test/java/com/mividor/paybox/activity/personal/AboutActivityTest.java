/*
 * Checks AboutActivity's version line and its update button against public data from the stub
 * server. Each test sets the store's latest version and update flag, then loads public data
 * through AppStatus and waits until the session holds it under "pubDataInfo". After that it opens
 * the screen and clicks btn_update. The installed version shows as V1.2.1, so a store version of
 * 1.2.2 brings up the "发现新版本" dialog with the store's description, while 1.2.1 brings up no
 * dialog.
 */
package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/** AboutActivity: the installed version and the update check against the server's public data. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // loadPublicData waits for "pubDataInfo" to appear, so a value left in the session by an
        // earlier test would end that wait before the new data had loaded.
        PersonalTestSupport.clearAppSession();
    }

    /** The public data (latest version, update flag) as the start screens load it. */
    private void loadPublicData() {
        AppStatus.getInstance().loadPubData(RuntimeEnvironment.getApplication());
        waitFor(() -> SessionHolder.getInstance().getSession().get("pubDataInfo") != null);
    }

    @Test
    public void showsTheVersionAndOffersANewerOne() {
        store.appVersion = "1.2.2";
        store.updateFlag = "1";
        store.updateDesc = "新增分享码功能";
        loadPublicData();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(visibleText(about).contains("V1.2.1"));
        about.findViewById(R.id.btn_update).performClick();
        // The dialog is shown through the main looper after the click, so the looper is idled
        // before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text comes from the store: updateDesc becomes the content line.
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("新增分享码功能",
                ((TextView) dialog.findViewById(R.id.dialog_content_textview)).getText().toString());
    }

    @Test
    public void theSameVersionOffersNothing() {
        store.appVersion = "1.2.1";
        store.updateFlag = "1";
        loadPublicData();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Equal versions show no dialog, even with the update flag set to "1".
        assertNull(ShadowDialog.getLatestDialog());
    }
}
