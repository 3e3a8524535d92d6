/*
 * Drives the pay dialogs in Robolectric in two ways: some through the savings transfer-in screen
 * that opens them, some built directly on a bare Activity. The screen tests first create a
 * signed-in user with SavingsTestSupport.signedInUser and then call openTransferIn. They then
 * fetch each dialog with ShadowDialog.getLatestDialog in the order the screen raises them. idle is
 * called after clicks so that posted dismissals and callbacks have run before anything is
 * asserted. The direct tests check each dialog's setters, listener hooks and click wiring with no
 * server involved.
 */
package com.mividor.paybox.view.dialog;

import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.apply.p2p.P2pTransferInAct;
import com.mividor.paybox.activity.apply.p2p.SavingsTestSupport;
import com.mividor.paybox.bean.OrderItem;
import com.mividor.paybox.widget.DoneListener;
import com.torrenia.ddp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** The pay dialogs: through the savings transfer-in screen that opens them, or as callers use them. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogsTest {

    /**
     * Loads public data, then starts the transfer-in screen for product HQB0001, passing 100.00 as
     * startPutFund in the intent extras. It returns only once the screen shows the balance, so
     * callers must have created the user with 1000.00 beforehand.
     */
    private P2pTransferInAct openTransferIn(Store.User u) {
        loadPubData();
        Intent intent = new Intent().putExtra("financId", "HQB0001").putExtra("startPutFund", "100.00");
        P2pTransferInAct act = Robolectric.buildActivity(P2pTransferInAct.class, intent).setup().get();
        final TextView balance = (TextView) act.findViewById(R.id.tv_account_balance_money);
        // The balance text is filled in after setup rather than during it, so the test waits on
        // it. The expected text is 1000.00 with the yuan suffix, matching the user the callers
        // create.
        waitFor(() -> "1000.00元".equals(balance.getText().toString()));
        return act;
    }

    /**
     * Runs every task queued on the main looper, so dismissals and listener callbacks the dialogs
     * posted have happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Entering 500 and confirming opens the password dialog. Its cancel button raises a
     * confirmation dialog instead of closing. Cancelling that confirmation keeps the password
     * dialog up; accepting it closes both. The balance staying at 1000.00 with no trades in the
     * Store shows that abandoning the password step sends no transfer.
     */
    @Test
    public void closingPasswordDialogAsksForConfirmation() {
        Store store = server().store();
        Store.User u = SavingsTestSupport.signedInUser(store, "1000.00");
        P2pTransferInAct act = openTransferIn(u);
        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("500");
        act.findViewById(R.id.btn_confirm_transferin).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd instanceof PasswordDialog);

        // Each press of the password dialog's cancel raises a new confirmation, which is why the
        // second round below fetches a fresh latest dialog.
        pwd.findViewById(R.id.cancel_dialog).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof TradeConfirmDialog);
        confirm.findViewById(R.id.tv_trade_cancel).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertTrue("cancel keeps the password dialog", pwd.isShowing());

        pwd.findViewById(R.id.cancel_dialog).performClick();
        Dialog confirm2 = ShadowDialog.getLatestDialog();
        confirm2.findViewById(R.id.tv_trade_ok).performClick();
        idle();
        assertFalse(confirm2.isShowing());
        assertFalse(pwd.isShowing());
        assertEquals("1000.00", u.balance.toPlainString());
        assertTrue(store.trades(SavingsTestSupport.PHONE).isEmpty());
    }

    /**
     * Two guards on the pay-method row. With the amount empty, the click only shows a toast. With
     * 2000 entered against a 1000.00 balance, the picker opens, but choosing the balance account
     * leaves confirm disabled.
     */
    @Test
    public void payMethodNeedsAmountAndBalanceBelowAmountBlocksConfirm() {
        Store store = server().store();
        Store.User u = SavingsTestSupport.signedInUser(store, "1000.00");
        P2pTransferInAct act = openTransferIn(u);
        act.findViewById(R.id.pay_method_layout).performClick();
        assertEquals("请输入金额！", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("2000");
        act.findViewById(R.id.pay_method_layout).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        assertTrue(methods instanceof PayMethodDialog);
        String shown = ((TextView) methods.findViewById(R.id.balance_of_account)).getText().toString();
        // The picker prints the balance with one decimal, 1000.0 rather than 1000.00, so the match
        // uses that form.
        assertTrue(shown, shown.contains("剩余￥1000.0元"));
        methods.findViewById(R.id.niufu_account).performClick();
        idle();
        assertFalse(methods.isShowing());
        // 2000 is above the 1000.00 balance, so confirm must stay disabled after the account is
        // picked.
        assertFalse("balance below the amount", act.findViewById(R.id.btn_confirm_transferin).isEnabled());
    }

    /**
     * PasswordPayDialog is shown on a bare Activity. Once the password has been typed in full, the
     * DoneListener fires, and getPassword called inside it already returns the digits. The amount
     * set beforehand reads back unchanged.
     */
    @Test
    public void passwordPayDialogReportsFinishedPassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PasswordPayDialog dialog = new PasswordPayDialog(activity);
        dialog.setAmount("￥88.00");
        dialog.setAccount("余额");
        // A one-element array lets the anonymous listener hand its value back to the test method.
        final String[] typed = new String[1];
        dialog.setPasswordInputListener(new DoneListener() {
            @Override
            public void onDone() {
                typed[0] = dialog.getPassword();
            }
        });
        dialog.show();
        SavingsTestSupport.typePassword(dialog, "123456");
        idle();
        assertEquals("123456", typed[0]);
        assertEquals("￥88.00", dialog.getAmount());
    }

    /**
     * The ok click is checked through the caller's listener: the listener does the dismiss, so the
     * dialog closing proves tv_ok invokes it.
     */
    @Test
    public void payPwdWarningOkRunsCallersAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PayPwdWarningDialog dialog = new PayPwdWarningDialog(activity);
        dialog.setOkClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Each OrderItem carries the fee kind in its item code and the rate in its item name. A row
     * displays the code, while clicking it passes the name to the callback and closes the dialog.
     */
    @Test
    public void merchantFeePickGivesItemNameAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<OrderItem> fees = new ArrayList<OrderItem>();
        OrderItem a = new OrderItem();
        a.setItemCode("标准类");
        a.setItemName("0.60");
        OrderItem b = new OrderItem();
        b.setItemCode("优惠类");
        b.setItemName("0.38");
        fees.add(a);
        fees.add(b);
        final String[] picked = new String[1];
        MerchantFeeDialog dialog = new MerchantFeeDialog(activity, fee -> picked[0] = fee, fees);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.merchant_fee_list);
        // The adapter builds row 1, the second fee, directly. Its label must therefore be the
        // second item's code, and its click must report 0.38.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals("优惠类", ((TextView) row.findViewById(R.id.fee_kind_name)).getText().toString());
        row.performClick();
        idle();
        assertEquals("0.38", picked[0]);
        assertFalse(dialog.isShowing());
    }
}
