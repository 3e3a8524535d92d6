/*
 * Drives the WeChat top-up screen against the stub server. Each test starts from a cleared session
 * with a fresh user signed in, enters an amount, taps next, and waits for the dialog or toast that
 * ends the server round trip. The checks cover a cancelled payment with its stored prepay order, a
 * reported success, and an amount over the single-payment limit.
 */
package com.torrenia.ddp.wxapi;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.mividor.paybox.activity.apply.shenzhentong.SztTestSupport;
import com.torrenia.ddp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.Store;
import stub.server.Szt;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private Store store;

    @Before
    public void setUp() {
        store = server().store();
        // Cleared first so a session left by an earlier test cannot sign this one in.
        SztTestSupport.clearAppSession();
        store.addUser("13800000011", "abc123");
        AppTestSupport.loadPubData();
        AppTestSupport.signIn("13800000011", "abc123");
    }

    @After
    public void tearDown() {
        com.tencent.b.b.j.d.resetAnswer();
    }

    /**
     * Returns the screen so a test can read its amount field after the dialog.
     */
    private WXPayEntryActivity charge(String amount) {
        WXPayEntryActivity act = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.input_money_edit)).setText(amount);
        ((Button) act.findViewById(R.id.next_btn)).performClick();
        return act;
    }

    private static AlertDialog waitForDialog() {
        // Polls because the dialog only appears after the server answers.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void prepayOrderGoesToWeChatWhichCancels() {
        WXPayEntryActivity act = charge("20.5");
        AlertDialog dialog = waitForDialog();
        assertEquals("是否取消此次交易", shadowOf(dialog).getTitle().toString());
        assertEquals(1, store.szt.wxOrders.size());
        Szt.WxOrder order = store.szt.wxOrders.values().iterator().next();
        assertEquals("13800000011", order.phone);
        assertEquals("wechatAcquirer", order.goods);
        // compareTo ignores scale, so an amount stored as 20.50 still matches 20.5, where equals
        // would not.
        assertEquals(0, new BigDecimal("20.5").compareTo(order.amount));
        assertFalse(order.paid);

        // "是" drops the order and clears the amount.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) act.findViewById(R.id.input_money_edit)).getText().toString());
    }

    @Test
    public void weChatSuccessIsShown() {
        // With this set, the same flow ends in the success message instead of the cancel prompt of
        // the first test.
        com.tencent.b.b.j.d.setAnswer(0);
        charge("8");
        AlertDialog dialog = waitForDialog();
        assertEquals("支付成功", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void amountAboveTheLimitIsRefusedByTheServer() {
        // One cent above 5000 yuan: the server refuses it, so no order is stored and no dialog
        // opens.
        charge("5000.01");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("单笔金额不能超过5000元", ShadowToast.getTextOfLatestToast());
        assertTrue(store.szt.wxOrders.isEmpty());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }
}
