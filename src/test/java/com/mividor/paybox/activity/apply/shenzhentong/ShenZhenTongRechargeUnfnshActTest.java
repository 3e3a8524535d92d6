/*
 * Simulates interrupted loads by putting Link between the bracelet and the card; Link drops either
 * the credit command or the card's answer to it, once. interruptedRecharge runs a 50 yuan recharge
 * until the server order is LOADING and the drop has happened, then leaves the screen.
 * continueOrder opens the unfinished-order screen for that order and presses continue. The tests
 * then check how the order ends: finished from the card's records, left for another try when the
 * result query fails, refunded, or loaded again.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;
import com.mividor.paybox.api.AppConfig;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.device.ApduResponder;
import stub.server.Store;
import stub.server.Szt;

/**
 * Continuing a recharge that did not finish: the card's records tell whether an interrupted load
 * reached it (c_szt_queryRechargeResult); a paid order that never reached the card is loaded again;
 * a load that is known to be lost is refunded (c_szt_refund).
 */
@RunWith(RobolectricTestRunner.class)
public class ShenZhenTongRechargeUnfnshActTest {

    private CardTestSupport t;

    /** Between bracelet and card: can lose the CREDIT FOR LOAD on its way in, or its answer on the way out. */
    private final class Link implements ApduResponder {
        boolean loseCommand;
        boolean loseAnswer;
        private boolean creditBodyNext;

        @Override
        public byte[] respond(byte[] command) {
            // A 5-byte command whose first byte is 0x80 and second is 0x52 is taken as the credit
            // header, and the command after it is treated as its body.
            boolean creditHeader = command.length == 5 && (command[0] & 0xFF) == 0x80 && command[1] == 0x52;
            // Dropping the header returns null before the card sees it, so the card is never
            // credited; the flag clears so that only one command is lost.
            if (creditHeader && loseCommand) {
                loseCommand = false;
                return null;
            }
            boolean creditBody = creditBodyNext;
            // creditBodyNext is set only from a header that got through, since a dropped header
            // has already returned above.
            creditBodyNext = creditHeader;
            // The body still reaches the card, so its balance rises even when the answer is then
            // dropped.
            byte[] answer = t.card.respond(command);
            if (creditBody && loseAnswer) {
                loseAnswer = false;
                return null;
            }
            return answer;
        }
    }

    private Link link;

