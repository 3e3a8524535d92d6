/*
 * Checks what PersonalAct does when it starts, depending on the signed-in user's pay password and
 * real-name status. With both in place and no quick pay, it shows a dialog offering credit-card
 * quick pay. The dialog's confirm button starts RealNameBindBank and finishes the screen. Without
 * a pay password the screen asks for one first. With a pay password but no real name it asks for
 * certification and shows no dialog.
 */
package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mividor.paybox.activity.withdrawal.RealNameBindBank;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** PersonalAct: the quick-pay offer (c_queryQuikPayState) once the pay password and real name are in place. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActTest {

    private static final String PHONE = "13800000002";
    private static final String PWD = "abc123";

    private Store.User user;

    @Before
    public void setUp() {
        Store store = server().store();
        PersonalTestSupport.clearAppSession();
        // The user starts with neither pay password nor real name; each test sets what it needs
        // before signing in.
        user = store.addUser(PHONE, PWD);
    }

    @Test
    public void certifiedUserWithoutQuickPayIsOfferedToBindACreditCard() {
        user.payPwd = "135790";
        user.realNameStatus = "1";
        AppTestSupport.signIn(PHONE, PWD);

        PersonalAct act = Robolectric.buildActivity(PersonalAct.class, new Intent()).setup().get();
        // The offer dialog appears only after the quick-pay query replies, so the test waits for
        // it instead of reading it after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String content = ((TextView) dialog.findViewById(R.id.context_bind_dialog)).getText().toString();
        // The dialog text is passed as the message so a failure shows what was displayed.
        assertTrue(content, content.startsWith("是否绑定信用卡快捷支付获得更高额度？"));

        dialog.findViewById(R.id.com_bind_dialog).performClick();
        Intent next = waitForStarted(act);
        assertEquals(RealNameBindBank.class.getName(), next.getComponent().getClassName());
        // Choosing to bind also finishes PersonalAct.
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutPayPasswordOrRealNameItAsksForThemFirst() {
        AppTestSupport.signIn(PHONE, PWD);
        Robolectric.buildActivity(PersonalAct.class, new Intent()).setup();
        // The pay-password prompt is already shown when setup returns, so no wait is needed.
        assertEquals("为了您的帐户安全，请先设置支付密码", ShadowToast.getTextOfLatestToast());

        user.payPwd = "135790";
        // Signing in again refreshes the session so the next PersonalAct sees the new pay
        // password.
        AppTestSupport.signIn(PHONE, PWD);
        Robolectric.buildActivity(PersonalAct.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("为了您的帐户安全，请先进行实名认证", ShadowToast.getTextOfLatestToast());
        // While real name is missing, no quick-pay dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
