/*
 * Covers binding a credit card in BindCreditCardAct and turning on quick pay in QuickPayMsgAct,
 * checked against the signed-in user's card records in the store. bindIntent builds the extras a
 * credit card arrives with. fillCard enters the expiry through the date dialog, the CVV and a real
 * SMS code. The tests then click next and check the saved card, the toast and the started screen.
 * One test empties the user's real-name data, so the holder is checked first and a bad ID number
 * is refused before any card is stored.
 */
package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mividor.paybox.activity.personal.PersonalAct;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.Store;

/** Binding a credit card (BindCreditCardAct) and activating its quick pay (QuickPayMsgAct). */
@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

    /**
     * The same card number in every test, so each test looks the card up by it.
     */
    static final String CREDIT = "6225751234567890";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        user = CardTestSupport.signedInUser(store);
    }

    /** The intent RealNameBindBank sends for a credit card. */
    private static Intent bindIntent(String checkResult, String name, String idNo) {
        // isBind is "0" and checkResult is a string, "true" or "false". With "false", the typed
        // name and ID number are checked before binding.
        Intent in = new Intent();
        in.putExtra("isBind", "0");
        in.putExtra("card_num", CREDIT);
        in.putExtra("card_name", "招商银行信用卡");
        in.putExtra("bank_name", "招商银行");
        in.putExtra("id_no", idNo);
        in.putExtra("name", name);
        in.putExtra("checkResult", checkResult);
        return in;
    }

    /** Expiry through the date dialog (June 2030), CVV, and the SMS code sent to the user's mobile. */
    private void fillCard(BindCreditCardAct screen) {
        // Clicking the expiry field opens a DatePickerDialog. Its months count from zero, so 5 is
        // June, and the field must read "06/30", month then two-digit year.
        screen.findViewById(R.id.year_credit_edit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click handling so the field is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("06/30", ((EditText) screen.findViewById(R.id.year_credit_edit)).getText().toString());
        ((EditText) screen.findViewById(R.id.cvv_credit_edit)).setText("123");
        // The code goes to PHONE, the user's own mobile, which the screen shows masked as
        // 138****8000.
        String code = CardTestSupport.requestSmsCode(screen.findViewById(R.id.chaptch_btn), store, PHONE);
        ((EditText) screen.findViewById(R.id.edit_captcha)).setText(code);
    }

    @Test
    public void bindsCreditCard() {
        // The ID number is all asterisks, and with checkResult "true" the bind still succeeds.
        BindCreditCardAct screen = Robolectric.buildActivity(BindCreditCardAct.class,
                bindIntent("true", CardTestSupport.NAME, "******************")).setup().get();
        assertEquals("招商银行", ((TextView) screen.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("138****8000", ((TextView) screen.findViewById(R.id.phone_credit_edit)).getText().toString());
        screen.findViewById(R.id.cvv_atten_credit_img).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The CVV help opens a dialog with its own title; cancel must close it.
        assertEquals("CVV(C)码说明", ((TextView) help.findViewById(R.id.credit_dialog_title)).getText().toString());
        help.findViewById(R.id.credit_dialog_cancel).performClick();
        assertFalse(help.isShowing());
        fillCard(screen);
        screen.findViewById(R.id.next_credit_text).performClick();
        // A bound card leads to WithdrawalBankManager with the success toast.
        Intent next = waitForStarted(screen);
        assertEquals(WithdrawalBankManager.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("绑定成功"));
        Store.Card card = store.cardByNumber(PHONE, CREDIT);
        // Type "2" marks a credit card; expiry and CVV are stored as typed, and the card is not
        // made the default.
        assertEquals("2", card.cardType);
        assertEquals("06/30", card.expiryDate);
        assertEquals("123", card.cvv);
        assertFalse(card.defaultCard);
    }

    @Test
    public void quickPayAgreementShowsTheServersPage() {
        BindCreditCardAct screen = Robolectric.buildActivity(BindCreditCardAct.class,
                bindIntent("true", CardTestSupport.NAME, "******************")).setup().get();
        screen.findViewById(R.id.quick_credit_text).performClick();
        // The agreement link only starts an intent; the test builds QuickPayProtocolAct from it by
        // hand.
        Intent intent = waitForStarted(screen);
        QuickPayProtocolAct protocol = Robolectric.buildActivity(QuickPayProtocolAct.class, intent).setup().get();
        TextView text = (TextView) protocol.findViewById(R.id.protocol_text);
        // The text is filled once the server's page arrives, so wait for any text before checking
        // its start.
        waitFor(() -> text.length() > 0);

        assertTrue(text.getText().toString(), text.getText().toString().startsWith("快捷支付服务协议\n一、开通快捷支付后"));
    }

    @Test
    public void unverifiedHolderIsCheckedBeforeBinding() {
        // With no name or ID number on record, the user is unverified and the form's data is
        // checked first.
        user.name = null;
        user.idNumber = null;
        BindCreditCardAct screen = Robolectric.buildActivity(BindCreditCardAct.class,
                bindIntent("false", "李四", "110105194912310021")).setup().get();
        fillCard(screen);
        screen.findViewById(R.id.next_credit_text).performClick();
        waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.cardByNumber(PHONE, CREDIT));

        // A second screen with ID_NO binds the card, and the name typed on the screen becomes the
        // user's name.
        screen = Robolectric.buildActivity(BindCreditCardAct.class,
                bindIntent("false", "李四", CardTestSupport.ID_NO)).setup().get();
        fillCard(screen);
        screen.findViewById(R.id.next_credit_text).performClick();
        waitForStarted(screen);
        assertEquals("李四", user.name);
        assertEquals("2", store.cardByNumber(PHONE, CREDIT).cardType);
    }

    @Test
    public void activatesQuickPayBySms() {
        // The card's mobile differs from the user's phone: the header masks it, and the quick-pay
        // code is sent to it.
        Store.Card card = store.addCard(PHONE, CREDIT, "308", "2");
        card.expiryDate = "06/30";
        card.cvv = "123";
        card.mobile = "13900139000";
        Intent in = new Intent();
        in.putExtra("mCardNum", CREDIT);
        in.putExtra("mExpiry", "06/30");
        in.putExtra("mCvv", "123");
        in.putExtra("mPhoneNum", "13900139000");
        QuickPayMsgAct screen = Robolectric.buildActivity(QuickPayMsgAct.class, in).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.head_quick_text)).getText().toString()
                .contains("139****9000"));
        // the get-code button counts down first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The button is clicked only after 61 s of looper time, when its countdown is over.
        screen.findViewById(R.id.get_quick_msg_btn).performClick();
        waitFor(() -> "短信验证码已发送至您的手机".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.quick_msg_edit)).setText("000000");
        // A wrong code gives the failure toast and leaves quickPay off.
        screen.findViewById(R.id.next_quick_msg_text).performClick();
        waitFor(() -> "失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.quickPay);

        ((EditText) screen.findViewById(R.id.quick_msg_edit)).setText(store.lastSmsCode("13900139000"));
        // With the code the store sent, quick pay turns on and PersonalAct starts with the success
        // toast.
        screen.findViewById(R.id.next_quick_msg_text).performClick();
        Intent next = waitForStarted(screen);
        assertEquals(PersonalAct.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("银行卡绑定成功！"));
        assertTrue(card.quickPay);
    }
}
