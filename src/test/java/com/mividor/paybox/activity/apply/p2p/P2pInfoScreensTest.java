/*
 * Exercises the daily-profit information screens under Robolectric against the stub server's
 * Store. Before each test, setUp signs in a user with a zero balance. Each test seeds projects,
 * trades, uploads or savings movements into the store, then builds an activity and polls with
 * waitFor until its asynchronous loads have filled the views. Navigation is checked by clicking on
 * P2pMainAct, catching the started Intent with waitForStarted, and building the next activity from
 * that same intent so its extras carry over. Expected incomes come from the store's own snapshot
 * rather than fixed figures.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stub.server.Savings;
import stub.server.Store;

/** The daily-profit screens that show information: fund details, introduction, agreement, income. */
@RunWith(RobolectricTestRunner.class)
public class P2pInfoScreensTest {

    /**
     * Stub server state, taken fresh in setUp; the screens load what the tests add to it here.
     */
    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // signedInUser clears the app session and signs in through the login request, so each test
        // starts from the same signed-in state.
        signedInUser(store, "0.00");
    }

    @Test
    public void fundRowOpensProjectDetailsWithCardPaymentsAndInvestRecords() {
        // Creation time is 30 hours back and set to whole seconds; the trade is placed two hours
        // before it.
        LocalDateTime when = LocalDateTime.now().minusHours(30).withNano(0);
        // One project carrying one card trade of "12.5", whose slip is the name "s1.png".
        store.savings.projects.add(new Savings.Project(when, "5000", "M1001", "13712345678", "张三丰",
                "440301199001011234").trade(when.minusHours(2), "1", "6222021234567890123", "12.5", "s1.png"));
        P2pMainAct main = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        final ListView funds = (ListView) main.findViewById(R.id.fund_list);
        // The test waits for the day_income text as well as the adapter, so the main screen's
        // loads have completed before the row is clicked.
        waitFor(() -> funds.getAdapter() != null
                && ((TextView) main.findViewById(R.id.day_income)).length() > 0);
        // The row view for position 0 comes from the adapter itself, because Robolectric has not
        // laid out the list's children.
        funds.performItemClick(funds.getAdapter().getView(0, null, funds), 0, 0);
        // waitForStarted yields the Intent the click started; the next activity is built from it
        // below, so the project extras reach StockFundAct.
        Intent intent = waitForStarted(main);
        assertEquals(StockFundAct.class.getName(), intent.getComponent().getClassName());

        StockFundAct act = Robolectric.buildActivity(StockFundAct.class, intent).setup().get();
        final ListView trades = (ListView) act.findViewById(R.id.trade_list);
        waitFor(() -> trades.getAdapter() != null);
        // The amount "5000" is shown with two decimals and a currency sign.
        assertEquals("￥5000.00", ((TextView) act.findViewById(R.id.money)).getText().toString());
        // The mobile number is masked, keeping its first three and last two digits.
        assertEquals("137******78", ((TextView) act.findViewById(R.id.mobile)).getText().toString());
        assertEquals(1, trades.getAdapter().getCount());
        View row = trades.getAdapter().getView(0, null, trades);
        // "12.5" is padded to two decimals and followed by the unit.
        assertEquals("12.50元", ((TextView) row.findViewById(R.id.consume_money)).getText().toString());
        // Only the time of day is compared, formatted from the trade time with HH:mm:ss.
        assertEquals(DateTimeFormatter.ofPattern("HH:mm:ss").format(when.minusHours(2)),
                ((TextView) row.findViewById(R.id.consume_time)).getText().toString());

        // The invest-record list exists only after this tab is clicked, so the wait checks
        // findViewById for null before it reads the adapter.
        act.findViewById(R.id.invest_record).performClick();
        waitFor(() -> act.findViewById(R.id.invest_record_list) != null
                && ((ListView) act.findViewById(R.id.invest_record_list)).getAdapter() != null);
        ListView records = (ListView) act.findViewById(R.id.invest_record_list);
        assertEquals(1, records.getAdapter().getCount());
        View record = records.getAdapter().getView(0, null, records);
        // The record repeats the project amount with two decimals and no currency sign.
        assertEquals("5000.00", ((TextView) record.findViewById(R.id.invest_money)).getText().toString());
    }

    @Test
    public void cardPaymentRowShowsItsSalesSlip() throws Exception {
        // A real 40×30 PNG is written so the dialog has an image it can decode; the width is
        // checked at the end.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // addUpload returns the reference that the trade stores as its slip.
        String slip = store.addUpload("slip.png", "image/png", png.toByteArray());
        LocalDateTime when = LocalDateTime.now().minusHours(30).withNano(0);
        store.savings.projects.add(new Savings.Project(when, "5000", "M1001", "13712345678", "张三丰",
                "440301199001011234").trade(when.minusHours(2), "1", "6222021234567890123", "12.5", slip));
        // This test builds StockFundAct directly with a "bundle" extra instead of going through
        // the main screen. Its merchantNo matches the seeded project, whose single trade fills the
        // list.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("merchantNo", "M1001");
        bundle.putString("money", "5000");
        bundle.putString("createDate", "2026-12-15 09:00:00");
        bundle.putString("name", "张三丰");
        bundle.putString("idNo", "440301199001011234");
        bundle.putString("mobile", "13712345678");
        bundle.putString("income", "1.00");
        StockFundAct act = Robolectric.buildActivity(StockFundAct.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        final ListView trades = (ListView) act.findViewById(R.id.trade_list);
        waitFor(() -> trades.getAdapter() != null);
        // Clicking the trade row opens its sales slip.
        trades.performItemClick(trades.getAdapter().getView(0, null, trades), 0, 0);

        // The dialog appears after an asynchronous step, so the test polls for the latest dialog
        // to be a SalesSlipDialog.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.mividor.paybox.view.dialog.SalesSlipDialog);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.graphics.drawable.BitmapDrawable sign = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) dialog.findViewById(R.id.img_sign)).getDrawable();
        // A width of 40 shows that the displayed bitmap is the uploaded PNG.
        assertEquals(40, sign.getBitmap().getWidth());
        // The cancel button must close the dialog.
        dialog.findViewById(R.id.cancel_dialog).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void introductionShowsProductThenQuestions() {
        // No data is seeded; the introduction is reached through the header's operate button.
        P2pMainAct main = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        main.findViewById(R.id.head_operate).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(P2pIntroduceAct.class.getName(), intent.getComponent().getClassName());

        P2pIntroduceAct act = Robolectric.buildActivity(P2pIntroduceAct.class, intent).setup().get();
        assertTrue(visibleText(act).contains("按日计息"));
        act.findViewById(R.id.common_question).performClick();
        // The question list is created only when its tab is clicked, so the test waits for it to
        // exist.
        waitFor(() -> act.findViewById(R.id.expandblelistview) != null);
        ExpandableListView questions = (ExpandableListView) act.findViewById(R.id.expandblelistview);
        // The questions are six expandable groups.
        assertEquals(6, questions.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void agreementIsFetchedFromServer() {
        // An empty Intent is enough, because the agreement text comes from the server and not from
        // extras.
        P2pAgreementAct act = Robolectric.buildActivity(P2pAgreementAct.class, new Intent()).setup().get();
        final TextView text = (TextView) act.findViewById(R.id.agreement_webview);
        waitFor(() -> text.length() > 0);
        // The text is passed as the assertion message so that a failure shows what was fetched.
        // The checks cover the title line, the start of the first section and a phrase in the
        // body.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("活期宝服务协议\n一、"));
        assertTrue(text.getText().toString(), text.getText().toString().contains("T+1个工作日起息"));
    }

    @Test
    public void historyIncomeListsDailyIncomesOfTheLastMonth() {
        // A 10000 inflow twenty days back gives the account about twenty days of income.
        store.savings.account(PHONE).movements.add(new Savings.Movement(
                LocalDateTime.now().minusDays(20), new BigDecimal("10000"), true, ""));
        // The store computes the expected incomes at this moment. The screen must agree with that
        // calculation, so no rate is hard-coded here.
        Savings.Snapshot s = store.savings.snapshot(store.savings.account(PHONE), LocalDateTime.now());
        // Each day in the snapshot's income map is expected to be one list row.
        List<LocalDate> days = new ArrayList<LocalDate>(s.incomes.keySet());
        // The newest row is expected to be yesterday.
        LocalDate yesterday = LocalDate.now().minusDays(1);

        P2pMainAct main = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        main.findViewById(R.id.history_income).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(P2pIncomeAct.class.getName(), intent.getComponent().getClassName());

        P2pIncomeAct act = Robolectric.buildActivity(P2pIncomeAct.class, intent).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.lv_earnings_recorde);
        final TextView total = (TextView) act.findViewById(R.id.earnings_money);
        waitFor(() -> list.getAdapter() != null && total.length() > 0);
        assertEquals(s.incomeTotal().toPlainString(), total.getText().toString());
        assertEquals(days.size(), list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        // The date is shown followed by a single space.
        assertEquals(yesterday + " ", ((TextView) newest.findViewById(R.id.tv_log_date)).getText().toString());
        assertEquals(s.incomes.get(yesterday).toPlainString(),
                ((TextView) newest.findViewById(R.id.tv_money)).getText().toString());
    }
}
