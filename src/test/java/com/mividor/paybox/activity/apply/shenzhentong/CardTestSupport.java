package com.mividor.paybox.activity.apply.shenzhentong;

import com.mividor.paybox.AppTestSupport;

import static com.mividor.paybox.AppTestSupport.server;
import static com.mividor.paybox.AppTestSupport.waitFor;
import static com.mividor.paybox.AppTestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.GridPasswordView;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.torrenia.ddp.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stub.device.Bracelet;
import stub.device.TransportCard;
import stub.server.Store;
import stub.server.Szt;

/**
 * The transport card tests' world: a user with money and a pay password, bound to a bracelet
 * stand-in that holds a transport card stand-in, and the home (whose FragmentApply holds the BLE
 * link) after signing in through LoginAct.
 */
final class CardTestSupport {

    static final String PHONE = "13800138011";
    static final String PASSWORD = "abc123";
    static final String PAY_PASSWORD = "147258";
    static final String PHONE_BT = "02:11:22:33:44:66";
    static final String PHONE_MAC = "021122334466";
    static final String BRACELET_MAC = "C8:FD:19:40:21:08";
    static final String SN = "2016000124";
    static final String CARD_NO = "3101000012345678";

    final Application app;
    final Store store;
    final Store.User user;
    final Bracelet bracelet;
    final TransportCard card;
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    CardTestSupport() {
        app = RuntimeEnvironment.getApplication();
        store = server().store();
        user = store.addUser(PHONE, PASSWORD);
        user.payPwd = PAY_PASSWORD;
        user.balance = new BigDecimal("200.00");
        ActivityCollector.clearSession();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Bracelet.preparePhone(PHONE_BT);
        bracelet = Bracelet.install(BRACELET_MAC, "TTC-B2108");
        bracelet.setSerialNumber(SN);
        card = new TransportCard(CARD_NO);
        bracelet.setApduResponder(card);
        // bound to each other by an earlier binding
        user.braceletSn = SN;
        user.braceletMac = BRACELET_MAC;
        bracelet.bindTo(PHONE_MAC);
        // process-wide state of earlier tests
        BleManager.getInstance(app).release();
        FragmentApply.mSendMsgList.clear();
        ReflectionHelpers.setStaticField(FragmentApply.class, "mIsSendingArrayMsg", false);
        ReflectionHelpers.setStaticField(FragmentApply.class, "currentAction", null);
        FragmentApply.myBraceletMac = null;
        FragmentApply.braceltSn = null;
        FragmentApply.bleService = null;
        ShenZhenTongRechargeAct.commandQueue.clear();
        ShenZhenTongRechargeAct.responseList.clear();
        ShenZhenTongRechargeAct.recordedApdus.clear();
    }

    /** The card was activated for this user before (card, server and login all say so). */
    void activatedBefore(long balanceFen) {
        card.activate();
        card.setBalance(balanceFen);
        Szt.Card c = store.szt.addCard(CARD_NO);
        c.activated = true;
        c.ownerPhone = PHONE;
        c.braceletSn = SN;
        c.balance = balanceFen;
        user.sztActivateState = "1";
    }

    /** Signs in through LoginAct, opens the home it starts and waits until the bracelet is synced. */
    FragmentHome signIn() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class, new Intent()).setup().get();
        waitFor(() -> SessionHolder.getInstance().getSession().get("pubDataInfo") != null);
        ((TextView) login.findViewById(R.id.login_account)).setText(PHONE);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(PASSWORD);
        login.findViewById(R.id.login_bt).performClick();
        Intent next = waitForStarted(login);
        ActivityController<FragmentHome> home = Robolectric.buildActivity(FragmentHome.class, next).setup();
        opened.add(home);
        waitFor(() -> FragmentApply.bleService != null);
        waitFor(() -> bracelet.commands().contains("A6010151") && FragmentApply.mSendMsgList.isEmpty());
        return home.get();
    }

    /**
     * Starts the activity with the intent the previous screen sent, and keeps it for tearDown. Screens
     * that finished meanwhile are destroyed first, as the system would (their receivers go).
     */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        for (ActivityController<?> f : opened) {
            if (f.get().isFinishing() && !f.get().isDestroyed()) {
                f.pause().stop().destroy();
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Signs in, opens the card home from the home's tile, waits for its balance, goes on to the
     * recharge screen, asks for 50 yuan (chosen at first) and types the pay password.
     */
    ShenZhenTongRechargeAct rechargeFifty() {
        FragmentHome home = signIn();
        home.findViewById(R.id.szt_layout).performClick();
        ShenZhenTongAct cardHome = open(ShenZhenTongAct.class, waitForStarted(home));
        TextView balance = (TextView) cardHome.findViewById(R.id.balance);
        String shown = String.format("%.2f", card.balance() / 100.0);
        waitFor(() -> shown.equals(balance.getText().toString()));
        cardHome.findViewById(R.id.recharge).performClick();
        Intent next = waitForStarted(cardHome);
        assertEquals(shown, next.getStringExtra("BALANCE_AM"));
        ShenZhenTongRechargeAct act = open(ShenZhenTongRechargeAct.class, next);

        act.findViewById(R.id.ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RechargePwdDialog dialog = (RechargePwdDialog) act.getSupportFragmentManager()
                .findFragmentByTag("RechargePwdDialog");
        ((GridPasswordView) dialog.getView().findViewById(R.id.gv_password)).setPassword(PAY_PASSWORD);
        return act;
    }

    void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }
}
