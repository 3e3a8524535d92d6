/*
 * Tests the forgotten-password screen reached through LoginAct's find_pwd link. An SMS code from
 * the stub server plus a matching new password replaces the stored login password and spends the
 * code. A wrong code or a malformed phone is refused, and the eye icon toggles the password field.
 * resetWith fills the whole form, so the success and wrong-code tests differ only in the code they
 * type.
 */
package com.mividor.paybox.activity.login;

import com.mividor.paybox.AppTestSupport;
import com.mividor.paybox.activity.withdrawal.CardTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Forgotten login password from the sign-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ResetLoginPwdActivityTest {

    private static final String PHONE = "13800138000";

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // The account starts with password abc123, and the tests check whether it changed.
        store.addUser(PHONE, "abc123");
    }

    private ResetLoginPwdActivity openFromLogin() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        login.findViewById(R.id.find_pwd).performClick();
        Intent next = waitForStarted(login);
        assertEquals(ResetLoginPwdActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResetLoginPwdActivity.class, next).setup().get();
    }

    private static void type(ResetLoginPwdActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks a code for PHONE, then submits the given code with the new password xyz789. */
    private ResetLoginPwdActivity resetWith(boolean rightCode) {
        ResetLoginPwdActivity screen = openFromLogin();
        type(screen, R.id.phone, PHONE);
        // CardTestSupport taps the code button and returns the code the store recorded for PHONE.
        String code = CardTestSupport.requestSmsCode(screen.findViewById(R.id.get_chaptch_btn), store, PHONE);
        // For a wrong code, 000000 is typed unless it happens to be the real code, in which case
        // 111111 is used, so the typed value always differs from the real one.
        type(screen, R.id.verification_code, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.new_pwd, "xyz789");
        type(screen, R.id.again_new_pwd, "xyz789");
        screen.findViewById(R.id.next_btn).performClick();
        return screen;
    }

    @Test
    public void smsCodeResetsTheLoginPassword() {
        ResetLoginPwdActivity screen = resetWith(true);
        // The screen finishes only after the server accepts the reset.
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.forget_pass_reset_success), ShadowToast.getTextOfLatestToast());
        assertEquals("xyz789", store.user(PHONE).loginPwd);
        assertNull("the code is spent", store.lastSmsCode(PHONE));
    }

    @Test
    public void theNewPasswordStaysATextFieldShownOrHidden() {
        ResetLoginPwdActivity screen = openFromLogin();
        EditText pwd = (EditText) screen.findViewById(R.id.new_pwd);
        // The field starts as visible text. Each tap on the eye icon flips it between hidden and
        // visible, and it keeps the text class both ways.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        screen.findViewById(R.id.visibale_img).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        screen.findViewById(R.id.visibale_img).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        resetWith(false);
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the original password in place.
        assertEquals("abc123", store.user(PHONE).loginPwd);
    }

    @Test
    public void wrongPhoneNumberSendsNoCode() {
        ResetLoginPwdActivity screen = openFromLogin();
        type(screen, R.id.phone, "1234");
        screen.findViewById(R.id.get_chaptch_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.forget_pass_input_right_pwd), ShadowToast.getTextOfLatestToast());
        // No code is recorded for the malformed number, so it was refused before any SMS request
        // reached the store.
        assertNull(store.lastSmsCode("1234"));
        // The code button stays clickable after the refusal, so the user can try again.
        assertTrue(screen.findViewById(R.id.get_chaptch_btn).isClickable());
    }
}
