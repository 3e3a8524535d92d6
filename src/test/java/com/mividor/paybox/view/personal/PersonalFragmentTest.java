/*
 * Tests the personal tab of FragmentHome against the stub server's Store. setUp clears the app
 * session and adds a fresh user, whose fields each test may change before calling personalTab.
 * personalTab signs in, builds the home screen and switches the tab host to index 1. It then idles
 * the looper so the tab's fragment is attached, and clears launches made during startup. The
 * withdrawal entry passes its data to WithdrawalActivity through the SessionHolder items map,
 * under the keys money and withdrawal_banks.
 */
package com.mividor.paybox.view.personal;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.visibleText;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.personal.AboutActivity;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.activity.personal.safetycenter.SafetyCenterActivity;
import com.mividor.paybox.activity.personal.transationrecord.TransationRecordActivity;
import com.mividor.paybox.activity.withdrawal.WithdrawalActivity;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.torrenia.ddp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import stub.server.Store;

/** The personal tab of FragmentHome: balance, withdrawal entry (c_queryAvailDrawMoney, c_getBindCard), settings entries. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private static final String PHONE = "13800000001";
    private static final String PWD = "abc123";

    /**
     * Both are fresh for each test; fields set on user before personalTab runs are in place when
     * the screen loads.
     */
    private Store store;
    private Store.User user;

    @Before
    public void setUp() {
        store = server().store();
        PersonalTestSupport.clearAppSession();
        user = store.addUser(PHONE, PWD);
    }

    /** Signs in and opens the personal tab of the home screen. */
    private FragmentHome personalTab() {
        AppTestSupport.signIn(PHONE, PWD);
        FragmentHome home = Robolectric.buildActivity(FragmentHome.class).setup().get();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops activities started while the screen came up, so getNextStartedActivity returns
        // only what the click under test opened.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * With a balance of 12.50, a pay password and one bound card, the tab shows 12.50. The
     * withdrawal entry then opens WithdrawalActivity, having stored the balance and a card list
     * that holds exactly the one card added.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void showsTheBalanceAndOpensWithdrawalWithTheCards() {
        user.balance = new BigDecimal("12.50");
        user.payPwd = "135790";
        store.addCard(PHONE, "6222021234567890", "102", "1");
        FragmentHome home = personalTab();
        assertTrue(visibleText(home).contains("12.50"));

        home.findViewById(R.id.withdrawal_layout).performClick();
        Intent next = waitForStarted(home);
        assertEquals(WithdrawalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12.50", SessionHolder.getInstance().getItems().get("money"));
        // withdrawal_banks is stored untyped, hence the unchecked cast. Each card is a string map,
        // and the stored card number must be among its values.
        List<Map<String, String>> banks =
                (List<Map<String, String>>) SessionHolder.getInstance().getItems().get("withdrawal_banks");
        assertEquals(1, banks.size());
        assertTrue(banks.get(0).toString(), banks.get(0).containsValue("6222021234567890"));
    }

    /**
     * This user has no pay password and a zero balance. Withdrawal is refused with a toast, and
     * the bank manager entry starts no activity even after the looper has run.
     */
    @Test
    public void withdrawalNeedsAPayPassword() {
        FragmentHome home = personalTab();
        assertTrue(visibleText(home).contains("0.00"));

        home.findViewById(R.id.withdrawal_layout).performClick();
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.withdrawal_bank_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * The safety center and about entries start their activities directly. The intent from the
     * record entry is then used to build TransationRecordActivity, checking that it renders its
     * title.
     */
    @Test
    public void theSettingsEntriesOpenTheirScreens() {
        FragmentHome home = personalTab();

        home.findViewById(R.id.safety_center_layout).performClick();
        assertEquals(SafetyCenterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.app_center_layout).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.transaction_record_layout).performClick();
        Intent record = shadowOf(home).getNextStartedActivity();
        assertEquals(TransationRecordActivity.class.getName(), record.getComponent().getClassName());
        TransationRecordActivity recordAct = Robolectric.buildActivity(TransationRecordActivity.class, record)
                .setup().get();
        assertTrue(visibleText(recordAct).contains("交易记录"));
    }
}
