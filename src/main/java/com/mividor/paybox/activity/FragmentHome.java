/*
 * Main screen. onCreate builds a FragmentTabHost with one tab per entry in tabIcons and restores
 * the selected tab from saved state. It also stores BleManager.getInstance(this) and calls
 * UpdateManager.checkUpdate. onResume asks the user to turn Bluetooth on when it is off, at most
 * once per four-second window. The back key needs two presses within three seconds to exit, and
 * exitHandler clears exitPending when that window ends. Clicks on head_back and head_operate open
 * PersonalAct or DeviceManageAct when AppStatus is busy, and LoginAct otherwise.
 */
package com.mividor.paybox.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.TabManager;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.UpdateManager;
import com.mividor.paybox.view.FragmentAccount;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.view.personal.PersonalFragment;
import com.mividor.paybox.widget.ScrollWidget;

/**
 * 主界面
 * 
 */
public class FragmentHome extends BaseFragmentActivity implements View.OnClickListener,TabManager.OnTabSwitchListener,ScrollWidget.OnScrollListener{

    /**
     * Tab position in the host: 0 is the FragmentApply tab, 1 the PersonalFragment tab.
     */
    public enum FragmentTab {
        FRAGMENTAPPLY(0), FRAGMENTPERSONAL(1);
        
        public int index;
        
        FragmentTab(int index) {
            this.index = index;
        }
    }
    
    private String tempText, pendingText;
    private static final String LOG_TAG = "FragmentHome";
    
    private FragmentTab currentTab;
    
    /** 退出应用标识 */
    private boolean exitPending = false;

    
    /**
     * UI
     */
    private FragmentTabHost tabHost;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private LayoutInflater inflater;

    /**
     * tabIcons, tabTitles and tabFragments are read by the same index. initTabs creates
     * tabIcons.length tabs, so the other two arrays need at least that many entries.
     */
    private int[] tabIcons = {
            R.drawable.tab_apply_btn,R.drawable.tab_personal_btn,R.drawable.tab_account_btn
    };
    
    private int[] tabTitles = {
            R.string.home, R.string.home_personal, R.string.home_account
    };
    
    private Class[] tabFragments = {
        FragmentApply.class, PersonalFragment.class, FragmentAccount.class
    };
    
    // 蓝牙控制相关
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    /**
     * Set when the enable prompt is shown and cleared four seconds later, so onResume calls inside
     * that window do not show the prompt again.
     */
    private boolean bluetoothRequested = false;
    /**
     * Static, so all FragmentHome instances share it and each onCreate sets it again. onResume
     * relies on onCreate having run first.
     */
    private static BleManager bleClient = null;
    
    /**
     * Starts on FRAGMENTAPPLY, so initTabs opens tab 0 unless saved state names another tab.
     */
    public FragmentHome() {
        this.currentTab = FragmentTab.FRAGMENTAPPLY;
    }
    
