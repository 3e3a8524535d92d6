package com.mividor.paybox.activity.apply.p2p;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PAY_PWD;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.loadPubData;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mividor.paybox.util2.AppUtils;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Savings;
import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class P2pTransferInActTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
    }

    @Test
    public void transferInFromBalanceShowsResult() {
        Store.User u = signedInUser(store, "1000.00");
        loadPubData();
        Intent intent = new Intent().putExtra("financId", "HQB0001").putExtra("startPutFund", "100.00");
        P2pTransferInAct act = Robolectric.buildActivity(P2pTransferInAct.class, intent).setup().get();
        final TextView balance = (TextView) act.findViewById(R.id.tv_account_balance_money);
        waitFor(() -> "1000.00元".equals(balance.getText().toString()));

        ((EditText) act.findViewById(R.id.transferin_balance_edit)).setText("500");
        final TextView profit = (TextView) act.findViewById(R.id.profit_money);
        waitFor(() -> profit.length() > 0);
        assertEquals("0.43元", profit.getText().toString());
        act.findViewById(R.id.btn_confirm_transferin).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        typePassword(pwd, PAY_PWD);

        Intent next = waitForStarted(act);
        assertEquals("转入成功", ShadowToast.getTextOfLatestToast());
        assertEquals(P2pTransferResultAct.class.getName(), next.getComponent().getClassName());
        assertEquals("500.00", u.balance.toPlainString());
        List<Savings.Movement> moves = store.savings.account(PHONE).movements;
        assertEquals(1, moves.size());
        assertTrue(moves.get(0).in);
        assertEquals("500.00", moves.get(0).amount.toPlainString());
        assertEquals(Store.Trade.SAVINGS_IN, store.trades(PHONE).get(0).type);

        P2pTransferResultAct result = Robolectric.buildActivity(P2pTransferResultAct.class, next).setup().get();
        assertEquals("成功转入500元",
                ((TextView) result.findViewById(R.id.transfer_result__balance_money)).getText().toString());
        String start = AppUtils.getNextDay(AppUtils.getCurrentDate());
        while (AppUtils.getWeekdayName(start).equals("星期六") || AppUtils.getWeekdayName(start).equals("星期天")) {
            start = AppUtils.getNextDay(start);
        }
        assertEquals(start.substring(5) + AppUtils.getWeekdayName(start),
                ((TextView) result.findViewById(R.id.transfer_compute_profit_date)).getText().toString());
    }
}
