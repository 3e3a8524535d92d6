/*
 * Walks OpenQuickAct, whose steps replace one another in R.id.modify_fragment, from the bank and
 * card-type choice through the debit-card step to the pay-password step. It then checks what the
 * stub server's Store recorded. Before each test, CardTestSupport creates the user and signs it in
 * without a pay password, so the flow ends on SetPayPwdFragment. Other tests follow the agreement
 * link to AgreementAct and fetch its URL, and show that a wrong SMS code keeps the card step and
 * binds no card.
 */
package com.mividor.paybox.activity.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.ID_NO;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.LOGIN_PWD;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.NAME;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mividor.paybox.activity.more.AgreementAct;
import com.mividor.paybox.activity.withdrawal.CardTestSupport;
import com.mividor.paybox.view.personal.quickpay.DebitCardFragment;
import com.mividor.paybox.view.personal.quickpay.SetPayPwdFragment;
import com.torrenia.ddp.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Opening quick pay on a debit card for a user without a pay password: bank, card, pay password. */
@RunWith(RobolectricTestRunner.class)
public class OpenQuickActTest {

    /**
     * Card number typed on the card step; wrongSmsCodeStaysOnCardStep asserts afterwards that the
     * store has no card under it.
     */
    static final String CARD = "6222021234567890123";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        user = store.addUser(PHONE, LOGIN_PWD);
        CardTestSupport.signIn(PHONE, LOGIN_PWD);
    }

    /**
     * Idles the main looper first so a pending fragment transaction is committed before
     * modify_fragment is read; the waitFor lambdas call this repeatedly, so each poll also
     * advances the looper.
     */
    private static Fragment current(OpenQuickAct act) {
        shadowOf(Looper.getMainLooper()).idle();
        return act.getSupportFragmentManager().findFragmentById(R.id.modify_fragment);
    }

    /** Opens the pop-up list under the view and picks the row. */
    private static void pick(OpenQuickAct act, int viewId, int row) {
        // Clicking the field opens a PopupWindow whose list is read from Robolectric's latest
        // popup; the row view is built from the adapter and clicked, and row 0 gives 中国工商银行 for
        // the bank and 储蓄卡 for the card type.
        act.findViewById(viewId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
        list.getAdapter().getView(row, null, list).performClick();
    }

    private static void type(OpenQuickAct act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    @Test
    public void opensQuickPayAndSetsPayPassword() {
        OpenQuickAct act = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
        pick(act, R.id.left_edit, 0);
        pick(act, R.id.type_edit, 0);
        assertEquals("中国工商银行", ((EditText) act.findViewById(R.id.left_edit)).getText().toString());
        assertEquals("储蓄卡", ((EditText) act.findViewById(R.id.type_edit)).getText().toString());
        act.findViewById(R.id.next_btn).performClick();
        assertTrue(current(act) instanceof DebitCardFragment);

        type(act, R.id.debit_account, CARD);
        type(act, R.id.card_user_name, NAME);
        type(act, R.id.user_id_num, ID_NO);
        type(act, R.id.phone_num, PHONE);
        // requestSmsCode clicks the get-code button and returns the code the store sent to PHONE,
        // so the captcha field holds the code the server expects.
        type(act, R.id.captcha, CardTestSupport.requestSmsCode(act.findViewById(R.id.get_chaptch_btn), store, PHONE));
        act.findViewById(R.id.bind_card_next).performClick();
        // Binding the card waits on the server, so the test polls until the pay-password fragment
        // has replaced the card step.
        waitFor(() -> current(act) instanceof SetPayPwdFragment);

        type(act, R.id.new_pwd, "pay135");
        type(act, R.id.new_pwd_again, "pay135");
        act.findViewById(R.id.next_btn).performClick();
        waitFor(act::isFinishing);

        // The store shows the card bound for quick pay with card type "1", and the user now
        // carries the pay password, name and ID number typed during the flow.
        Store.Card card = store.cardByNumber(PHONE, CARD);
        assertTrue(card.quickPay);
        assertEquals("1", card.cardType);
        assertEquals("pay135", user.payPwd);
        assertEquals(NAME, user.name);
        assertEquals(ID_NO, user.idNumber);
    }

    @Test
    public void agreementLinkOpensTheServersAgreementPage() throws Exception {
        OpenQuickAct act = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
        act.findViewById(R.id.protocol_text).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(AgreementAct.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("urlK");
        // The URL is passed as the assertion message so a failure prints it.
        assertTrue(url, url.startsWith("https://"));

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));
        // The "\\A" delimiter makes Scanner return the whole response body as one token.
        String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<p>快捷支付服务协议</p>"));
    }

    @Test
    public void wrongSmsCodeStaysOnCardStep() {
        OpenQuickAct act = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
        pick(act, R.id.left_edit, 0);
        pick(act, R.id.type_edit, 0);
        act.findViewById(R.id.next_btn).performClick();
        assertTrue(current(act) instanceof DebitCardFragment);
        type(act, R.id.debit_account, CARD);
        type(act, R.id.card_user_name, NAME);
        type(act, R.id.user_id_num, ID_NO);
        type(act, R.id.phone_num, PHONE);
        // No code is requested in this test, so 000000 is typed without one having been sent.
        type(act, R.id.captcha, "000000");
        act.findViewById(R.id.bind_card_next).performClick();
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(act) instanceof DebitCardFragment);
        // cardByNumber finds nothing, so the wrong code left no card behind.
        assertNull(store.cardByNumber(PHONE, CARD));
    }
}
