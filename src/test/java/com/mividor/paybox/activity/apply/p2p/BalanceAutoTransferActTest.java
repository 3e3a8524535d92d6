/*
 * Checks that turning on the auto-transfer toggle shows the amount-to-keep layout and the confirm
 * button and hides the setting text, and that the agreement link opens P2pAgreementAct.
 */
package com.mividor.paybox.activity.apply.p2p;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalanceAutoTransferActTest {

    @Test
    public void toggleShowsAmountToKeepAndAgreementOpens() {
        BalanceAutoTransferAct act = Robolectric.buildActivity(BalanceAutoTransferAct.class).setup().get();
        // Before the toggle, the confirm button is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.btn_confirm_balance).getVisibility());

        ((ToggleButton) act.findViewById(R.id.tb_auto_transfer)).setChecked(true);
        assertEquals(View.VISIBLE, act.findViewById(R.id.save_money_layout).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_confirm_balance).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.tv_setting_balance).getVisibility());

        act.findViewById(R.id.agreement_transfer).performClick();
        // The click starts the activity at once, so waitForStarted returns on its first looper
        // turn.
        Intent next = waitForStarted(act);
        assertEquals(P2pAgreementAct.class.getName(), next.getComponent().getClassName());
    }
}
