/*
 * Opens the trade record screen the way a user reaches it, from the home tile through the card
 * home once its balance is shown. It checks the list built from the card's records and what is
 * uploaded to the server. The card starts activated with 5000 fen, and each test adds purchases to
 * it before signing in.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.FragmentHome;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.server.Szt;

/** The card's records, read from the bracelet, listed and uploaded (c_syncSztTradeRecord). */
@RunWith(RobolectricTestRunner.class)
public class ShenZhenTongTradeRecordTest {

    private CardTestSupport t;

    @Before
    public void setUp() {
        t = new CardTestSupport();
        t.activatedBefore(5000);
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    private ShenZhenTongTradeRecord openFromCardHome() {
        FragmentHome home = t.signIn();
        home.findViewById(R.id.szt_layout).performClick();
        ShenZhenTongAct cardHome = t.open(ShenZhenTongAct.class, waitForStarted(home));
        TextView balance = (TextView) cardHome.findViewById(R.id.balance);
        // The card home's balance must be on screen before query_trade_record is clicked; it
        // matches the card's fen value at two decimals.
        String shown = String.format("%.2f", t.card.balance() / 100.0);
        waitFor(() -> shown.equals(balance.getText().toString()));
        cardHome.findViewById(R.id.query_trade_record).performClick();
        Intent next = waitForStarted(cardHome);
        assertEquals(ShenZhenTongTradeRecord.class.getName(), next.getComponent().getClassName());
        return t.open(ShenZhenTongTradeRecord.class, next);
    }

    @Test
    public void recordsAreListedAndUploaded() {
        // Two purchases, 200 fen on the 5th and 350 fen on the 6th; the list shows the newest
        // first.
        t.card.purchase(200, "440300001234", "20240105083000");
        t.card.purchase(350, "440300005678", "20240106180510");
        ShenZhenTongTradeRecord act = openFromCardHome();
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        ListView list = (ListView) act.findViewById(R.id.bill_list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        View newest = list.getChildAt(0);
        assertEquals("消费", ((TextView) newest.findViewById(R.id.bill_type)).getText().toString());
        // 350 fen is shown as -3.5元, and the compact time 20240106180510 as a date with dashes and
        // a space.
        assertEquals("-3.5元", ((TextView) newest.findViewById(R.id.bill_money)).getText().toString());
        assertEquals("2024-01-06 18:05:10", ((TextView) newest.findViewById(R.id.bill_date)).getText().toString());

        Szt.Card card = t.store.szt.card(CardTestSupport.CARD_NO);
        assertEquals(2, card.uploadedRecords.size());
        // The uploaded list is in the other order: index 1 is the 200 fen purchase, sent as
        // tradeAmount 2 with its time formatted as in the list.
        Map<String, String> uploaded = card.uploadedRecords.get(1);
        assertEquals("440300001234", uploaded.get("terminalNo"));
        assertEquals("2", uploaded.get("tradeAmount"));
        assertEquals("2024-01-05 08:30:00", uploaded.get("tradeTime"));
        assertEquals("09", uploaded.get("tradeType"));
    }

    @Test
    public void recordsDatedBefore2014AreLeftOut() {
        // A record dated one second before 2014 is enough to test the cutoff: it is dropped, so no
        // adapter is set, the empty-state text shows and nothing is uploaded.
        t.card.purchase(200, "440300001234", "20131231235959");
        ShenZhenTongTradeRecord act = openFromCardHome();
        TextView empty = (TextView) act.findViewById(R.id.tv_transaction_record);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(((ListView) act.findViewById(R.id.bill_list)).getAdapter() == null);
        assertTrue(t.store.szt.card(CardTestSupport.CARD_NO).uploadedRecords.isEmpty());
    }
}
