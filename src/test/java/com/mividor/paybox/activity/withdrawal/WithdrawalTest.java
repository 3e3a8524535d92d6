/*
 * Drives the withdrawal flow under Robolectric against the test server's Store. setUp seeds one
 * signed-in user with a 500.00 balance and two cards. Two tests walk from the home screen's wallet
 * tab through the withdrawal screen, the confirmation screen and the pay-password dialog; the
 * third starts the confirmation screen from a hand-built Intent. Assertions read both the screens
 * and the Store, so the user and card fields kept by setUp are what each test checks after the
 * flow.
 */
package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.widget.GridPasswordView;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import stub.server.Store;

/** Withdrawal: wallet tab -> WithdrawalActivity -> ConfirmWithdrawalInfoActivity -> success. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {

    /**
     * Kept from setUp so a test can read the balance, orders and trades the server recorded after
     * its flow.
     */
    private Store store;
    private Store.User user;
    private Store.Card card;

    @Before
    public void setUp() {
        store = server().store();
        Store.User u = store.addUser(PHONE, CardTestSupport.LOGIN_PWD);
        u.payPwd = PAY_PWD;
        u.name = CardTestSupport.NAME;
        u.idNumber = CardTestSupport.ID_NO;
        // The withdrawal screen must show this 500.00 before openFromWallet returns, and later
        // assertions subtract from it.
        u.balance = new BigDecimal("500.00");
        user = u;
        // This first card is not kept; the tests expect only the kept card to appear in the
        // withdrawal list and on the order.
        store.addCard(PHONE, "6225751234567890", "308", "2");
        card = store.addCard(PHONE, "6222021234567890123", "102", "1");
        // Signing in comes after seeding, so the session belongs to a user the Store already
        // holds.
        CardTestSupport.signIn(PHONE, CardTestSupport.LOGIN_PWD);
    }

    /** The wallet tab's withdrawal entry, as the user reaches it; returns the withdrawal screen. */
    private WithdrawalActivity openFromWallet() {
        // the home's apply tab reads the phone's Bluetooth address (Robolectric has none) and asks
        // to switch Bluetooth on when it is off
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        FragmentHome home = Robolectric.buildActivity(FragmentHome.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.withdrawal_layout).performClick();
        // waitForStarted hands back the Intent the home screen started, and the test builds the
        // next screen from it itself.
        Intent next = waitForStarted(home);
        assertEquals(WithdrawalActivity.class.getName(), next.getComponent().getClassName());
        WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class, next).setup().get();
        final TextView money = (TextView) screen.findViewById(R.id.withdrawal_money);
        // Returns only once the server's balance has reached the screen, so callers never see an
        // empty amount.
        waitFor(() -> "500.00".equals(money.getText().toString()));
        return screen;
    }

    /**
     * Fills the newest dialog's password grid, failing fast if another dialog is on top; the tests
     * then wait for the outcome without pressing anything else.
     */
    private static void enterPayPassword(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog);
        ((GridPasswordView) dialog.findViewById(R.id.gv_password)).setPassword(pwd);
    }

    @Test
    public void withdrawsToTheDefaultDebitCard() {
        WithdrawalActivity screen = openFromWallet();
        ListView banks = (ListView) screen.findViewById(R.id.withdrawal_bank_listview);
        assertEquals("only the debit card", 1, banks.getAdapter().getCount());
        // The list's tag holds 0, the position of its only row.
        assertEquals(0, banks.getTag());
        assertEquals("500.00", ((TextView) screen.findViewById(R.id.avail_money)).getText().toString());
        ((EditText) screen.findViewById(R.id.withdrawal_money_et)).setText("100");
        screen.findViewById(R.id.confirm_withdrawal).performClick();

        Intent next = waitForStarted(screen);
        // The amount passes on exactly as typed, while both fees arrive as two-decimal strings;
        // the 3.00 total is what the order later records.
        assertEquals("100", next.getStringExtra("amount"));
        assertEquals("1.00", next.getStringExtra("immediateProcessFee"));
        assertEquals("3.00", next.getStringExtra("totalFee"));
        assertEquals(card.seqId, next.getStringExtra("seq_id"));
        ConfirmWithdrawalInfoActivity confirm = Robolectric.buildActivity(ConfirmWithdrawalInfoActivity.class, next)
                .setup().get();
        assertEquals("100元", ((TextView) confirm.findViewById(R.id.withdrawal_money)).getText().toString());
        assertEquals("3.00元", ((TextView) confirm.findViewById(R.id.withdrawal_total_fee)).getText().toString());
        // The bank label ends with the last four digits of the kept card, 0123.
        assertEquals("中国工商银行  尾号为0123", ((TextView) confirm.findViewById(R.id.bank_info)).getText().toString());

        confirm.findViewById(R.id.trade_pwd_et).performClick();
        enterPayPassword(PAY_PWD);
        Intent done = waitForStarted(confirm);
        assertEquals(WithdrawalSuccessActivity.class.getName(), done.getComponent().getClassName());
        // 500.00 minus the 100 withdrawn gives 400.00; the 3.00 fee is recorded on the order but
        // not taken from this balance.
        assertEquals(new BigDecimal("400.00"), user.balance);
        // The session's login extra carries the new balance as text.
        assertEquals("400.00", SessionAccessor.getLogin().getExtra());
        List<Store.Withdrawal> orders = store.withdrawals(PHONE);
        assertEquals(1, orders.size());
        assertEquals(new BigDecimal("3.00"), orders.get(0).fee);
        assertEquals(card.seqId, orders.get(0).seqId);
        // The withdrawal is also written to the trade journal, as its first entry.
        assertEquals(Store.Trade.WITHDRAW, store.trades(PHONE).get(0).type);

        WithdrawalSuccessActivity success = Robolectric.buildActivity(WithdrawalSuccessActivity.class, done)
                .setup().get();
        success.findViewById(R.id.back_to_withdrawal).performClick();
        // The back button on the success screen finishes it.
        assertTrue(success.isFinishing());
    }

    @Test
    public void amountMustFitBalanceAndLimits() {
        WithdrawalActivity screen = openFromWallet();
        EditText amount = (EditText) screen.findViewById(R.id.withdrawal_money_et);
        amount.setText("5");
        screen.findViewById(R.id.confirm_withdrawal).performClick();
        // 5 is refused by the minimum-amount toast, before any next screen is started.
        assertEquals("提现金额不能小于10.00元", ShadowToast.getTextOfLatestToast());

        // the server's withdrawable money has dropped since the wallet was read
        user.balance = new BigDecimal("50.00");
        // Rebuilding the screen from the same Intent makes it read the lowered balance again.
        screen = Robolectric.buildActivity(WithdrawalActivity.class, screen.getIntent()).setup().get();
        final TextView money = (TextView) screen.findViewById(R.id.withdrawal_money);
        waitFor(() -> "50.00".equals(money.getText().toString()));
        ((EditText) screen.findViewById(R.id.withdrawal_money_et)).setText("60");
        screen.findViewById(R.id.confirm_withdrawal).performClick();
        // 60 exceeds the 50.00 now available, so a toast refuses it and nothing is started.
        assertEquals("提现金额不能大于用户可提现金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void wrongPayPasswordWithdrawsNothing() {
        // Carries the same extras the withdrawal screen sent in the first test, so the
        // confirmation screen runs on its own.
        Intent in = new Intent();
        in.putExtra("amount", "100");
        in.putExtra("immediateProcessFee", "1.00");
        in.putExtra("totalFee", "3.00");
        in.putExtra("bank", "中国工商银行  尾号为0123");
        in.putExtra("bankID", "102");
        in.putExtra("bankLogo", "");
        in.putExtra("seq_id", card.seqId);
        ConfirmWithdrawalInfoActivity confirm = Robolectric.buildActivity(ConfirmWithdrawalInfoActivity.class, in)
                .setup().get();
        confirm.findViewById(R.id.trade_pwd_et).performClick();
        enterPayPassword("000000");
        // The wrong password leads to a dialog holding the error text; the test waits for that
        // view before reading it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.context_bind_dialog) != null);
        assertEquals("支付密码错误，请重试", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.context_bind_dialog)).getText().toString());
        // A refused password leaves the balance at 500.00 and creates no order.
        assertEquals(new BigDecimal("500.00"), user.balance);
        assertTrue(store.withdrawals(PHONE).isEmpty());
    }
}
