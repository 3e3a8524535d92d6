/*
 * Exercises login-password change and reset, pay-password change and reset, and phone binding
 * against the stub server's Store. It also holds the sign-in and safety-centre helpers that
 * PayPwdScreensTest imports. Each flow builds the next screen from the intent the previous one
 * started and drives the fragment steps inside modify_fragment. It then checks the toast and the
 * password or mobile number the store keeps for the user. A user with login password abc123 is
 * added before each test and must be signed in before any screen opens.
 */
package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.a.a.a_2;
import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.activity.personal.safetycenter.SafetyCenterActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.view.personal.ModifyPayPwdFragment;
import com.mividor.paybox.view.personal.forgetloginpwd.EnterChaptchFragment;
import com.mividor.paybox.view.personal.forgetloginpwd.NewLoginPwdFragment;
import com.mividor.paybox.view.personal.forgetpaypwd.ForgetPayPwdFragment;
import com.mividor.paybox.view.personal.forgetpaypwd.NewPayPwdFragment;
import com.mividor.paybox.view.personal.modifyphonenum.BindPhoneFragment;
import com.mividor.paybox.xml.UserInfoParser2;
import com.torrenia.ddp.R;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/**
 * Login password change and reset, pay password change and reset, and binding a new phone, each
 * opened the way the safety centre and the screens after it open them.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    static final String PHONE = "13800138000";
    /**
     * Stored as the user's ID number by openForgetPayPwd and typed again on the identity step;
     * anotherIdNumberIsRefused types a different number to be refused.
     */
    static final String ID_NUMBER = "11010519491231002X";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        user = store.addUser(PHONE, "abc123");
    }

    /** Signs in with the c_login request LoginAct sends, read into the session as LoginAct reads it. */
    public static void signIn(String phone, String pwd) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_login");
        params.put("user_name", phone);
        params.put("login_pwd", pwd);
        // A one-slot array lets the anonymous callback store the reply text, because a local
        // captured by an inner class must be effectively final; waitFor then polls until the slot
        // is filled.
        final String[] reply = new String[1];
        a_2.a(new ContextWrapper(RuntimeEnvironment.getApplication()), AppConfig.loginUrl, new g(params), new c() {
            @Override
            public void a(String content) {
                reply[0] = content;
            }
        });
        waitFor(() -> reply[0] != null);
        // A reply whose txnId is not "true" fails the test here, so no later step runs without a
        // signed-in session.
        assertEquals("true", UserInfoParser2.getInstance().parse(reply[0]).getTxnId());
    }

    /** Opens the safety centre, clicks one of its rows and returns the intent it sends. */
    public static Intent fromSafetyCenter(int rowId) {
        SafetyCenterActivity centre = Robolectric.buildActivity(SafetyCenterActivity.class).setup().get();
        centre.findViewById(rowId).performClick();
        // The started intent is awaited rather than read straight after the click, so a row that
        // starts its screen later is still caught.
        return waitForStarted(centre);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the screen's "get code" button and waits until the code is sent and the screen says so. */
    static String requestCode(Activity a, Store store, String mobile) {
        // Resetting the toast record makes the wait below end on this screen's toast, not on one
        // left from signing in or an earlier step.
        ShadowToast.reset();
        click(a, R.id.get_chaptch_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refusal to send the code fails here instead of surfacing later as a wrong-code error.
        assertEquals("短信验证码已发送至你手机！", ShadowToast.getTextOfLatestToast());
        return store.lastSmsCode(mobile);
    }

    /**
     * Each multi-step screen in these tests shows its current step in R.id.modify_fragment, so the
     * step is identified by the fragment's class.
     */
    static Fragment step(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.modify_fragment);
    }

    /**
     * Both the change tests and openForgetLoginPwd start here, so the reset flow is reached
     * through the change screen's forget_pwd link.
     */
    private ModifyLoginPwdAct openModifyLoginPwd() {
        signIn(PHONE, "abc123");
        Intent next = fromSafetyCenter(R.id.modify_login_pwd);
        assertEquals(ModifyLoginPwdAct.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ModifyLoginPwdAct.class, next).setup().get();
    }

    @Test
    public void changeLoginPassword() {
        ModifyLoginPwdAct screen = openModifyLoginPwd();
        type(screen, R.id.old_pwd, "abc123");
        type(screen, R.id.new_pwd, "new456");
        type(screen, R.id.new_pwd_again, "new456");
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.mo_login_pwd_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new456", user.loginPwd);
    }

    @Test
    public void wrongOldLoginPasswordIsRefused() {
        ModifyLoginPwdAct screen = openModifyLoginPwd();
        type(screen, R.id.old_pwd, "abc124");
        type(screen, R.id.new_pwd, "new456");
        type(screen, R.id.new_pwd_again, "new456");
        // Reset so the wait below ends on the refusal toast and not on one shown earlier.
        ShadowToast.reset();
        click(screen, R.id.next_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("原登录密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // abc124 differs from the stored abc123 by one digit, and the store keeps the old
        // password.
        assertEquals("abc123", user.loginPwd);
    }

    private ForgetLoginPwdAct openForgetLoginPwd() {
        ModifyLoginPwdAct modify = openModifyLoginPwd();
        click(modify, R.id.forget_pwd);
        Intent next = waitForStarted(modify);
        assertEquals(ForgetLoginPwdAct.class.getName(), next.getComponent().getClassName());
        ForgetLoginPwdAct screen = Robolectric.buildActivity(ForgetLoginPwdAct.class, next).setup().get();
        // The reset flow opens on the phone and SMS code step; the helper requests a code so each
        // test only types it.
        assertTrue(step(screen) instanceof EnterChaptchFragment);
        type(screen, R.id.phone_edit, PHONE);
        requestCode(screen, store, PHONE);
        return screen;
    }

    @Test
    public void forgottenLoginPasswordIsResetWithSmsCode() {
        ForgetLoginPwdAct screen = openForgetLoginPwd();
        type(screen, R.id.captcha, store.lastSmsCode(PHONE));
        click(screen, R.id.next_btn);
        waitFor(() -> step(screen) instanceof NewLoginPwdFragment);

        type(screen, R.id.new_pwd, "xyz789");
        type(screen, R.id.new_pwd_again, "xyz789");
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);

        assertEquals("xyz789", user.loginPwd);
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeStep() {
        ForgetLoginPwdAct screen = openForgetLoginPwd();
        // Picks a code sure to differ from the one sent: 000000, unless the store sent exactly
        // 000000, in which case 111111.
        String wrong = store.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(screen, R.id.captcha, wrong);
        ShadowToast.reset();
        click(screen, R.id.next_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(step(screen) instanceof EnterChaptchFragment);
        assertEquals("abc123", user.loginPwd);
    }

    @Test
    public void changePayPasswordWithSmsCodeAndOldPassword() {
        user.payPwd = "pay123";
        signIn(PHONE, "abc123");
        // ModifyPayPwdAct is built directly, without the safety centre, and its first step needs
        // an SMS code before the old-password step appears.
        ModifyPayPwdAct screen = Robolectric.buildActivity(ModifyPayPwdAct.class).setup().get();
        requestCode(screen, store, PHONE);
        type(screen, R.id.captcha, store.lastSmsCode(PHONE));
        click(screen, R.id.next_btn);
        waitFor(() -> step(screen) instanceof ModifyPayPwdFragment);

        type(screen, R.id.old_pwd, "pay123");
        type(screen, R.id.new_pwd, "pay456");
        type(screen, R.id.new_pwd_again, "pay456");
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);

        assertEquals("pay456", user.payPwd);
    }

    private ForgetPayPwdAct openForgetPayPwd() {
        // The user gets a pay password, a name, an ID number and real-name status "1" before
        // signing in; the identity step then compares the typed ID number with this record.
        user.payPwd = "pay123";
        user.name = "张三";
        user.idNumber = ID_NUMBER;
        user.realNameStatus = "1";
        signIn(PHONE, "abc123");
        ForgetPayPwdAct screen = Robolectric.buildActivity(ForgetPayPwdAct.class).setup().get();
        assertTrue(step(screen) instanceof ForgetPayPwdFragment);
        // The screen fills in the phone number itself; the test only checks it.
        assertEquals(PHONE, ((TextView) screen.findViewById(R.id.phone_num)).getText().toString());
        requestCode(screen, store, PHONE);
        type(screen, R.id.captcha, store.lastSmsCode(PHONE));
        return screen;
    }

    @Test
    public void forgottenPayPasswordIsResetAfterIdentityCheck() {
        ForgetPayPwdAct screen = openForgetPayPwd();
        type(screen, R.id.id_num, ID_NUMBER);
        click(screen, R.id.next_btn);
        // A matching ID number, together with the SMS code typed by the helper, moves the flow to
        // the new-password step.
        waitFor(() -> step(screen) instanceof NewPayPwdFragment);

        type(screen, R.id.new_pwd, "pay789");
        type(screen, R.id.new_pwd_again, "pay789");
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);

        assertEquals("pay789", user.payPwd);
    }

    @Test
    public void anotherIdNumberIsRefused() {
        ForgetPayPwdAct screen = openForgetPayPwd();
        type(screen, R.id.id_num, "440304199001011233");
        ShadowToast.reset();
        click(screen, R.id.next_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("身份证号码与实名信息不符", ShadowToast.getTextOfLatestToast());
        // After the refusal the flow stays on the identity step and the old pay password is kept.
        assertTrue(step(screen) instanceof ForgetPayPwdFragment);
        assertEquals("pay123", user.payPwd);
    }

    private BindPhoneNumAct openBindPhone() {
        // The user starts with no mobile, so the bind test can see that one was written and the
        // wrong-code test can see that none was.
        user.mobile = null;
        signIn(PHONE, "abc123");
        Intent next = fromSafetyCenter(R.id.phone_modify_layout);
        assertEquals(BindPhoneNumAct.class.getName(), next.getComponent().getClassName());
        BindPhoneNumAct screen = Robolectric.buildActivity(BindPhoneNumAct.class, next).setup().get();
        // The first step takes an ID number, a bank card number and the login password; the test
        // then waits for the phone fragment to appear.
        type(screen, R.id.user_id, ID_NUMBER);
        type(screen, R.id.bank_num, "6222021234567890");
        type(screen, R.id.pwd_edit, "abc123");
        click(screen, R.id.next_btn);
        waitFor(() -> step(screen) instanceof BindPhoneFragment);
        type(screen, R.id.phone_num, "13900139000");
        // The code goes to the new number, so requestCode reads the store's code for 13900139000,
        // not for PHONE.
        requestCode(screen, store, "13900139000");
        return screen;
    }

    @Test
    public void bindNewPhoneNumber() {
        BindPhoneNumAct screen = openBindPhone();
        type(screen, R.id.captcha, store.lastSmsCode("13900139000"));
        click(screen, R.id.next_btn);
        waitFor(screen::isFinishing);

        assertEquals("13900139000", user.mobile);
        assertNotNull(SessionAccessor.getLogin());
        // After binding, the session's login record reports the new number through
        // getMerchantName.
        assertEquals("13900139000", SessionAccessor.getLogin().getMerchantName());
    }

    @Test
    public void wrongCodeDoesNotBindThePhone() {
        BindPhoneNumAct screen = openBindPhone();
        String wrong = store.lastSmsCode("13900139000").equals("000000") ? "111111" : "000000";
        type(screen, R.id.captcha, wrong);
        ShadowToast.reset();
        click(screen, R.id.next_btn);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(null, user.mobile);
    }
}
