/*
 * Checks two time-deposit rules against the stub server's Savings data. A due day that falls on a
 * holiday moves the shown pay-back date to the next working day, and an order past its term is
 * paid back when the deposits screen opens. Each test signs a user in through SavingsTestSupport,
 * seeds the store, builds an activity with Robolectric and waits for the text that the server's
 * answer fills in.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import stub.server.Savings;
import stub.server.Store;

/** Rules of the time deposits: holidays move the pay-back day, a due deposit is paid back. */
@RunWith(RobolectricTestRunner.class)
public class TimeDepositRulesTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void holidayOnTheDueDayMovesThePayBackToTheNextWorkingDay() {
        signedInUser(store, "5000.00");
        loadPubData();
        Savings sv = store.savings;
        // The term is three months and interest starts the day after transfer in, so the first
        // candidate is today plus three months plus one day. The loop moves it to a working day,
        // so marking it as an extra holiday below really changes the outcome.
        LocalDate due = LocalDate.now().plusMonths(3).plusDays(1);
        while (sv.isHoliday(due)) {
            due = due.plusDays(1);
        }
        sv.extraHolidays.add(due);
        // The expected date is the first working day after the forced holiday: if due is day D and
        // D+1 is also a holiday, expected becomes D+2.
        LocalDate expected = due.plusDays(1);
        while (sv.isHoliday(expected)) {
            expected = expected.plusDays(1);
        }

        TimeDepTraInActivity act = Robolectric.buildActivity(TimeDepTraInActivity.class,
                TimeDepositsScreensTest.transferInIntent()).setup().get();
        final TextView time = (TextView) act.findViewById(R.id.expected_into_time);
        waitFor(() -> time.length() > 0);
        assertTrue(time.getText().toString(),
                time.getText().toString().startsWith(expected.format(DateTimeFormatter.ofPattern("MM-dd")) + "("));
    }

    @Test
    public void dueDepositIsPaidBackWithItsInterest() {
        Store.User u = signedInUser(store, "0.00");
        // Created four months ago, so its three-month term has already ended when the screen
        // opens.
        Savings.RegularOrder order = store.savings.newRegularOrder(PHONE, LocalDateTime.now().minusMonths(4),
                new BigDecimal("2000"), "");

        TimeDepositsAct act = Robolectric.buildActivity(TimeDepositsAct.class).setup().get();
        final TextView frozen = (TextView) act.findViewById(R.id.time_deposits_frozen_amount);
        waitFor(() -> frozen.length() > 0);
        assertEquals("0.00", frozen.getText().toString());
        assertEquals(0, ((ListView) act.findViewById(R.id.time_deposits_invested_project_list_lv)).getAdapter().getCount());
        assertEquals(Savings.RegularOrder.PAID_BACK, order.state);
        // 2000 at 6.00% a year for 3 months earns 2000 × 0.06 × 3 / 12 = 30.00, so the 0.00
        // balance becomes 2030.00 and nothing stays frozen.
        assertEquals("2030.00", u.balance.toPlainString());
    }
}
