/*
 * Robolectric tests of SafetyCenterActivity against the stub server's Store. Each test registers
 * one user, may give it a pay password and a real-name status, and signs in through
 * AppTestSupport. It then builds the activity and reads its visible text and the intents its
 * entries start. The pay password decides two things: the wording of the pay-password entry
 * (modify or set), and whether the real-name entry opens or is refused with a toast.
 */
package com.mividor.paybox.activity.personal.safetycenter;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.person.paypwd.SetPayPwdActivity;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.activity.withdrawal.RealNameCertification;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** SafetyCenterActivity: the signed-in account's security state and where each entry leads. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCenterActivityTest {

    private static final String PHONE = "13800000003";
    private static final String PWD = "abc123";

    private Store.User user;

    @Before
    public void setUp() {
        Store store = server().store();
        // Clearing before the user is added keeps a session left by an earlier test from standing
        // in for this sign-in.
        PersonalTestSupport.clearAppSession();
        user = store.addUser(PHONE, PWD);
    }

    @Test
    public void showsTheAccountStateAndOpensTheSettings() {
        user.payPwd = "135790";
        // Status "2" is the one the screen shows as "(审核中)" in the check below.
        user.realNameStatus = "2";
        AppTestSupport.signIn(PHONE, PWD);

        SafetyCenterActivity act = Robolectric.buildActivity(SafetyCenterActivity.class).setup().get();
        String text = visibleText(act);
        assertTrue(text, text.contains("(审核中)"));
        assertTrue(text, text.contains(user.userId));
        // The phone is masked to its first three and last four digits: 13800000003 shows as
        // 138****0003.
        assertTrue(text, text.contains("138****0003"));
        assertTrue(text, text.contains("修改支付密码"));

        act.findViewById(R.id.modify_pay_layout).performClick();
        Intent modify = shadowOf(act).getNextStartedActivity();
        assertEquals(ModifyPayPwdActivity.class.getName(), modify.getComponent().getClassName());
        // The modify screen gets the activity's own modifyPayPwdTitle constant under the key
        // modifyIntentData.
        assertEquals(SafetyCenterActivity.modifyPayPwdTitle, modify.getStringExtra("modifyIntentData"));

        act.findViewById(R.id.real_name_certication).performClick();
        assertEquals(RealNameCertification.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutPayPasswordRealNameIsRefusedAndThePasswordIsSetFirst() {
        AppTestSupport.signIn(PHONE, PWD);

        SafetyCenterActivity act = Robolectric.buildActivity(SafetyCenterActivity.class).setup().get();
        String text = visibleText(act);
        assertFalse("a user who never asked has no status", text.contains("(认证"));
        assertTrue(text, text.contains("设置支付密码"));

        act.findViewById(R.id.real_name_certication).performClick();
        assertEquals("为了您的帐户安全，请先设置支付密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Without a pay password, the same entry opens SetPayPwdActivity instead of
        // ModifyPayPwdActivity.
        act.findViewById(R.id.modify_pay_layout).performClick();
        assertEquals(SetPayPwdActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
