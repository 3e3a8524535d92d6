/*
 * Robolectric tests of TransationRecordActivity's income and expense lists, run against the stub
 * server's Store. Each test registers and signs in one user and seeds trades in the Store. It then
 * opens the activity through open(), which keeps the controller so tearDown can pause, stop and
 * destroy it. waitForRows polls until the chosen list has loaded rows. Tests switch to the expense
 * tab with the expand radio button or the title popup; one test resets the Store so the server
 * turns the session away.
 */
package com.mividor.paybox.activity.personal.transationrecord;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TransationRecordActivityTest {

    private static final String PHONE = "13800001010";
    private static final String PWD = "abc123";

    private Store store;
    /**
     * Set by open() and kept so tearDown can take the activity down; it stays null in a test that
     * never opened one.
     */
    private ActivityController<TransationRecordActivity> controller;

    @Before
    public void setUp() {
        store = server().store();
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

    /**
     * Builds the activity from an explicit intent, runs it to resumed, and stores the controller
     * for tearDown.
     */
    private TransationRecordActivity open() {
        controller = Robolectric.buildActivity(TransationRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransationRecordActivity.class)).setup();
        return controller.get();
    }

    /**
     * Polls until the list exists, has an adapter and holds more items than its footers, so that
     * at least one trade row has loaded; one row plus one footer gives a count of 2, which is
     * greater than 1.
     */
    private static void waitForRows(final TransationRecordActivity activity, final int listId) {
        waitFor(() -> {
            ListView list = (ListView) activity.findViewById(listId);
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getFooterViewsCount();
        });
    }

    @Test
    public void incomeListShowsTheUsersRecharges() {
        store.addTrade(PHONE, Store.Trade.RECHARGE_WECHAT, new BigDecimal("100"), Store.Trade.SUCCESS);
        store.addTrade(PHONE, Store.Trade.RECHARGE_ALIPAY, new BigDecimal("20.5"), Store.Trade.PROCESSING);
        store.addTrade(PHONE, Store.Trade.WITHDRAW, new BigDecimal("33"), Store.Trade.SUCCESS);
        // A second user's recharge and this user's withdrawal must both stay out of the income
        // list.
        store.addUser("13800001011", PWD);
        store.addTrade("13800001011", Store.Trade.RECHARGE_WECHAT, new BigDecimal("7.77"), Store.Trade.SUCCESS);

        TransationRecordActivity activity = open();
        waitForRows(activity, R.id.trade_all_pay_list);

        String text = visibleText(activity);
        // Each row's text runs amount and then status, with two decimals and 元: 100 shows as
        // 100.00元, then 成功.
        assertTrue(text, text.contains("100.00元\n成功\n"));
        assertTrue(text, text.contains("微信充值"));
        assertTrue(text, text.contains("20.50元\n处理中\n"));
        assertTrue(text, text.contains("支付宝充值"));
        // The total is 100.00元, not 120.50元: the processing 20.50 recharge is not counted in it.
        assertEquals("100.00元", ((TextView) activity.findViewById(R.id.today_trade_money)).getText().toString());
        assertFalse(text, text.contains("7.77"));
        assertFalse(text, text.contains("33.00"));
    }

    @Test
    public void expenseTabListsWithdrawalsAndTopUps() {
        store.addTrade(PHONE, Store.Trade.WITHDRAW, new BigDecimal("50"), Store.Trade.PROCESSING);
        store.addTrade(PHONE, Store.Trade.WITHDRAW, new BigDecimal("60"), Store.Trade.FAILED);
        store.addTrade(PHONE, Store.Trade.SZT_RECHARGE, new BigDecimal("30"), Store.Trade.SUCCESS);
        store.addTrade(PHONE, Store.Trade.RECHARGE_WECHAT, new BigDecimal("99"), Store.Trade.SUCCESS);

        TransationRecordActivity activity = open();
        // Picking the expense tab brings up trade_no_pay_list, which the wait below watches.
        activity.findViewById(R.id.rbtn_expand).performClick();
        waitForRows(activity, R.id.trade_no_pay_list);

        String text = visibleText(activity);
        // Expense rows show the type and then their own status wording: 充值成功 for a top-up, 提现失败
        // and 银行处理中 for withdrawals.
        assertTrue(text, text.contains("深圳通充值\n充值成功\n"));
        assertTrue(text, text.contains("30.00元"));
        assertTrue(text, text.contains("提现\n提现失败\n"));
        assertTrue(text, text.contains("提现\n银行处理中\n"));
        assertTrue(text, text.contains("50.00元"));
        assertFalse(text, text.contains("99.00"));

        // scrolled to the end, the "more" footer shows; tapping it is no row
        ListView list = (ListView) activity.findViewById(R.id.trade_no_pay_list);
        // The footer is the adapter's last item, after every trade row.
        int footer = list.getAdapter().getCount() - 1;
        list.setSelection(footer);
        // Idling the main looper lets the selection settle before the scroll listener is told the
        // list stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not scroll for real, so the listener is called directly with
        // SCROLL_STATE_IDLE.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        View more = list.getAdapter().getView(footer, null, list);
        assertEquals(View.VISIBLE, more.getVisibility());
        list.performItemClick(more, footer, list.getAdapter().getItemId(footer));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void titlePopupSwitchesToExpense() {
        // A SNATCH trade counts as expense, so it shows only after the switch through the popup.
        store.addTrade(PHONE, Store.Trade.SNATCH, new BigDecimal("1"), Store.Trade.SUCCESS);

        TransationRecordActivity activity = open();
        activity.findViewById(R.id.head_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.expand_btn).performClick();

        // Picking the entry dismisses the popup and changes the title to 支出.
        assertFalse(popup.isShowing());
        assertEquals("支出", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
        waitForRows(activity, R.id.trade_no_pay_list);
        String text = visibleText(activity);
        assertTrue(text, text.contains("夺宝\n成功\n"));
        assertTrue(text, text.contains("1.00元"));
    }

    @Test
    public void expiredSessionShowsTheServersMessage() {
        // Resetting the Store drops the user signed in during setUp, so the list request comes
        // back as a login timeout.
        store.reset();
        TransationRecordActivity activity = open();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
        // A failed request leaves the income list with no adapter, so it has neither rows nor
        // footer.
        assertNull(((ListView) activity.findViewById(R.id.trade_all_pay_list)).getAdapter());
    }
}
