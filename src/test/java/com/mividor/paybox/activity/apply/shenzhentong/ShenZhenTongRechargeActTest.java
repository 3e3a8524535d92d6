/*
 * Runs a full 50 yuan balance recharge against a card that already holds 1234 fen, from sign-in to
 * the success or failure screen. It then checks the card, the server's order and the user's
 * account. rechargeFifty drives everything up to the pay password, and each test follows the
 * screen that the recharge act starts.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.Store;
import stub.server.Szt;

/** Recharging the card in the bracelet from the account balance. */
@RunWith(RobolectricTestRunner.class)
public class ShenZhenTongRechargeActTest {

    private CardTestSupport t;

    @Before
    public void setUp() {
        t = new CardTestSupport();
        t.activatedBefore(1234);
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    private Szt.Order onlyOrder() {
        // Each recharge is expected to create exactly one order; the helper fails otherwise and
        // returns that order.
        assertEquals(1, t.store.szt.orders.size());
        return t.store.szt.orders.values().iterator().next();
    }

    @Test
    public void balanceRechargeLoadsTheCard() {
        ShenZhenTongRechargeAct act = t.rechargeFifty();
        Intent next = waitForStarted(act);
        assertEquals(ShenZhenTongRechargeSucAct.class.getName(), next.getComponent().getClassName());
        ShenZhenTongRechargeSucAct suc = t.open(ShenZhenTongRechargeSucAct.class, next);
        assertEquals("50.00元", ((TextView) suc.findViewById(R.id.tv_recharge_suc_amt)).getText().toString());
        suc.findViewById(R.id.btn_recharge_suc).performClick();
        assertEquals(ShenZhenTongAct.class.getName(), waitForStarted(suc).getComponent().getClassName());
        assertTrue(suc.isFinishing());

        // 1234 + 5000 = 6234 fen on the card, while the account drops from 200.00 to 150.00.
        assertEquals(1234 + 5000, t.card.balance());
        // the card's newest record: a load of 50.00 from the server's terminal
        String record = t.card.records().get(0);
        // Characters 10 to 31 of the record hold the amount 0x1388 = 5000 fen, then 02, then the
        // server's terminal number.
        assertEquals("00001388" + "02" + "440300000001", record.substring(10, 32));
        Szt.Order order = onlyOrder();
        assertEquals(Szt.FINISHED, order.state);
        assertEquals(6234, t.store.szt.card(CardTestSupport.CARD_NO).balance);
        assertEquals(0, new BigDecimal("150.00").compareTo(t.user.balance));
        assertEquals(Store.Trade.SUCCESS, order.trade.status);
    }

    @Test
    public void loadAboveTheCardLimitFails() {
        // A cap of 5000 fen is below 1234 + 5000, so the load is refused after the payment has
        // gone through.
        t.store.szt.cardMaxBalance = 5000;
        ShenZhenTongRechargeAct act = t.rechargeFifty();
        Intent next = waitForStarted(act);
        assertEquals(ShenZhenTongRechargeFailAct.class.getName(), next.getComponent().getClassName());
        assertEquals("支付充值订单失败", ShadowToast.getTextOfLatestToast());
        // The failure screen receives the amount 50 as an extra.
        assertEquals("50", next.getStringExtra(ShenZhenTongRechargeAct.EXTRA_RECHARGE_AMOUNT));

        assertEquals(1234, t.card.balance());
        // paid, not loaded: the order waits to be continued or refunded
        assertEquals(Szt.PAID, onlyOrder().state);
        assertEquals(0, new BigDecimal("150.00").compareTo(t.user.balance));
    }
}
