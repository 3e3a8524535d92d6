/*
 * Tests sign-up on UserRegisterTotalActivity against the stub server: the SMS code flow, the
 * agreement checkbox, the already-registered check, a truncated server reply and the agreement
 * link. The tests open the screen through LoginAct's register link, get a code with requestCode,
 * and fill and submit the form with fillAndSubmit. They then inspect the store to see whether a
 * user was created or the code spent.
 */
package com.mividor.paybox.activity.login;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.util2.PrefsHelper;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.Reply;
import stub.server.Store;
import stub.server.StubServer;

/** Sign-up on UserRegisterTotalActivity, opened from LoginAct, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterTest {

    private static final String PHONE = "13900139000";

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        ActivityCollector.clearSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** LoginAct's "register" link opens the sign-up screen with the intent it sends. */
    private UserRegisterTotalActivity openRegister() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class, new Intent()).setup().get();
        login.findViewById(R.id.register).performClick();
        // The started intent is read without waiting, so the register link starts the screen
        // during the click itself.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(UserRegisterTotalActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserRegisterTotalActivity.class, intent).setup().get();
    }

    private static void type(UserRegisterTotalActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the phone and asks for a code; returns the code the stand-in sent. */
    private String requestCode(UserRegisterTotalActivity screen) {
        type(screen, R.id.phone, PHONE);
        screen.findViewById(R.id.get_chaptch_btn).performClick();
        // The toast appears only after the server answers, so the code is read from the store
        // after that.
        waitFor(() -> "短信验证码已发送至你手机！".equals(ShadowToast.getTextOfLatestToast()));
        return store.lastSmsCode(PHONE);
    }

    private static void fillAndSubmit(UserRegisterTotalActivity screen, String code, String pwd, boolean agree) {
        type(screen, R.id.verification_code, code);
        type(screen, R.id.new_pwd, pwd);
        type(screen, R.id.again_new_pwd, pwd);
        ((CheckBox) screen.findViewById(R.id.hook_cb)).setChecked(agree);
        // Next must be enabled once every field is filled, whatever the checkbox says. The
        // agreement is enforced on submit instead, as unreadAgreementIsRefusedBeforeSending shows.
        assertTrue(screen.findViewById(R.id.next_btn).isEnabled());
        screen.findViewById(R.id.next_btn).performClick();
    }

    @Test
    public void registerWithTheSmsCodeSignsInAndOpensTheHome() {
        UserRegisterTotalActivity screen = openRegister();
        String code = requestCode(screen);

        fillAndSubmit(screen, code, "abc123", true);

        Intent next = waitForStarted(screen);
        assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", store.user(PHONE).loginPwd);
        assertEquals("not chosen to be remembered", "",
                PrefsHelper.getInstance().getString2("eeepay_login", screen, "LoginPwd"));
        // Registering also signs the new user in: the busy flag is set and the sign-up screen
        // finishes.
        assertTrue(AppStatus.getInstance().isBusy());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndRegistersNobody() {
        UserRegisterTotalActivity screen = openRegister();
        String code = requestCode(screen);
        // Uses 000000 unless that is the real code, else 111111, so the submitted code is always
        // wrong.
        String wrong = code.equals("000000") ? "111111" : "000000";

        fillAndSubmit(screen, wrong, "abc123", true);

        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.user(PHONE));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void unreadAgreementIsRefusedBeforeSending() {
        UserRegisterTotalActivity screen = openRegister();
        String code = requestCode(screen);

        fillAndSubmit(screen, code, "abc123", false);

        assertEquals(screen.getString(R.string.read_ok), ShadowToast.getTextOfLatestToast());
        assertNull(store.user(PHONE));
        // The code is still stored and unspent, so the agreement refusal happened before any
        // registration request.
        assertEquals(code, store.lastSmsCode(PHONE));
    }

    @Test
    public void tickingTheAgreementFirstStillEnablesNext() {
        UserRegisterTotalActivity screen = openRegister();
        ((CheckBox) screen.findViewById(R.id.hook_cb)).setChecked(true);
        type(screen, R.id.verification_code, "123456");
        type(screen, R.id.new_pwd, "abc123");
        type(screen, R.id.again_new_pwd, "abc123");
        // The phone is typed last, after the checkbox and other fields. The button must still end
        // up enabled whatever order the inputs are set in.
        type(screen, R.id.phone, PHONE);

        assertTrue(screen.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        // Registered before the screen opens, so the server's existence check answers true.
        store.addUser(PHONE, "abc123");
        UserRegisterTotalActivity screen = openRegister();
        type(screen, R.id.phone, PHONE);
        screen.findViewById(R.id.get_chaptch_btn).performClick();

        waitFor(() -> "手机号码已经注册过！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.lastSmsCode(PHONE));
    }

    @Test
    public void aCutOffAnswerToThePhoneCheckSendsNoCode() {
        StubServer server = server();
        // Keeps the original handler so it can be put back in finally, and later tests get the
        // normal answer even if an assertion here fails.
        StubServer.Handler check = server.handler("c_isUserExist");
        AtomicBoolean asked = new AtomicBoolean();
        server.register("c_isUserExist", r -> {
            asked.set(true);
            // The reply is cut off inside the closing body tag, so it is not complete XML,
            // although the header reports success and is_exist is false.
            return Reply.text("text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package><header>"
                    + "<succeed>true</succeed><errCode>0000</errCode></header><body><is_exist>false</is_exist></bo");
        });
        try {
            UserRegisterTotalActivity screen = openRegister();
            type(screen, R.id.phone, PHONE);
            screen.findViewById(R.id.get_chaptch_btn).performClick();
            // asked confirms the request reached the server before the fixed wait starts.
            waitFor(asked::get);
            // 2 s of turns for the answer to be handled
            final int[] turns = new int[1];
            // The condition turns true on the 41st evaluation, so waitFor runs a fixed number of
            // turns instead of waiting for an event.
            waitFor(() -> ++turns[0] > 40);
            // After the cut-off answer, no code may have been sent.
            assertNull(store.lastSmsCode(PHONE));
        } finally {
            server.register("c_isUserExist", check);
        }
    }

    @Test
    public void agreementLinkShowsTheServiceAgreement() {
        UserRegisterTotalActivity screen = openRegister();
        screen.findViewById(R.id.hook_protocol_text).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewPayRegisterProtocolAct.class.getName(), intent.getComponent().getClassName());

        NewPayRegisterProtocolAct protocol = Robolectric.buildActivity(NewPayRegisterProtocolAct.class, intent)
                .setup().get();
        // The agreement text arrives after the screen opens, so the test waits for it before
        // checking for the title string.
        waitFor(() -> visibleText(protocol).contains("钱包用户注册服务协议"));
        assertTrue(visibleText(protocol).contains(protocol.getString(R.string.register_protocol_title)));
    }
}
