/*
 * Walks one time-deposit purchase from start to finish. The main screen shows the product, the
 * transfer-in screen takes an amount and the payment password, and the server moves money from the
 * balance into a holding order. The result screen and a fresh main screen then reflect it. Each
 * screen is built from the intent the previous one started, as captured by waitForStarted, so the
 * steps must run in this order.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.Savings;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class TimeDepositsActTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void buyTimeDepositFromBalance() {
        Store.User u = signedInUser(store, "5000.00");
        loadPubData();
        TimeDepositsAct main = Robolectric.buildActivity(TimeDepositsAct.class).setup().get();
        final TextView rate = (TextView) main.findViewById(R.id.time_deposits_year_profits_tv);
        waitFor(() -> rate.length() > 0);
        // These three values match the extras TimeDepositsScreensTest.transferInIntent builds
        // (payBack 6.00, limitedNumber 3, purchaseMin 1000.00).
        assertEquals("6.00%", rate.getText().toString());
        assertEquals("3个月", ((TextView) main.findViewById(R.id.time_deposits_project_deadline_tv)).getText().toString());
        assertEquals("1000.00", ((TextView) main.findViewById(R.id.time_deposits_min_investment_amount_tv)).getText().toString());
        main.findViewById(R.id.time_deposits_transfer_in).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(TimeDepTraInActivity.class.getName(), intent.getComponent().getClassName());

        TimeDepTraInActivity act = Robolectric.buildActivity(TimeDepTraInActivity.class, intent).setup().get();
        final TextView expected = (TextView) act.findViewById(R.id.expected_into_time);
        waitFor(() -> expected.length() > 0);
        assertTrue(expected.getText().toString(), expected.getText().toString().endsWith("18:00前"));
        assertEquals("5000.00元", ((TextView) act.findViewById(R.id.user_balance)).getText().toString());
        ((EditText) act.findViewById(R.id.transfer_in_input_money)).setText("2000");
        // The estimate is the whole-term interest on 2000: 2000 × 6% × 3 / 12 = 30.00.
        assertEquals("30.00元", ((TextView) act.findViewById(R.id.anticipated_day_income)).getText().toString());
        act.findViewById(R.id.ensure_transfer_in).performClick();
        // A one-element array lets the lambda keep the fragment it finds, because a lambda cannot
        // assign a local variable. The wait also requires the fragment's view, since the amount
        // and password fields live in it.
        final DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) act.getSupportFragmentManager()
                .findFragmentByTag("TimeDepositTransferInDialog")) != null && dialog[0].getView() != null);
        assertEquals("￥2000", ((TextView) dialog[0].getView().findViewById(R.id.dialog_transfer_money)).getText().toString());
        typePassword(dialog[0].getView(), PAY_PWD);

        Intent next = waitForStarted(act);
        assertEquals(TimeDepositsTraInResultAct.class.getName(), next.getComponent().getClassName());
        // 5000.00 minus the 2000 bought leaves 3000.00. expectPayBack below is the principal plus
        // the 30.00 interest.
        assertEquals("3000.00", u.balance.toPlainString());
        List<Savings.RegularOrder> orders = store.savings.regularOrders(PHONE);
        assertEquals(1, orders.size());
        assertEquals("2000.00", orders.get(0).amount.toPlainString());
        assertEquals("2030.00", orders.get(0).expectPayBack.toPlainString());
        assertEquals(Savings.RegularOrder.HOLDING, orders.get(0).state);

        TimeDepositsTraInResultAct result = Robolectric.buildActivity(TimeDepositsTraInResultAct.class, next).setup().get();
        assertEquals("成功转入2000元", ((TextView) result.findViewById(R.id.transfer_money)).getText().toString());
        final TextView profitDay = (TextView) result.findViewById(R.id.profit_day);
        // No assertion follows: the test only needs the result screen's request to fill in the
        // profit day.
        waitFor(() -> profitDay.length() > 0);

        // Back on the main screen the new deposit is listed and counted as frozen.
        TimeDepositsAct again = Robolectric.buildActivity(TimeDepositsAct.class).setup().get();
        final ListView list = (ListView) again.findViewById(R.id.time_deposits_invested_project_list_lv);
        // A new instance loads the list again from the server. The holding order is the only row,
        // and its 2000.00 counts as frozen.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2000.00", ((TextView) again.findViewById(R.id.time_deposits_frozen_amount)).getText().toString());
        TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.state);
        assertEquals("购买成功", state.getText().toString());
    }
}
