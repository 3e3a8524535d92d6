/*
 * Covers the time-deposit side screens: help with its FAQ, the service agreement fetched from the
 * server, and the transfer-out flow with its payment password. Each test clicks a control, takes
 * the started intent from waitForStarted and builds the next activity from it. It then waits for
 * text that a server request fills in.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.AppTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/** Time-deposit help, agreement and transfer-out screens. */
@RunWith(RobolectricTestRunner.class)
public class TimeDepositsScreensTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // Every test starts with a signed-in user holding a 5000.00 balance.
        signedInUser(store, "5000.00");
    }

    /** The intent TimeDepositsAct sends to the transfer-in screen. */
    static Intent transferInIntent() {
        // The values match what TimeDepositsActTest reads off the main screen for this product.
        // This lets TimeDepTraInActivity be opened directly, here and in TimeDepositRulesTest,
        // without going through TimeDepositsAct.
        return new Intent().putExtra("financId", "DQB0003").putExtra("payBack", "6.00")
                .putExtra("limitedNumber", "3").putExtra("purchaseMin", "1000.00");
    }

    @Test
    public void helpShowsIntroductionThenQuestions() {
        TimeDepositsAct main = Robolectric.buildActivity(TimeDepositsAct.class).setup().get();
        main.findViewById(R.id.head_operate).performClick();
        Intent intent = waitForStarted(main);
        assertEquals(TimeDepositsHelpAct.class.getName(), intent.getComponent().getClassName());

        TimeDepositsHelpAct help = Robolectric.buildActivity(TimeDepositsHelpAct.class, intent).setup().get();
        assertTrue(visibleText(help).contains("转入次日起息"));
        help.findViewById(R.id.frequ_asked_quest).performClick();
        // findViewById returns null until the FAQ view exists, so the test waits for it before
        // casting.
        waitFor(() -> help.findViewById(R.id.time_deposits_faq_list) != null);
        ExpandableListView faq = (ExpandableListView) help.findViewById(R.id.time_deposits_faq_list);
        assertEquals(6, faq.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void howToProfitOpensTheIncomeQuestion() {
        loadPubData();
        TimeDepTraInActivity in = Robolectric.buildActivity(TimeDepTraInActivity.class, transferInIntent()).setup().get();
        in.findViewById(R.id.how_to_profit).performClick();
        Intent intent = waitForStarted(in);
        TimeDepositsHelpAct help = Robolectric.buildActivity(TimeDepositsHelpAct.class, intent).setup().get();
        waitFor(() -> help.findViewById(R.id.time_deposits_faq_list) != null);
        ExpandableListView faq = (ExpandableListView) help.findViewById(R.id.time_deposits_faq_list);
        // Group index 3 is the fourth question. The how-to-profit link must open help with that
        // group already expanded.
        assertTrue(faq.isGroupExpanded(3));
    }

    @Test
    public void serviceAgreementIsFetchedFromServer() {
        // Public data is loaded first, as in every test here that builds TimeDepTraInActivity.
        loadPubData();
        TimeDepTraInActivity in = Robolectric.buildActivity(TimeDepTraInActivity.class, transferInIntent()).setup().get();
        in.findViewById(R.id.transfer_in_protocol).performClick();
        Intent intent = waitForStarted(in);
        assertEquals(TimeDepServiceProtocolActivity.class.getName(), intent.getComponent().getClassName());
        TimeDepServiceProtocolActivity act = Robolectric.buildActivity(TimeDepServiceProtocolActivity.class, intent).setup().get();
        final TextView text = (TextView) act.findViewById(R.id.protocol_text);
        waitFor(() -> text.length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("期限内资金不可转出"));
    }

    @Test
    public void transferOutAsksPasswordAndShowsResult() {
        TimeDepTraOutActivity act = Robolectric.buildActivity(TimeDepTraOutActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.transfer_out_input)).setText("500");
        act.findViewById(R.id.transfer_out_ensure).performClick();
        // Transfer out asks for the password in a plain Dialog, found through ShadowDialog.
        // Transfer in uses the tagged DialogFragment instead.
        typePassword(ShadowDialog.getLatestDialog(), PAY_PWD);
        Intent next = waitForStarted(act);
        assertEquals(TimeDepositsTraInResultAct.class.getName(), next.getComponent().getClassName());

        // The same result activity serves transfer out, and its heading uses the transfer-out
        // wording with the 500 typed above.
        TimeDepositsTraInResultAct result = Robolectric.buildActivity(TimeDepositsTraInResultAct.class, next).setup().get();
        assertEquals("成功转出500元", ((TextView) result.findViewById(R.id.transfer_money)).getText().toString());
        final TextView nextDay = (TextView) result.findViewById(R.id.transfer_next_day);
        // This only waits for the next-day text to be set; its value is not checked.
        waitFor(() -> nextDay.length() > 0);
    }
}
