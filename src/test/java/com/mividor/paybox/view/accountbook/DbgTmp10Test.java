package com.mividor.paybox.view.accountbook;

import static com.mividor.paybox.AppTestSupport.server;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.personal.PersonalTestSupport;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.view.FragmentAccount;
import com.torrenia.ddp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;

import stub.server.Store;

@RunWith(RobolectricTestRunner.class)
public class DbgTmp10Test {
    @Test
    public void dbg() throws Exception {
        Store store = server().store();
        PersonalTestSupport.clearAppSession();
        store.addUser("13800001020", "abc123");
        PersonalTestSupport.signIn("13800001020", "abc123");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store.addTrade("13800001020", Store.Trade.RECHARGE_WECHAT, new BigDecimal("88.8"), Store.Trade.SUCCESS);
        FragmentHome home = Robolectric.buildActivity(FragmentHome.class).setup().get();
        System.out.println("DBG busy " + AppStatus.getInstance().isBusy());
        FragmentAccount account = new FragmentAccount();
        home.getSupportFragmentManager().beginTransaction().add(R.id.my_content, account).commitNow();
        android.widget.TabHost th0 = (android.widget.TabHost) account.getView().findViewById(android.R.id.tabhost);
        System.out.println("DBG right after commit: children " + th0.getTabWidget().getChildCount() + " frags " + account.getChildFragmentManager().getFragments());
        android.widget.TabHost outer = (android.widget.TabHost) home.findViewById(android.R.id.tabhost);
        System.out.println("DBG outer " + outer + " widget " + outer.getTabWidget() + " count " + outer.getTabWidget().getChildCount());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG after idle: children " + th0.getTabWidget().getChildCount() + " frags " + account.getChildFragmentManager().getFragments());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        System.out.println("DBG busy " + AppStatus.getInstance().isBusy());
        for (Fragment f : account.getChildFragmentManager().getFragments()) {
            System.out.println("DBG child " + f + " view " + f.getView() + " added " + f.isAdded() + " hidden " + f.isHidden());
        }
        android.widget.TabHost th = (android.widget.TabHost) account.getView().findViewById(android.R.id.tabhost);
        System.out.println("DBG account added " + account.isAdded() + " parent " + account.getView().getParent() + " vis " + account.getView().getVisibility() + " shown " + account.getView().isShown());
        System.out.println("DBG tabs " + th.getTabWidget().getTabCount() + " cur " + th.getCurrentTab() + " tag " + th.getCurrentTabTag());
        System.out.println("DBG widget " + th.getTabWidget() + " children " + th.getTabWidget().getChildCount() + " byid " + th.findViewById(android.R.id.tabs) + " content " + th.getTabContentView().getChildCount());
        th.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DBG after set1 children " + account.getChildFragmentManager().getFragments());
        System.out.println("DBG list " + account.getView().findViewById(R.id.trade_all_pay_list));
        android.widget.ListView l = (android.widget.ListView) account.getView().findViewById(R.id.trade_all_pay_list);
        if (l != null) System.out.println("DBG adapter " + l.getAdapter() + " count " + (l.getAdapter() == null ? -1 : l.getAdapter().getCount()));
        System.out.println("DBG text " + com.mividor.paybox.AppTestSupport.visibleText(home));
    }
}
