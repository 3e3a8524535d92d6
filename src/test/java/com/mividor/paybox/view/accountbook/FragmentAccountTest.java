/*
 * Opens FragmentHome on its account-book tab and checks the income and expense lists filled from
 * trades added to the test server's Store. openAccountBook stores the controller and the
 * FragmentAccount in fields that tabHost, list, waitForRows and scrollToEnd read, so each test
 * calls it first. tearDown drives the controller through pause, stop and destroy. Paging is tested
 * by scrolling the income list to its end and reporting an idle scroll to its fragment; the tests
 * expect this to load the next page, or on an empty book, to toast that no data exists.
 */
package com.mividor.paybox.view.accountbook;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.view.FragmentAccount;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.Store;

/**
 * The account book (FragmentAccount with its income and expense tabs) inside its host FragmentHome,
 * listing the trades of the server's journal.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAccountTest {

    private static final String PHONE = "13800001020";
    private static final String PWD = "abc123";

    private Store store;
    /**
     * Set by openAccountBook; tearDown uses it to stop the activity, and skips this when no book
     * was opened.
     */
    private ActivityController<FragmentHome> controller;
    private FragmentAccount account;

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

    private FragmentHome openAccountBook() {
        controller = Robolectric.buildActivity(FragmentHome.class).setup();
        FragmentHome home = controller.get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        account = (FragmentAccount) home.getSupportFragmentManager().findFragmentById(R.id.my_content);
        // Android's TabHost selects the first tab as it is added; Robolectric's shadow does not.
        tabHost().setCurrentTab(0);
        return home;
    }

    private TabHost tabHost() {
        return (TabHost) account.getView().findViewById(android.R.id.tabhost);
    }

    private ListView list(int id) {
        View root = account.getView();
        // The root is null until the fragment's view exists, so waitFor can poll safely.
        return root == null ? null : (ListView) root.findViewById(id);
    }

    /** Waits until the list has its adapter (the first answer) and shows at least rows rows. */
    private void waitForRows(final int listId, final int rows) {
        // The list carries a footer, so trade rows are the adapter count minus the footer views.
        waitFor(() -> list(listId) != null && list(listId).getAdapter() != null
                && list(listId).getAdapter().getCount() - list(listId).getFooterViewsCount() >= rows);
    }

    /** Scrolls the list to its end and lets it stop there, as a user's fling does. */
    private void scrollToEnd(int listId) {
        ListView list = list(listId);
        // Selecting the last row puts the list at its end.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The income tab's fragment is found by the tag that equals the income string.
        TradeAlreadyPayFragment fragment = (TradeAlreadyPayFragment) account.getChildFragmentManager()
                .findFragmentByTag(account.getString(R.string.income));
        // Calls the fragment's scroll callback directly with SCROLL_STATE_IDLE, as a list would
        // once a fling stops.
        fragment.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountBookListsIncomeAndExpense() {
        store.addTrade(PHONE, Store.Trade.RECHARGE_WECHAT, new BigDecimal("88.8"), Store.Trade.SUCCESS);
        store.addTrade(PHONE, Store.Trade.WITHDRAW, new BigDecimal("40"), Store.Trade.SUCCESS);

        FragmentHome home = openAccountBook();
        waitForRows(R.id.trade_all_pay_list, 1);
        String text = visibleText(home);
        // The income list shows the recharge as 88.80元 with its status and leaves out the 40
        // withdrawal.
        assertTrue(text, text.contains("88.80元\n成功\n"));
        assertTrue(text, text.contains("微信充值"));
        assertFalse(text, text.contains("40.00元"));

        // Tab 1 is the expense list, which shows only the withdrawal.
        tabHost().setCurrentTab(1);
        waitForRows(R.id.trade_no_pay_list, 1);
        text = visibleText(home);
        assertTrue(text, text.contains("提现\n提现成功\n"));
        assertTrue(text, text.contains("40.00元"));
        assertFalse(text, text.contains("88.80元"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Each trade is one minute older than the one before, so the list's order is fixed.
        for (int i = 1; i <= 12; i++) {
            store.addTrade(PHONE, Store.Trade.RECHARGE_ALIPAY, new BigDecimal(i), Store.Trade.SUCCESS,
                    System.currentTimeMillis() - i * 60000L);
        }
        openAccountBook();
        waitForRows(R.id.trade_all_pay_list, 10);
        // The first page holds 10 trades; the 1 subtracted is the footer row.
        assertEquals(10, list(R.id.trade_all_pay_list).getAdapter().getCount() - 1);

        scrollToEnd(R.id.trade_all_pay_list);
        waitForRows(R.id.trade_all_pay_list, 12);
        // Scrolling to the end loads the last 2 trades, giving 12.
        assertEquals(12, list(R.id.trade_all_pay_list).getAdapter().getCount() - 1);
    }

    @Test
    public void emptyBookSaysNoDataAtTheEnd() {
        openAccountBook();
        waitFor(() -> list(R.id.trade_all_pay_list) != null
                && list(R.id.trade_all_pay_list).getAdapter() != null);
        scrollToEnd(R.id.trade_all_pay_list);
        // Scrolling an empty book to its end toasts that there is no data.
        assertEquals("暂无查询数据", ShadowToast.getTextOfLatestToast());
    }
}
