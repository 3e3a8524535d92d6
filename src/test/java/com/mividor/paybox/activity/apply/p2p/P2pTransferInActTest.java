/*
 * Drives P2pTransferInAct under Robolectric against the stub Store, paying either from the account
 * balance or from a quick-pay credit card confirmed by SMS code. Each test confirms by typing the
 * pay password into the latest dialog, waits for the result screen to start, and then checks the
 * user's balance and the savings movement the store recorded. transferInByCard registers the card,
 * opens the screen, chooses the card and submits its SMS code; its callers then finish with a
 * password, or switch back to the balance.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.util2.AppUtils;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Savings;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class P2pTransferInActTest {

    /**
     * Stub server state, fetched fresh for each test.
     */
    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void transferInFromBalanceShowsResult() {
        // A balance of 1000 leaves room for the 500 transfer.
        Store.User u = signedInUser(store, "1000.00");
        loadPubData();
        // These are the extras the main screen sends, as P2pMainActTest asserts.
        Intent intent = new Intent().putExtra("financId", "HQB0001").putExtra("startPutFund", "100.00");
        P2pTransferInAct act = Robolectric.buildActivity(P2pTransferInAct.class, intent).setup().get();
        final TextView balance = (TextView) act.findViewById(R.id.tv_account_balance_money);
        // The balance label fills in asynchronously, so the test waits for its exact text.
        waitFor(() -> "1000.00元".equals(balance.getText().toString()));

        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("500");
        final TextView profit = (TextView) act.findViewById(R.id.profit_money);
        waitFor(() -> profit.length() > 0);
        // The estimated profit for 500 is shown as "0.43元" once the amount is typed.
        assertEquals("0.43元", profit.getText().toString());
        act.findViewById(R.id.btn_confirm_transferin).performClick();
        // Confirming opens the password dialog, which is the latest dialog shown.
        Dialog pwd = ShadowDialog.getLatestDialog();
        // Filling the whole grid submits the password.
        typePassword(pwd, PAY_PWD);

        Intent next = waitForStarted(act);
        assertEquals("转入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(P2pTransferResultAct.class.getName(), next.getComponent().getClassName());
        // The balance falls from 1000 to 500.00.
        assertEquals("500.00", u.balance.toPlainString());
        List<Savings.Movement> moves = store.savings.account(PHONE).movements;
        // The store records one inflow movement of 500.00 and a SAVINGS_IN trade.
        assertEquals(1, moves.size());
        assertTrue(moves.get(0).in);
        assertEquals("500.00", moves.get(0).amount.toPlainString());
        assertEquals(Store.Trade.SAVINGS_IN, store.trades(PHONE).get(0).type);

        P2pTransferResultAct result = Robolectric.buildActivity(P2pTransferResultAct.class, next).setup().get();
        assertEquals("成功转入500元",
                ((TextView) result.findViewById(R.id.transfer_result__balance_money)).getText().toString());
        // The expected value-start date begins the day after today and skips Saturday and Sunday.
        // For example, on a Friday the next day is Saturday, so the loop moves on through Sunday
        // to Monday.
        String start = AppUtils.getNextDay(AppUtils.getCurrentDate());
        while (AppUtils.getWeekdayName(start).equals("星期六") || AppUtils.getWeekdayName(start).equals("星期天")) {
            start = AppUtils.getNextDay(start);
        }
        // The expected text is that date without its first five characters, followed by its
        // weekday name.
        assertEquals(start.substring(5) + AppUtils.getWeekdayName(start),
                ((TextView) result.findViewById(R.id.transfer_compute_profit_date)).getText().toString());
    }

    /**
     * Opens the transfer-in screen for 500, chooses the user's quick-pay credit card and confirms
     * its SMS code; balanceShown is the balance the screen shows first.
     */
    private P2pTransferInAct transferInByCard(String balanceShown) {
        loadPubData();
        // The card's mobile, expiry date, CVV and quick-pay flag are set before the screen opens,
        // so that its load sees them. That mobile is where the SMS code is sent.
        Store.Card card = store.addCard(PHONE, "6253301234567890", "102", "2");
        card.mobile = "13700001111";
        card.expiryDate = "12/30";
        card.cvv = "123";
        card.quickPay = true;
        Intent intent = new Intent().putExtra("financId", "HQB0001").putExtra("startPutFund", "100.00");
        P2pTransferInAct act = Robolectric.buildActivity(P2pTransferInAct.class, intent).setup().get();
        final TextView balance = (TextView) act.findViewById(R.id.show_account_money);
        // The caller passes the balance the screen should show first, since the label loads
        // asynchronously.
        waitFor(() -> balance.getText().toString().contains(balanceShown));
        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("500");

        act.findViewById(R.id.pay_method_layout).performClick();
        // The pay-method dialog holds the card list; find searches its decor view for the first
        // ListView.
        final ListView cards = SavingsTestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The test waits until the loaded list holds exactly the one card.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // After choosing it, the pay-method label names the credit card by its last four digits.
        assertTrue(balance.getText().toString(), balance.getText().toString().contains("信用卡(7890)"));
        Dialog cardDialog = ShadowDialog.getLatestDialog();
        cardDialog.findViewById(R.id.chaptch_btn).performClick();
        // The code is typed only once the sent-SMS toast appears, because before then the store
        // may not hold it.
        waitFor(() -> "短信验证码已发送至您的手机".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) cardDialog.findViewById(R.id.edit_captcha)).setText(store.lastSmsCode("13700001111"));
        // After OK, the latest dialog is the password dialog that the callers type into or
        // dismiss.
        cardDialog.findViewById(R.id.btn_ok).performClick();
        return act;
    }

    @Test
    public void transferInByCreditCardWithSmsCode() {
        Store.User u = signedInUser(store, "0.00");
        P2pTransferInAct act = transferInByCard("0.00元");
        // The password confirms the card payment.
        typePassword(ShadowDialog.getLatestDialog(), PAY_PWD);

        Intent next = waitForStarted(act);
        assertEquals(P2pTransferResultAct.class.getName(), next.getComponent().getClassName());
        // The balance stays at 0.00 while the movement carries the card number, so the card paid.
        assertEquals("0.00", u.balance.toPlainString());
        Savings.Movement in = store.savings.account(PHONE).movements.get(0);
        assertEquals("500.00", in.amount.toPlainString());
        assertEquals("6253301234567890", in.cardNo);
    }

    @Test
    public void choosingTheBalanceAfterACardPaysFromTheBalance() {
        Store.User u = signedInUser(store, "1000.00");
        P2pTransferInAct act = transferInByCard("1000.00元");
        // The password dialog is dismissed, leaving the card chosen but unpaid.
        ShadowDialog.getLatestDialog().dismiss();

        act.findViewById(R.id.pay_method_layout).performClick();
        // Choosing the account entry in the pay-method dialog switches payment back to the
        // balance.
        ShadowDialog.getLatestDialog().findViewById(R.id.niufu_account).performClick();
        act.findViewById(R.id.btn_confirm_transferin).performClick();
        typePassword(ShadowDialog.getLatestDialog(), PAY_PWD);

        waitForStarted(act);
        assertEquals("500.00", u.balance.toPlainString());
        // An empty card number on the movement, together with the 500 taken from the balance,
        // shows the balance paid instead of the card.
        assertEquals("", store.savings.account(PHONE).movements.get(0).cardNo);
    }
}