    /**
     * 方法描述：初始化Tab的页卡
     */
    private void initTabs() {
        
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // The layout set in onCreate must contain the tabhost and my_content, where the tab
        // fragments are placed.
        tabHost.setup(this, getSupportFragmentManager(), R.id.my_content);
        
        // add fragment to tab host
        int tabsNum =  tabIcons.length;
        for (int i = 0; i < tabsNum; i++) {
            // The tab's tag is its title string; onSaveInstanceState stores that tag and onCreate
            // restores the tab by it.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec( getString(tabTitles[i]) );
            tabSpec.setIndicator( createTabView(i) );
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        
        // setup curr fragment tab
        tabHost.setCurrentTab(currentTab.index);
        tabHost.getTabWidget().setDividerDrawable(null);
        
    }
    
    private View createTabView(int index) {
        
        // inflater must already be set, which onCreate does before initTabs. The view is inflated
        // without a parent and becomes the tab's indicator.
        View tabView = inflater.inflate(R.layout.tab_item_view, null);
        
        TextView textView = (TextView) tabView.findViewById( R.id.textview );
        textView.setText( getString( tabTitles[index] ) );
        
        ImageView imgView = (ImageView) tabView.findViewById(R.id.tab_image);
        imgView.setImageResource( tabIcons[index] );
        if (("ssf,ws,pay91,xpzf,tts,jzg,jzg_,ddp,ddp_m").indexOf(AppConfig.channelName) != -1)
        {
            
        }
        else if (("gongfu,jsb,yzf,kfb").indexOf(AppConfig.channelName) != -1)
        {
            
        }
        
        return tabView;
    }
    
    
    @Override
    public void onScroll(float position) {
        
    }
    
    public void setCurrentTab(FragmentTab tab) {
        
        // Only stores the value. initTabs reads it in onCreate and onStart logs it, so calling
        // this later does not change the visible tab.
        this.currentTab = tab;
        
        switch (tab) {
        case FRAGMENTAPPLY:
           
            break;
        
         
        case FRAGMENTPERSONAL:
            
            break;
        }
    }
    
    @Override
    public void onTabSelected(String tabName) {
        this.pendingText = tabName;
        
    }
    
    public FragmentTab getCurrentTab() {
        return currentTab;
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back://点击左上角头像进入个人中心，如果未登录则跳转到登录界面
                // AppStatus busy picks the target. BaseActivity's logout success sets it false,
                // after which both buttons open LoginAct, each with its own LoginK value.
                if (AppStatus.getInstance().isBusy())
                {
                    Intent intent = new Intent(this, PersonalAct.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.putExtra("LoginK", "home");
                    startActivity(intent);
                }
                break;
            case R.id.head_operate://点击右上角进入设备管理，如果未登录则跳转到登录界面
                if (AppStatus.getInstance().isBusy())
                {
                    Intent deviceSetIntent = new Intent(this, DeviceManageAct.class);
                    startActivity(deviceSetIntent);
                }
                else
                {
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.putExtra("LoginK", "deviceManager");
                    startActivity(intent);
                }
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        // Order matters: createTabView uses inflater, and initTabs finds the tabhost in the
        // layout. The saved tag is applied only after the tabs exist.
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.fragment_home);
        initTabs();
        if (savedInstanceState != null)
        {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        bleClient = BleManager.getInstance(FragmentHome.this);
        FileLogger.logWithTag(LOG_TAG, "onCreate");
        UpdateManager.checkUpdate(this);
        com.h.b.c_2.d(false);
        com.h.b.c_2.a(this, com.h.b.c_2.a_2.E_UM_NORMAL);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * 重写系统返回键，点击两次，间隔为3秒，退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press sets exitPending, shows the hint and schedules PAGE_LIMIT_MSG in
            // 3000 ms. Returning false without calling super keeps that press from reaching the
            // default back handling. A second press before the message arrives clears the saved
            // street, calls exit and falls through to super. Example: presses at 0 s and 2 s exit;
            // presses at 0 s and 3.5 s only show the hint twice.
            if (exitPending == false) {
                exitPending = true;
                ToastUtils.showToast(this, getString(R.string.common_back_exit));
                //发生延迟执行去调用
                exitHandler.sendEmptyMessageDelayed(PAGE_LIMIT_MSG,3*1000);
                return false;
            } else {
                PrefsHelper.getInstance().saveStreet(this, "");
                exit();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        com.h.b.c_2.b(LOG_TAG);
        com.h.b.c_2.a(this);
    }
    
    /**
     * 方法描述：退回到页面之后，是否已经启动蓝牙，如果没有请求打开蓝牙，有个4秒延迟，在这期间就算没有打开也不提示用户
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Example: with Bluetooth off, the prompt is shown and the flag is set. Returning from the
        // prompt within 4 s with Bluetooth still off does not prompt again, while a resume after
        // the reset prompts again.
        if (!bleClient.isBluetoothEnabled() && !bluetoothRequested)
        {
            //如果蓝牙未开启，则弹框提示需要开启蓝牙
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQUEST_ENABLE_BLUETOOTH);
            bluetoothRequested = true;
            //设置4秒延迟
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothRequested = false;
                }
            }, 4000);
        }
        com.h.b.c_2.a(LOG_TAG);
        com.h.b.c_2.b(this);
    }
    
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab's tag, its title string, for the restore in onCreate.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // BaseActivity.onStart has already applied the status bar handling before this log line.
        FileLogger.logWithTag(LOG_TAG, "onStart tabPage="+currentTab.index);
    }
    
    /** 退出应用 */
    public static final int PAGE_LIMIT_MSG = 10000;
    /**
     * Timer for the double back press: PAGE_LIMIT_MSG, sent by onKeyDown, resets exitPending, and
     * every other code is ignored.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case PAGE_LIMIT_MSG:
                    exitPending = false;
                    break;
                default:
                    break;
            }
        }
    };
    
   private void logInfo(String message){
       // Writes under LOG_TAG, the same tag onCreate and onStart log with.
       FileLogger.logWithTag(LOG_TAG, message);
   }
}
