/*
 * Checks that P2pMainAct shows the signed-in user's savings figures and fund projects from the
 * stub Store, and that its transfer-in button starts P2pTransferInAct with the product id and
 * minimum deposit.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import stub.server.Savings;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class P2pMainActTest {

    /**
     * Stub server state; this test signs in itself.
     */
    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void showsAccountIncomesAndFinancedWithdrawalsThenOpensTransferIn() {
        signedInUser(store, "0.00");
        // The account gets a 10000 inflow twenty days back, and the store gets one financed
        // project of 5000.
        store.savings.account(PHONE).movements.add(new Savings.Movement(
                LocalDateTime.now().minusDays(20), new BigDecimal("10000"), true, ""));
        store.savings.projects.add(new Savings.Project(LocalDateTime.now().minusHours(30), "5000",
                "M1001", "13712345678", "张三丰", "440301199001011234"));
        // The expected total income is taken from the store's snapshot at this moment.
        BigDecimal incomes = store.savings.snapshot(store.savings.account(PHONE), LocalDateTime.now()).incomeTotal();

        P2pMainAct act = Robolectric.buildActivity(P2pMainAct.class).setup().get();
        final TextView total = (TextView) act.findViewById(R.id.all_money);
        final TextView yesterday = (TextView) act.findViewById(R.id.yesterday_income);
        final TextView totalIncome = (TextView) act.findViewById(R.id.total_income);
        final ListView funds = (ListView) act.findViewById(R.id.fund_list);
        // The test waits for all three figures and the fund adapter, because they fill in
        // asynchronously.
        waitFor(() -> total.length() > 0 && yesterday.length() > 0 && totalIncome.length() > 0
                && funds.getAdapter() != null);

        // The total is the principal plus the accrued income, for example 10000 plus
        // incomeTotal().
        assertEquals(new BigDecimal("10000").add(incomes).toPlainString(), total.getText().toString());
        assertEquals("0.00", ((TextView) act.findViewById(R.id.freeze_money)).getText().toString());
        // Yesterday's income and the day_income rate show the same 1.23, one with the currency
        // sign and one without.
        assertEquals("￥1.23", yesterday.getText().toString());
        assertEquals("￥" + incomes.toPlainString(), totalIncome.getText().toString());
        assertEquals("1.23", ((TextView) act.findViewById(R.id.day_income)).getText().toString());
        // The minimum deposit shown here is passed on as the startPutFund extra.
        assertEquals("100.00", ((TextView) act.findViewById(R.id.start_put_fund)).getText().toString());
        assertEquals(1, funds.getAdapter().getCount());
        View row = funds.getAdapter().getView(0, null, funds);
        // The project amount appears on its row as ￥5000.00.
        assertEquals("￥5000.00", ((TextView) row.findViewById(R.id.fund)).getText().toString());

        act.findViewById(R.id.tv_transferin).performClick();
        Intent next = waitForStarted(act);
        assertEquals(P2pTransferInAct.class.getName(), next.getComponent().getClassName());
        // These two extras are the ones that P2pTransferInActTest supplies by hand when it opens
        // the transfer-in screen directly.
        assertEquals("HQB0001", next.getStringExtra("financId"));
        assertEquals("100.00", next.getStringExtra("startPutFund"));
    }
}
