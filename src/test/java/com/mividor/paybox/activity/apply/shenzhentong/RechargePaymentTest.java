/*
 * Drives the recharge screen with no bracelet involved, opening it straight after a server sign-in
 * with the card balance passed in the intent. setUp creates one user on the server stub, and each
 * test changes that user's pay password, balance or bank cards as needed. It then clicks through
 * the screen and checks the toasts, the dialogs and the stub's order and balance records. The
 * password dialog appears only after ensure is clicked and the main looper runs, so pwdDialog does
 * both before looking up the fragment.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.widget.GridPasswordView;
import com.torrenia.ddp.R;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.Store;
import stub.server.Szt;

/**
 * The recharge screen's payment side, which needs no bracelet: the checks before the pay password,
 * the pay password check, and paying by bank card through the pay gateway and UnionPay.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargePaymentTest {

    private static final String PHONE = "13800000021";

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        SztTestSupport.clearAppSession();
        // The bracelet serial is a static field on FragmentApply, so it is cleared here to keep a
        // value from an earlier test from carrying over.
        FragmentApply.braceltSn = null;
        user = store.addUser(PHONE, "abc123");
        user.payPwd = "147258";
        // 100.00 covers the 50 chosen at first; tests that need a short balance lower it before
        // opening.
        user.balance = new BigDecimal("100.00");
    }

    /** Opens the recharge screen as the card home does, with the card balance it read. */
    private ShenZhenTongRechargeAct open() {
        AppTestSupport.signIn(PHONE, "abc123");
        // 12.30 is the card balance the card home would have read;
        // amountAboveTheAccountBalanceIsRefused checks that it is shown in szt_tv_card.
        Intent intent = new Intent().putExtra("BALANCE_AM", "12.30");
        return Robolectric.buildActivity(ShenZhenTongRechargeAct.class, intent).setup().get();
    }

    private static RechargePwdDialog pwdDialog(ShenZhenTongRechargeAct act) {
        act.findViewById(R.id.ensure).performClick();
        // Running the queued main-thread work lets the dialog fragment's transaction commit, so
        // the tag lookup finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (RechargePwdDialog) act.getSupportFragmentManager().findFragmentByTag("RechargePwdDialog");
    }

    @Test
    public void withoutPayPasswordTheUserIsAskedToSetOne() {
        // With no pay password, clicking ensure must stop at a toast asking the user to set one,
        // and no password dialog is created.
        user.payPwd = null;
        ShenZhenTongRechargeAct act = open();
        act.findViewById(R.id.ensure).performClick();
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        assertNull(act.getSupportFragmentManager().findFragmentByTag("RechargePwdDialog"));
    }

    @Test
    public void amountAboveTheAccountBalanceIsRefused() {
        // 30.00 is below the preselected 50, so the check refuses before any password is asked
        // for.
        user.balance = new BigDecimal("30.00");
        ShenZhenTongRechargeAct act = open();
        assertEquals("12.30", ((TextView) act.findViewById(R.id.szt_tv_card)).getText().toString());
        // 50 is chosen at first
        act.findViewById(R.id.ensure).performClick();
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(act.getSupportFragmentManager().findFragmentByTag("RechargePwdDialog"));
    }

    @Test
    public void wrongPayPasswordOffersToResetIt() {
        ShenZhenTongRechargeAct act = open();
        RechargePwdDialog dialog = pwdDialog(act);
        assertEquals("￥50", ((TextView) dialog.getView().findViewById(R.id.dialog_transfer_money)).getText().toString());
        ((GridPasswordView) dialog.getView().findViewById(R.id.gv_password)).setPassword("111111");
        // The typed 111111 differs from the stored 147258, so the payment is refused; the error
        // dialog offers the forgotten-password route, and neither an order nor a debit is
        // recorded.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindBankAttentionDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("支付密码错误，请重试",
                ((TextView) error.findViewById(R.id.context_bind_dialog)).getText().toString());
        assertEquals("忘记密码", ((TextView) error.findViewById(R.id.com_bind_dialog)).getText().toString());
        assertTrue(store.szt.orders.isEmpty());
        assertEquals(0, new BigDecimal("100").compareTo(user.balance));
    }

    @Test
    public void bankCardPaymentGoesThroughTheGatewayToUnionPay() {
        // One quick-pay card on the user's phone gives the pay-way list exactly one entry, whose
        // label ends with the last four digits 1234.
        Store.Card card = store.addCard(PHONE, "6222020200001234", "102", "1");
        card.quickPay = true;
        card.mobile = PHONE;
        ShenZhenTongRechargeAct act = open();
        RechargePwdDialog dialog = pwdDialog(act);
        // choose the card instead of the balance
        dialog.getView().findViewById(R.id.pay_method_layout).performClick();
        // The pay-way dialog is added asynchronously, so the test waits for it and then idles so
        // that its list view is built.
        waitFor(() -> act.getSupportFragmentManager().findFragmentByTag("RechargePayWayDialog") != null);
        shadowOf(Looper.getMainLooper()).idle();
        RechargePayWayDialog payWay = (RechargePayWayDialog) act.getSupportFragmentManager()
                .findFragmentByTag("RechargePayWayDialog");
        ListView banks = (ListView) payWay.getView().findViewById(R.id.bank_lv);
        assertEquals(1, banks.getAdapter().getCount());
        banks.performItemClick(banks.getAdapter().getView(0, null, banks), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("中国工商银行  借记卡(1234)",
                ((TextView) dialog.getView().findViewById(R.id.final_pay_account)).getText().toString());

        ((GridPasswordView) dialog.getView().findViewById(R.id.gv_password)).setPassword("147258");
        // With the right password, the card route starts UnionPay with the gateway's trade number
        // tn instead of debiting the balance; the quick-pay order holds the card number and the
        // amount 50.
        Intent pay = waitForStarted(act);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, store.szt.quickPayOrders.size());
        Szt.QuickPayOrder order = store.szt.quickPayOrders.values().iterator().next();
        assertEquals(order.tn, pay.getStringExtra("tn"));
        assertEquals("6222020200001234", order.cardNo);
        assertEquals(0, new BigDecimal("50").compareTo(order.amount));

        // the UnionPay plug-in answers (cancelled: nothing is paid)
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Hands the plug-in's result back to the recharge screen as if it had returned; that
        // result is a cancel, so the order stays unpaid and the balance stays at 100.
        shadowOf(act).receiveResult(pay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        assertFalse(order.paid);
        assertEquals(0, new BigDecimal("100").compareTo(user.balance));
    }
}
