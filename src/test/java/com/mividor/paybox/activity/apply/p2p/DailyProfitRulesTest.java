/*
 * Each test seeds the stub server directly, with a user from signedInUser and Savings.Movement
 * entries in that user's account. It then opens one savings screen and checks both the screen and
 * the store afterwards. The rules checked are these: money moved in today cannot be moved out; a
 * wrong pay password leaves the balance and the movements untouched; an out movement ten days old
 * is paid into the balance when P2pMainAct loads.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.dialogText;
import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import stub.server.Savings;
import stub.server.Store;

/** Rules of the daily-profit account the transfers rest on. */
@RunWith(RobolectricTestRunner.class)
public class DailyProfitRulesTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    private static Intent outIntent() {
        // Product id HQB0001 and a frozen amount of 0.00, under the extra keys the transfer-out
        // screen reads.
        return new Intent().putExtra("financId", "HQB0001").putExtra("frezzeMoney", "0.00");
    }

    @Test
    public void moneyTransferredInTodayCannotBeTakenOut() {
        signedInUser(store, "0.00");
        // An in movement of 1000 dated now is today's money, so asking to move 500 out has to be
        // refused.
        store.savings.account(PHONE).movements.add(new Savings.Movement(
                LocalDateTime.now(), new BigDecimal("1000"), true, ""));
        P2pTransferOutAct act = Robolectric.buildActivity(P2pTransferOutAct.class, outIntent()).setup().get();
        final EditText amount = (EditText) act.findViewById(R.id.transferout_balance_edit);
        // Waits for the edit's hint, a sign that the screen has loaded its data before the amount
        // is typed.
        waitFor(() -> amount.getHint() != null);
        amount.setText("500");
        act.findViewById(R.id.btn_confirm_transferout).performClick();
        // Enters PAY_PWD into the password dialog that the confirm button opened.
        typePassword(ShadowDialog.getLatestDialog(), PAY_PWD);

        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("当日转入的资金不可转出"));
        // Still only the seeded movement: the refused transfer added none.
        assertEquals(1, store.savings.account(PHONE).movements.size());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void wrongPayPasswordIsRefusedAndMovesNothing() {
        Store.User u = signedInUser(store, "1000.00");
        // Loads the public data before the screen opens.
        loadPubData();
        Intent intent = new Intent().putExtra("financId", "HQB0001").putExtra("startPutFund", "100.00");
        P2pTransferInAct act = Robolectric.buildActivity(P2pTransferInAct.class, intent).setup().get();
        final TextView balance = (TextView) act.findViewById(R.id.tv_account_balance_money);
        // Waits until the screen shows the store balance of 1000.00 with its currency suffix.
        waitFor(() -> "1000.00元".equals(balance.getText().toString()));
        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("500");
        act.findViewById(R.id.btn_confirm_transferin).performClick();
        final Dialog pwd = ShadowDialog.getLatestDialog();
        // Differs from PAY_PWD, which the first test uses as the right password.
        typePassword(pwd, "000000");

        // A new dialog replacing the password one marks the server's answer; its text carries the
        // error.
        waitFor(() -> ShadowDialog.getLatestDialog() != pwd);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("支付密码错误，请重试"));
        // The balance is still 1000.00, and no movement was recorded.
        assertEquals("1000.00", u.balance.toPlainString());
        assertTrue(store.savings.account(PHONE).movements.isEmpty());
    }

    @Test
    public void transferOutIsPaidToTheBalanceOnTheNextWorkingDay() {
        Store.User u = signedInUser(store, "0.00");
        // In 1000 twenty days ago and out 300 ten days ago, the out tied to a processing
        // SAVINGS_OUT trade. Ten days back is past any next working day, so loading P2pMainAct
        // settles it: balance 0.00 plus 300 gives 300.00, and the frozen amount shows 0.00.
        Savings.Movement in = new Savings.Movement(LocalDateTime.now().minusDays(20), new BigDecimal("1000"), true, "");
        Savings.Movement out = new Savings.Movement(LocalDateTime.now().minusDays(10), new BigDecimal("300"), false, "");
        out.trade = store.addTrade(PHONE, Store.Trade.SAVINGS_OUT, out.amount, Store.Trade.PROCESSING);
        store.savings.account(PHONE).movements.add(in);
        store.savings.account(PHONE).movements.add(out);

        P2pMainAct main = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        final TextView freeze = (TextView) main.findViewById(R.id.freeze_money);
        // freeze_money stays empty until the account answer arrives.
        waitFor(() -> freeze.length() > 0);
        assertEquals("0.00", freeze.getText().toString());
        assertEquals("300.00", u.balance.toPlainString());
        assertTrue(out.settled);
        assertEquals(Store.Trade.SUCCESS, out.trade.status);
    }
}
