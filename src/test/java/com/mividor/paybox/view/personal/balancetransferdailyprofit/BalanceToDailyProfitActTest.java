/*
 * Checks the automatic balance-to-savings switch of BalanceToDailyProfitAct for a user created by
 * SavingsTestSupport.signedInUser with 100.00. The switch is an ImageView, so its state is read
 * back through the drawable resource the image was created from. Turning it on must update both
 * the server's savings account and the local preference. The agreement link opens
 * TransferAgreementAct, whose text arrives after it starts.
 */
package com.mividor.paybox.view.personal.balancetransferdailyprofit;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.PHONE;
import static com.mividor.paybox.activity.apply.p2p.SavingsTestSupport.signedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mividor.paybox.util2.PrefsHelper;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BalanceToDailyProfitActTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        signedInUser(store, "100.00");
    }

    @Test
    public void switchTurnsAutomaticTransferOnAndAgreementOpens() {
        BalanceToDailyProfitAct act = Robolectric.buildActivity(BalanceToDailyProfitAct.class).setup().get();
        final ImageView toggle = (ImageView) act.findViewById(R.id.auto_transfer_dailyprofit_switch);
        assertEquals(R.drawable.ios7_switch_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        // The test polls until the drawable is the on image. Only then are the account's autoBuy
        // flag and the dailyprofit/auto_transfer preference checked.
        waitFor(() -> shadowOf(toggle.getDrawable()).getCreatedFromResId() == R.drawable.ios7_switch_on);
        assertTrue(store.savings.account(PHONE).autoBuy);
        assertTrue(PrefsHelper.getInstance().getBoolean2("dailyprofit", act, "auto_transfer"));

        act.findViewById(R.id.check_agreement).performClick();
        Intent intent = waitForStarted(act);
        assertEquals(TransferAgreementAct.class.getName(), intent.getComponent().getClassName());
        TransferAgreementAct agreement = Robolectric.buildActivity(TransferAgreementAct.class, intent).setup().get();
        final TextView text = (TextView) agreement.findViewById(R.id.protocol_text);
        // The agreement text is empty at first, so the test waits for any text before matching the
        // sentence about the balance moving into the savings product automatically.
        waitFor(() -> text.length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("账户余额将自动转入活期宝"));
    }
}
