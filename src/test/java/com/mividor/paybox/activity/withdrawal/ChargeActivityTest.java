/*
 * Checks the recharge screen against the store for a signed-in user. An amount of 20.5 places
 * exactly one WeChat order, with the user's phone, the goods name and the amount; the order stays
 * unpaid and the balance stays zero. An amount of 6000 is refused, and no order is stored. The
 * success page's button leads to FragmentHome.
 */
package com.mividor.paybox.activity.withdrawal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.activity.withdrawal.CardTestSupport.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mividor.paybox.activity.FragmentHome;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.Store;
import stub.server.Szt;

/** Balance recharge by WeChat: the order is placed; WeChat (a stand-in) leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest {

    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        user = CardTestSupport.signedInUser(store);
    }

    @Test
    public void placesWechatOrderLeftUnpaid() {
        ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_money_edit)).setText("20.5");
        // With 20.5 in the field the next button must already be enabled, or the click below would
        // do nothing.
        assertTrue(screen.findViewById(R.id.next_btn).isEnabled());
        screen.findViewById(R.id.next_btn).performClick();
        // The toast shows the order reply was handled; the store is read only after it.
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.szt.wxOrders.size());
        Szt.WxOrder order = store.szt.wxOrders.values().iterator().next();
        assertEquals(PHONE, order.phone);
        assertEquals("wechatAcquirer", order.goods);
        // compareTo, not equals: BigDecimal.equals also compares scale, so 20.5 and 20.50 would
        // differ.
        assertEquals(0, new BigDecimal("20.5").compareTo(order.amount));
        assertFalse(order.paid);
        // The order stays unpaid, so the balance set up as zero must not move.
        assertEquals(0, BigDecimal.ZERO.compareTo(user.balance));
    }

    @Test
    public void amountOverTheLimitIsRefused() {
        ChargeActivity screen = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_money_edit)).setText("6000");
        screen.findViewById(R.id.next_btn).performClick();
        // 6000 is over the limit in the refusal text, so the order request fails and the store
        // keeps no order.
        waitFor(() -> "失败单笔金额不能超过5000元".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.szt.wxOrders.isEmpty());
    }

    @Test
    public void successPageLeadsHome() {
        RechargeSuccessActivity screen = Robolectric.buildActivity(RechargeSuccessActivity.class).setup().get();
        screen.findViewById(R.id.back_to_charge).performClick();
        // The intent the back button started; FragmentHome is expected.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FragmentHome.class.getName(), next.getComponent().getClassName());
    }
}
