/*
 * Opens P2pTransferOutAct from P2pMainAct for a user whose savings hold one 1000 inflow. It checks
 * that the maximum in the amount hint equals the store's snapshot total, confirms 300 with the pay
 * password, and checks the result screen. It also checks that the store recorded an unsettled
 * outflow, a processing trade, and no change to the user's balance.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

@RunWith(RobolectricTestRunner.class)
public class P2pTransferOutActTest {

    /**
     * Stub server state, fetched fresh for each test.
     */
    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void transferOutFromMainScreenAsksPasswordAndShowsResult() {
        Store.User u = signedInUser(store, "0.00");
        store.savings.account(PHONE).movements.add(new Savings.Movement(
                LocalDateTime.now().minusDays(20), new BigDecimal("1000"), true, ""));
        // The snapshot total at this moment, principal plus accrued income, is the maximum the
        // hint must offer.
        BigDecimal total = store.savings.snapshot(store.savings.account(PHONE), LocalDateTime.now()).total();

        P2pMainAct main = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        final TextView freeze = (TextView) main.findViewById(R.id.freeze_money);
        // The test waits for the main screen's figures to load before clicking transfer-out.
        waitFor(() -> freeze.length() > 0);
        main.findViewById(R.id.tv_transferout).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(P2pTransferOutAct.class.getName(), intent.getComponent().getClassName());

        P2pTransferOutAct act = Robolectric.buildActivity(P2pTransferOutAct.class, intent).setup().get();
        // No money is frozen, so the frozen amount reads 0.00元.
        assertEquals("0.00元", ((TextView) act.findViewById(R.id.show_frezze_money)).getText().toString());
        final EditText amount = (EditText) act.findViewById(R.id.transferout_balance_edit);
        // The hint is set only after the screen's own load, so the test waits for it.
        waitFor(() -> amount.getHint() != null);
        assertEquals("本次最多可转出" + total.toPlainString() + "元", amount.getHint().toString());
        amount.setText("300");
        act.findViewById(R.id.btn_confirm_transferout).performClick();
        typePassword(ShadowDialog.getLatestDialog(), PAY_PWD);

        Intent next = waitForStarted(act);
        assertEquals("转出成功", ShadowToast.getTextOfLatestToast());
        assertEquals(P2pTransferResultAct.class.getName(), next.getComponent().getClassName());
        // Index 1 is the new movement; index 0 is the seeded inflow.
        Savings.Movement out = store.savings.account(PHONE).movements.get(1);
        assertFalse(out.in);
        assertEquals("300.00", out.amount.toPlainString());
        // The outflow is recorded but not settled yet.
        assertFalse(out.settled);
        // The balance stays at 0.00 and the trade is PROCESSING, so transfer-out does not credit
        // the balance at once.
        assertEquals("0.00", u.balance.toPlainString());
        assertEquals(Store.Trade.PROCESSING, store.trades(PHONE).get(0).status);

        P2pTransferResultAct result = Robolectric.buildActivity(P2pTransferResultAct.class, next).setup().get();
        assertEquals("成功转出300元",
                ((TextView) result.findViewById(R.id.transfer_result__balance_money)).getText().toString());
    }
}