    @Before
    public void setUp() {
        t = new CardTestSupport();
        t.activatedBefore(1234);
        link = new Link();
        t.bracelet.setApduResponder(link);
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    private Szt.Order onlyOrder() {
        assertEquals(1, t.store.szt.orders.size());
        return t.store.szt.orders.values().iterator().next();
    }

    /** A recharge whose credit was issued but whose end the app never saw; the user leaves the screen. */
    private Szt.Order interruptedRecharge() {
        ShenZhenTongRechargeAct act = t.rechargeFifty();
        // Waiting for both flags to clear ensures that the drop has already happened before the
        // screen is finished.
        waitFor(() -> t.store.szt.orders.size() == 1 && Szt.LOADING.equals(onlyOrder().state)
                && !link.loseCommand && !link.loseAnswer);
        act.finish();
        return onlyOrder();
    }

    /** The unfinished order screen as the home's unfinished-recharge bar opens it; "continue" pressed. */
    private ShenZhenTongRechargeUnfnshAct continueOrder(Szt.Order order) {
        // Only the order number is passed in the intent.
        Intent intent = new Intent(t.app, ShenZhenTongRechargeUnfnshAct.class).putExtra("order_no", order.orderNo);
        ShenZhenTongRechargeUnfnshAct act = t.open(ShenZhenTongRechargeUnfnshAct.class, intent);
        act.findViewById(R.id.szt_btn_continue).performClick();
        return act;
    }

    @Test
    public void loadThatReachedTheCardIsConfirmedFromItsRecords() {
        link.loseAnswer = true;
        Szt.Order order = interruptedRecharge();
        // The card did take the 50 (1234 + 5000 = 6234), but the app never saw its answer.
        assertEquals(6234, t.card.balance());

        ShenZhenTongRechargeUnfnshAct act = continueOrder(order);
        Intent next = waitForStarted(act);
        assertEquals(ShenZhenTongRechargeSucAct.class.getName(), next.getComponent().getClassName());
        // The success screen is opened with type "2", and the order, the card and the server all
        // agree on 6234 fen.
        assertEquals("2", next.getStringExtra("type"));
        assertEquals(Szt.FINISHED, order.state);
        assertEquals(6234, t.card.balance());
        assertEquals(6234, t.store.szt.card(CardTestSupport.CARD_NO).balance);
        assertEquals(Store.Trade.SUCCESS, order.trade.status);
    }

    @Test
    public void aResultQueryThatFailsLeavesContinueForAnotherTryAndLeavingReleasesTheBracelet() {
        link.loseAnswer = true;
        Szt.Order order = interruptedRecharge();
        String url = AppConfig.sztQueryRechargeResultUrl;
        // Port 9 on the loopback address makes the result query fail; the original URL is restored
        // in finally so that later tests reach the server.
        AppConfig.sztQueryRechargeResultUrl = "https://127.0.0.1:9/client/bracelet/sztQueryRechargeResult.html";
        try {
            ShenZhenTongRechargeUnfnshAct act = continueOrder(order);
            waitFor(() -> act.getString(R.string.szt_continue_failure_and_retry).equals(ShadowToast.getTextOfLatestToast()));
            // The continue button's tag reads enabled again, and the order remains LOADING.
            assertEquals("enabled", act.findViewById(R.id.szt_btn_continue).getTag());
            assertEquals(Szt.LOADING, order.state);
        } finally {
            AppConfig.sztQueryRechargeResultUrl = url;
        }

        t.tearDown();
        Intent data = new Intent("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
        // After tearDown, no receiver of this screen's class or of its nested classes may still
        // listen for the bracelet's data action.
        for (BroadcastReceiver r : shadowOf(t.app).getReceiversForIntent(data)) {
            assertFalse(r.getClass().getName().startsWith(ShenZhenTongRechargeUnfnshAct.class.getName()));
        }
    }

    @Test
    public void loadLostOnTheWayIsRefunded() {
        link.loseCommand = true;
        Szt.Order order = interruptedRecharge();
        // The account is debited to 150.00 although the card never got the credit.
        assertEquals(0, new BigDecimal("150.00").compareTo(t.user.balance));

        ShenZhenTongRechargeUnfnshAct act = continueOrder(order);
        waitFor(() -> "充值订单失败,已经退款".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.isFinishing());
        assertEquals(Szt.REFUNDED, order.state);
        // The refund brings the account back to 200.00, and the card stays at 1234.
        assertEquals(0, new BigDecimal("200.00").compareTo(t.user.balance));
        assertEquals(1234, t.card.balance());
        assertEquals(Store.Trade.FAILED, order.trade.status);
    }

    @Test
    public void paidOrderThatNeverReachedTheCardIsLoadedOnRetry() {
        // A 5000 fen cap makes the first load fail after payment, leaving the order PAID; raising
        // the cap lets the retry load it with no second debit.
        t.store.szt.cardMaxBalance = 5000;
        ShenZhenTongRechargeAct recharge = t.rechargeFifty();
        waitForStarted(recharge);
        Szt.Order order = onlyOrder();
        assertEquals(Szt.PAID, order.state);
        assertEquals(1234, t.card.balance());

        t.store.szt.cardMaxBalance = 100000;
        ShenZhenTongRechargeUnfnshAct act = continueOrder(order);
        Intent next = waitForStarted(act);
        assertEquals(ShenZhenTongRechargeSucAct.class.getName(), next.getComponent().getClassName());
        assertEquals(Szt.FINISHED, order.state);
        assertEquals(6234, t.card.balance());
        assertEquals(0, new BigDecimal("150.00").compareTo(t.user.balance));
    }
}
