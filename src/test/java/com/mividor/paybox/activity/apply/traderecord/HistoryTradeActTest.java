/*
 * Tests the trade history list. It shows only the store's trades of the type named in the intent's
 * "text" extra, newest first, opens the detail screen with the tapped trade's fields, and loads
 * further pages when scrolled to its end. setUp seeds a user and signs in through AppTestSupport.
 * open keeps the ActivityController so tearDown can take the activity through pause, stop and
 * destroy, while rows and scrollToEnd read and drive the trade_his_list ListView.
 */
package com.mividor.paybox.activity.apply.traderecord;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import stub.server.Store;

/** The trade history (HistoryTradeAct, opened by BaseActivity's history button) and its detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTradeActTest {

    private static final String PHONE = "13800001030";
    private static final String PWD = "abc123";

    private Store store;
    /**
     * Set by open; it stays null in a test that never opens the history, which tearDown checks
     * for.
     */
    private ActivityController<HistoryTradeAct> controller;

    @Before
    public void setUp() {
        store = server().store();
        // Drops the session an earlier test left behind before signing in again.
        PersonalTestSupport.clearAppSession();
        store.addUser(PHONE, PWD);
        AppTestSupport.signIn(PHONE, PWD);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the history with the intent BaseActivity.HisListener sends for a screen titled title. */
    private HistoryTradeAct open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryTradeAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("text", title);
        intent.putExtras(bundle);
        controller = Robolectric.buildActivity(HistoryTradeAct.class, intent).setup();
        return controller.get();
    }

    private static int rows(HistoryTradeAct activity) {
        ListView list = (ListView) activity.findViewById(R.id.trade_his_list);
        // Returns -1 while no adapter is set, so waitFor(rows >= 0) waits for the first load.
        // Footer views are subtracted so only trade rows count.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end and lets it stop there. */
    private static void scrollToEnd(HistoryTradeAct activity) {
        ListView list = (ListView) activity.findViewById(R.id.trade_his_list);
        // Selecting the last item and idling the main looper lays the list out at its end. The
        // idle scroll state is then handed straight to the activity's listener, and
        // scrollingLoadsTheNextPage relies on that call to fetch the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsTheTradesOfItsTypeAndOpensTheDetail() {
        long now = System.currentTimeMillis();
        store.addTrade(PHONE, Store.Trade.MOBILE_RECHARGE, new BigDecimal("50"), Store.Trade.SUCCESS, now - 60000);
        Store.Trade failed = store.addTrade(PHONE, Store.Trade.MOBILE_RECHARGE, new BigDecimal("30"),
                Store.Trade.FAILED, now);
        store.addTrade(PHONE, Store.Trade.WITHDRAW, new BigDecimal("20"), Store.Trade.SUCCESS, now);

        HistoryTradeAct activity = open("手机充值");
        waitFor(() -> rows(activity) >= 0);
        // Two of the three trades are mobile recharges; the withdrawal is left out, as the 20.00
        // check below confirms.
        assertEquals(2, rows(activity));
        assertEquals("手机充值记录", ((TextView) activity.findViewById(R.id.his_types)).getText().toString());
        String text = visibleText(activity);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        // The failed 30.00 trade is the newest (now, against now minus one minute), so it leads
        // the list. Its row reads order id, type, amount, day and status in that order.
        assertTrue(text, text.contains(failed.orderId + "\n手机充值\n30.00元\n" + day + "\n交易失败\n"));
        assertTrue(text, text.contains("50.00元\n"));
        assertFalse(text, text.contains("20.00元"));

        ListView list = (ListView) activity.findViewById(R.id.trade_his_list);
        // Row 0 is the failed trade, so the detail extras below must carry its values.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = waitForStarted(activity);
        assertEquals(HistoryDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(failed.orderId, detail.getStringExtra("order_id"));
        assertEquals("30.00", detail.getStringExtra("amount"));
        assertEquals("交易失败", detail.getStringExtra("status_name"));
        assertEquals("手机充值", detail.getStringExtra("tran_type_name"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)),
                detail.getStringExtra("pay_time"));
        assertEquals("21", detail.getStringExtra("type"));
        // Opening the detail also finishes the history screen.
        assertTrue(activity.isFinishing());
        // Building the detail activity from the captured intent must not throw; that is the whole
        // check for this screen.
        Robolectric.buildActivity(HistoryDetailAct.class, detail).setup();
    }

    @Test
    public void scrollingLoadsTheNextPageThenSaysAllIsLoaded() {
        // Adds twelve savings-in trades, where trade i is i minutes old and worth i, so the
        // amounts run 1 through 12 from newest to oldest.
        for (int i = 1; i <= 12; i++) {
            store.addTrade(PHONE, Store.Trade.SAVINGS_IN, new BigDecimal(i), Store.Trade.SUCCESS,
                    System.currentTimeMillis() - i * 60000L);
        }
        HistoryTradeAct activity = open("全部");
        // The first page holds 10 rows. The next scroll brings the remaining 2, and the one after
        // finds nothing more and shows the all-loaded toast.
        waitFor(() -> rows(activity) == 10);

        scrollToEnd(activity);
        waitFor(() -> rows(activity) == 12);

        scrollToEnd(activity);
        assertEquals("数据已经全部加载完成", ShadowToast.getTextOfLatestToast());
    }
}
