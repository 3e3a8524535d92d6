/*
 * Drives the set and change pay-password screens against the stub server's Store. Each test adds a
 * user, signs in through PasswordJobsTest.signIn, and opens the screen from the safety centre's
 * modify_pay_layout row. It then checks the toast, whether the screen finishes, and the payPwd the
 * store keeps for the user. The same row leads to SetPayPwdActivity while the user has no pay
 * password and to ModifyPayPwdActivity once one is stored, and the tests assert which screen was
 * chosen before building it.
 */
package com.mividor.paybox.activity.person.paypwd;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.personal.PasswordJobsTest.fromSafetyCenter;
import static com.mividor.paybox.activity.personal.PasswordJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.mividor.paybox.activity.personal.safetycenter.SafetyCenterActivity;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.widget.GridPasswordView;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Setting and changing the six-digit pay password from the safety centre. */
@RunWith(RobolectricTestRunner.class)
public class PayPwdScreensTest {

    private static final String PHONE = "13800138000";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        // A new user with login password abc123 and no pay password; differentSecondEntryIsRefused
        // relies on payPwd still being null.
        store = server().store();
        user = store.addUser(PHONE, "abc123");
    }

    private SetPayPwdActivity openSetPayPwd() {
        signIn(PHONE, "abc123");
        Intent next = fromSafetyCenter(R.id.modify_pay_layout);
        assertEquals(SetPayPwdActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SetPayPwdActivity.class, next).setup().get();
    }

    /**
     * Fills a GridPasswordView in one call with setPassword instead of typing digit by digit.
     */
    private static void grid(android.app.Activity a, int id, String digits) {
        ((GridPasswordView) a.findViewById(id)).setPassword(digits);
    }

    @Test
    public void setPayPassword() {
        SetPayPwdActivity screen = openSetPayPwd();
        grid(screen, R.id.set_input_pay_pwd, "135790");
        grid(screen, R.id.reEntry_set_input_pay_pwd, "135790");
        screen.findViewById(R.id.set_pwd_ensure).performClick();
        // The reply does not arrive at once, so the test polls until the session's login record
        // reports pay type "1" before checking the toast and the store.
        waitFor(() -> "1".equals(SessionAccessor.getLogin().getPayType()));

        assertEquals(screen.getString(R.string.set_pay_pass_success), ShadowToast.getTextOfLatestToast());
        assertEquals(true, screen.isFinishing());
        assertEquals("135790", user.payPwd);
    }

    @Test
    public void differentSecondEntryIsRefused() {
        SetPayPwdActivity screen = openSetPayPwd();
        grid(screen, R.id.set_input_pay_pwd, "135790");
        grid(screen, R.id.reEntry_set_input_pay_pwd, "135791");
        screen.findViewById(R.id.set_pwd_ensure).performClick();
        // A mismatched second entry is refused on the screen itself, so idling the main looper
        // once is enough for the toast to appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.pwd_same), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Nothing reached the store, so the user's pay password is still unset.
        assertNull(user.payPwd);
    }

    @Test
    public void changePayPasswordWithSmsCode() {
        // Giving the user a pay password before signing in is what makes the safety centre row
        // open the modify screen instead of the set screen.
        user.payPwd = "135790";
        signIn(PHONE, "abc123");
        Intent next = fromSafetyCenter(R.id.modify_pay_layout);
        assertEquals(ModifyPayPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SafetyCenterActivity.modifyPayPwdTitle, next.getStringExtra("modifyIntentData"));
        ModifyPayPwdActivity screen = Robolectric.buildActivity(ModifyPayPwdActivity.class, next).setup().get();

        // The get-code click ends with a toast, so the test waits for it and then types the code
        // the store recorded for the phone.
        screen.findViewById(R.id.btn_chaptch).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) screen.findViewById(R.id.edit_captcha)).setText(store.lastSmsCode(PHONE));
        grid(screen, R.id.input_pay_pwd, "246801");
        grid(screen, R.id.reEntry_pay_pwd, "246801");
        screen.findViewById(R.id.ensure_modify).performClick();
        // Finishing is the sign that the change was accepted; the toast and the stored password
        // are checked only after it.
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.mo_pay_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("246801", user.payPwd);
    }
}
