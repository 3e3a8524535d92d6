/*
 * Opens quick pay on a credit card through OpenQuickAct for a user who already has a pay password,
 * using CardTestSupport's fixed identity and the stub Store. fillCreditCard picks bank and card
 * type from popup lists, moves to CreditCardFragment and fills the card, holder and SMS code
 * fields. It leaves the final submit to each test. With a pay password set, the card step's button
 * is the finishing one. The tests read the Store afterwards to see the saved card or its absence.
 */
package com.mividor.paybox.view.personal.quickpay;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.ID_NO;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.NAME;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.activity.withdrawal.CardTestSupport;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Quick pay on a credit card for a user who has a pay password: the card step opens it at once. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardFragmentTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        Store.User u = store.addUser(PHONE, CardTestSupport.LOGIN_PWD);
        u.payPwd = PAY_PWD;
        CardTestSupport.signIn(PHONE, CardTestSupport.LOGIN_PWD);
    }

    /**
     * Clicks a field that opens a popup list, then clicks the row the list's adapter builds at the
     * given index. The popup is taken as the latest one the application shadow recorded, so the
     * opening click must come immediately before.
     */
    private static void pick(OpenQuickAct act, int viewId, int row) {
        act.findViewById(viewId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
        list.getAdapter().getView(row, null, list).performClick();
    }

    private static void type(OpenQuickAct act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Bank (招商银行, the fifth), card type credit, then the credit card form filled in. */
    private OpenQuickAct fillCreditCard(String cardNo) {
        OpenQuickAct act = Robolectric.buildActivity(OpenQuickAct.class).setup().get();
        // Row 4 is the fifth bank and row 1 of the type list is credit; the fragment check below
        // fails if either index selects differently.
        pick(act, R.id.left_edit, 4);
        pick(act, R.id.type_edit, 1);
        act.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.modify_fragment)
                instanceof CreditCardFragment);
        assertEquals("完成", ((Button) act.findViewById(R.id.bind_card_next)).getText().toString());
        type(act, R.id.credit_account, cardNo);
        type(act, R.id.credit_cvn2, "321");
        type(act, R.id.credit_limit_time, "0630");
        type(act, R.id.card_user_name, NAME);
        type(act, R.id.user_id_num, ID_NO);
        type(act, R.id.phone_num, PHONE);
        // The code is requested through the screen's send button and read back from the Store, so
        // the typed captcha matches what the server issued for this phone.
        type(act, R.id.captcha, CardTestSupport.requestSmsCode(act.findViewById(R.id.get_chaptch_btn), store, PHONE));
        return act;
    }

    @Test
    public void opensQuickPayOnCreditCard() {
        OpenQuickAct act = fillCreditCard("6225751234567890");
        act.findViewById(R.id.bind_card_next).performClick();
        waitFor(act::isFinishing);
        // After submitting, the server has stored card type 2 for this credit card. It also turned
        // the 0630 input into 06/30, kept the CVN2 and left the existing pay password unchanged.
        Store.Card card = store.cardByNumber(PHONE, "6225751234567890");
        assertTrue(card.quickPay);
        assertEquals("2", card.cardType);
        assertEquals("06/30", card.expiryDate);
        assertEquals("321", card.cvv);
        assertEquals(PAY_PWD, store.user(PHONE).payPwd);
    }

    /**
     * A number the server classes as debit is refused with a card-type mismatch toast; the screen
     * stays open and no card is stored.
     */
    @Test
    public void debitNumberIsRefusedAsCreditCard() {
        OpenQuickAct act = fillCreditCard("6225881234567890");
        act.findViewById(R.id.bind_card_next).performClick();
        waitFor(() -> "卡号与卡类型不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertNull(store.cardByNumber(PHONE, "6225881234567890"));
    }
}
