/*
 * Shows the transaction record screen as a tab host with two tabs, backed by
 * TradeAlreadyPayFragment and TradeNotPayFragment. onCreateView inflates the layout and stores the
 * hosting activity in the application's activity map. initView then sets up the TabHost and hands
 * it to a TabManager, which fills the realtabcontent container. The title, icon and fragment-class
 * arrays are read by the same index, so they must keep the same length and order.
 */
package com.mividor.paybox.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.common.TabManager;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.view.accountbook.TradeAlreadyPayFragment;
import com.mividor.paybox.view.accountbook.TradeNotPayFragment;

/**
 * 交易记录
 */
public class FragmentAccount extends BaseFragment {
    private static final String TAG = "FragmentAccount";
    private static TextView titleView;
    private static Button leftButton;
    private static Button rightButton;
    TabManager tabManager;
    private TabHost tabHost;
    private FragmentHome homeFragment;
    /**
     * 标题数组
     */
    private int[] titleResIds = {
            R.string.income, R.string.expend};
    /**
     * 选项卡图片数组
     */
    private int[] iconResIds = {
            R.drawable.trade_already_order_tab, R.drawable.trade_not_order_tab};

    /**
     * Fragment class for each tab, matched by index to titleResIds and iconResIds, so the
     * R.string.income tab is backed by TradeAlreadyPayFragment.
     */
    private Class<?>[] tabClasses = {
            TradeAlreadyPayFragment.class, TradeNotPayFragment.class};


    /**
     * 创建TabView
     */
    private View createTabView(final int index) {
        // The tab_image TextView carries both the icon, as its background, and the title, as its
        // text.
        View tabView = layoutInflater.inflate(R.layout.trade_record_home_tab, null);
        ((TextView) tabView.findViewById(R.id.tab_image)).setBackgroundResource(iconResIds[index]);
        ((TextView) tabView.findViewById(R.id.tab_image)).setText(getString(titleResIds[index]));
        return tabView;
    }

    @Override
    public void initView() {
        // The host context is cast to both FragmentHome and FragmentActivity, so this fragment
        // only works inside an activity that is a FragmentHome; that activity is also passed to
        // TabManager as its listener.
        homeFragment = (FragmentHome) context;
        // The loop bound comes from iconResIds, so titleResIds and tabClasses need at least as
        // many entries.
        int len = iconResIds.length;
        FileLogger.logWithTag(TAG, "initView");
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // setup() has to run before any tab is added, because the TabHost comes from the layout
        // rather than from a TabActivity.
        tabHost.setup();
        tabManager = new TabManager((FragmentActivity) context, FragmentAccount.this, tabHost, R.id.realtabcontent);
        tabManager.setListener(homeFragment);
        /**
         * 重点部分，创建选项卡名称和图标
         */
        for (int i = 0; i < len; i++) {
            // 创建一个选项卡
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(titleResIds[i])).setIndicator(createTabView(i));
            // Each tab's tag is its localized title string, and its fragment class goes to
            // TabManager with null arguments.
            tabManager.addTab(tabSpec, tabClasses[i], null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, null);
        // rootView is assigned before the superclass hook runs; the host activity is then stored
        // in ZFTApp's activity map under the key TradeRecordHomeAct.
        super.onCreateView(inflater, container, savedInstanceState);
        ((ZFTApp) ((Activity) context).getApplication())
                .getActivities().put("TradeRecordHomeAct", (Activity) context);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setHeadView() {
        super.setHeadView();
    }


}
