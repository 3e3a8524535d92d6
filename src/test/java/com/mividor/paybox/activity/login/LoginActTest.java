/*
 * Checks LoginAct sign-in against the stub server. A right password opens FragmentHome, sets the
 * app busy and stores the login in the session. A wrong password shows the server's error text,
 * and a malformed phone is refused on the device. signIn drives the screen as a user would and is
 * package-visible for the other login tests.
 */
package com.mividor.paybox.activity.login;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.common.AppStatus;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in on LoginAct against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc123";

    @Before
    public void setUp() {
        server().store().addUser(PHONE, PASSWORD);
        // Clears any session from an earlier test so each sign-in starts signed out.
        ActivityCollector.clearSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens LoginAct as LoadingAct does, types the account and password and taps the button. */
    static LoginAct signIn(String phone, String password) {
        LoginAct login = Robolectric.buildActivity(LoginAct.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
        return login;
    }

    @Test
    public void rightPasswordOpensTheHome() {
        LoginAct login = signIn(PHONE, PASSWORD);
        Intent next = waitForStarted(login);
        assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
        // A successful sign-in sets the busy flag, and the session's login carries the phone as
        // its merchant name.
        assertTrue(AppStatus.getInstance().isBusy());
        assertEquals(PHONE, SessionAccessor.getLogin().getMerchantName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginAct login = signIn(PHONE, "abc999");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // After a server rejection nothing is started and the busy flag is false.
        assertFalse(AppStatus.getInstance().isBusy());
    }

    @Test
    public void badPhoneNumberIsRefusedBeforeSending() {
        LoginAct login = signIn("12345", PASSWORD);
        // This is asserted right after the click without waiting, so the phone check runs before
        // any request.
        assertEquals(login.getString(R.string.please_input_correct_username), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
