/*
 * Main bracelet settings menu: each row opens a settings screen, and a status line shows whether a
 * bracelet is bound and whether it is connected over GATT. The bound bracelet's MAC and the
 * Bluetooth adapter and manager are read from static fields on FragmentApply, so what is shown
 * depends on those being set before this screen opens. refreshConnectStatus sets the status line
 * on creation and on a setting-init broadcast. A receiver registered in onCreate and removed in
 * onDestroy updates the status, the firmware version and the visibility of the version row as
 * disconnect, service discovery, bind and unbind broadcasts arrive. Sleep time and firmware update
 * open only when FragmentApply reports a connected bracelet; otherwise a toast asks the user to
 * connect first.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.apply.shenzhentong.ShenZhenTongRechargeAct;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.view.FragmentApply;

/**
 * 设置主界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout layBound;                //绑定手环
    private RelativeLayout layPersonal;             //个人界面
    private RelativeLayout layClock;
    private RelativeLayout layLostFind;              //防丢器设置

    private RelativeLayout laySleepTime;
    /**
     * Hidden while no bracelet MAC is stored, and shown again when the bound broadcast arrives.
     */
    private RelativeLayout layBraceletVersion;      //手环固件版本
    private TextView tvBraceletVersion;             //手环版本
    private RelativeLayout layVoice;                //语音识别
    private RelativeLayout laySim;                  //sim卡充值
    private RelativeLayout layFirmware;               //固件升级
    private RelativeLayout layLostBracelet;           //防丢手环

    private TextView tvBack;                        //返回
    private TextView tvConnectStatus;               //连接状态
    /**
     * Divider shown and hidden together with the version row.
     */
    private ImageView ivLineBg;                     //顶层背景
    private BleManager bleManager;

    private SettingsStore profile;

    private byte[] sequenceBytes={
            0,
            1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
            20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
            30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
            40, 41, 42, 43, 44, 45, 46, 47, 48, 49,
            50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
            60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
            70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
            70, 71, 72, 73, 74, 75, 76, 77, 78, 79
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        profile = new SettingsStore(SettingActivity.this);
        // Stays registered until onDestroy; every branch of onReceive writes to views looked up in
        // bindViews.
        registerReceiver(syncReceiver, createSyncFilter());

        bleManager = BleManager.getInstance(SettingActivity.this);
        bindViews();
        // Must come after bindViews, because it writes into tvConnectStatus.
        refreshConnectStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(syncReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                retValue = true;
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }
        return retValue;
    }

    private void bindViews() {

        tvBack = (TextView) findViewById(R.id.set_tv_back);
        layBound = (RelativeLayout) findViewById(R.id.setting_lay_bound);
        layPersonal = (RelativeLayout) findViewById(R.id.setting_lay_personal);
        layClock= (RelativeLayout) findViewById(R.id.setting_lay_clock);
        layLostFind = (RelativeLayout) findViewById(R.id.setting_lay_lost_find);
        laySleepTime = (RelativeLayout) findViewById(R.id.setting_lay_sleep_time);
        layBraceletVersion= (RelativeLayout) findViewById(R.id.setting_lay_bracelet_version);
        layVoice = (RelativeLayout) findViewById(R.id.setting_lay_voice_recognition);
        laySim = (RelativeLayout) findViewById(R.id.setting_lay_sim);
        ivLineBg = (ImageView) findViewById(R.id.line_bg);
        layFirmware = (RelativeLayout) findViewById(R.id.update_lay_firmware);
        layLostBracelet = (RelativeLayout) findViewById(R.id.setting_lay_lost_shouhuan);
        tvConnectStatus = (TextView) findViewById(R.id.setting_tv_connect_status);

        tvBraceletVersion = (TextView) findViewById(R.id.setting_tv_bracelet_version_value);
        // The stored float is shown through Float.toString, so a version of 1.2f appears as "1.2".
        tvBraceletVersion.setText(Float.toString(profile.getBraceletVersion()));
        // With no bound MAC, the version row and its divider are hidden; the bound broadcast shows
        // them again.
        if(CommonUtil.isEmpty(FragmentApply.myBraceletMac)){
            layBraceletVersion.setVisibility(View.GONE);
            ivLineBg.setVisibility(View.GONE);
        }

        tvBack.setOnClickListener(this);
        layBound.setOnClickListener(this);
        layPersonal.setOnClickListener(this);
        layClock.setOnClickListener(this);
        layLostFind.setOnClickListener(this);
        laySleepTime.setOnClickListener(this);
        layBraceletVersion.setOnClickListener(this);
        layVoice.setOnClickListener(this);
        laySim.setOnClickListener(this);
        layFirmware.setOnClickListener(this);
        layLostBracelet.setOnClickListener(this);
    }

    private void goBack() {
        SettingActivity.this.finish();
    }

    /**
     * Has three outcomes: no stored MAC shows the unbound text; otherwise the GATT connection
     * state of that device is queried, and only STATE_CONNECTED shows connected, while connecting,
     * disconnecting and disconnected all show the disconnected text.
     */
    private void refreshConnectStatus(){
        if(!CommonUtil.isEmpty(FragmentApply.myBraceletMac)){
            // getRemoteDevice builds a device object for the address without scanning, and throws
            // IllegalArgumentException if the address is not a valid Bluetooth address.
            BluetoothDevice device= FragmentApply.bluetoothAdapter.getRemoteDevice(FragmentApply.myBraceletMac);
            int connectStatus= FragmentApply.bluetoothManager.getConnectionState(device,BluetoothProfile.GATT);
            if(connectStatus != BluetoothProfile.STATE_CONNECTED ){
                tvConnectStatus.setText(R.string.setting_text_ble_disconnect);
            }else {
                tvConnectStatus.setText(R.string.setting_text_ble_connected);
            }
        }else {
            tvConnectStatus.setText(R.string.setting_text_bound_unbound);
        }
    }

    @Override
    public void onClick(View v) {
        // The bracelet version and voice rows are registered as click targets but have no case
        // here, so tapping them does nothing.
        switch (v.getId()) {
            case R.id.set_tv_back:
                finish();
                break;

            case R.id.setting_lay_lost_find:
                startActivity(new Intent(SettingActivity.this, FindActivity.class));
                break;

            case R.id.setting_lay_bound:
                startActivity(new Intent(SettingActivity.this, ScanActivity.class));
                break;

            case R.id.setting_lay_personal:
                startActivity(new Intent(SettingActivity.this, PersonalActivity.class));
                break;

            case R.id.setting_lay_clock:
                startActivity(new Intent(SettingActivity.this, ClockActivity.class));
                break;

            case R.id.setting_lay_sim:
                startActivity(new Intent(SettingActivity.this, ShenZhenTongRechargeAct.class));
                break;

            case R.id.setting_lay_lost_shouhuan:
                startActivity(new Intent(SettingActivity.this, BraceletSettActivity.class));
                break;

            case R.id.setting_lay_sleep_time:
                // Sleep time and firmware update share the same gate:
                // FragmentApply.isBraceletConnected must be true, otherwise a long toast is shown
                // and no screen opens.
                if (FragmentApply.isBraceletConnected()) {
                    startActivity(new Intent(SettingActivity.this, SleepTimeActivity.class));
                } else {
                    MessageManager.getInstance().showToast(SettingActivity.this, getString(R.string.connect_ble_first_please), Toast.LENGTH_LONG);
                }
                break;

            case R.id.update_lay_firmware:
                if (FragmentApply.isBraceletConnected()) {
                    startActivity(new Intent(SettingActivity.this, FirmwareUpdateActivity.class));
                } else {
                    MessageManager.getInstance().showToast(SettingActivity.this, getString(R.string.connect_ble_first_please), Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Covers the seven actions that onReceive distinguishes, including the setting-init action
     * that edit screens send after saving.
     */
    private IntentFilter createSyncFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_MAC_BOUNDED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT");
        return intentFilter;
    }

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC");

            //蓝牙连接
            if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED")) {
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED")) {
                // On disconnect, whether a MAC is still stored decides between the disconnected
                // and the unbound text, matching the rule in refreshConnectStatus.
                if(!CommonUtil.isEmpty(FragmentApply.myBraceletMac)){
                    tvConnectStatus.setText(R.string.setting_text_ble_disconnect);
                }else {
                    tvConnectStatus.setText(R.string.setting_text_bound_unbound);
                }
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED")) {
                // The version text is re-read from the store each time services are discovered.
                tvBraceletVersion.setText(Float.toString(profile.getBraceletVersion()));

                if(!CommonUtil.isEmpty(FragmentApply.myBraceletMac)){
                    // Sets the connected text only when the adapter is on and the device's GATT
                    // state is connected; otherwise the status text is left as it was.
                    if(FragmentApply.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){
                        BluetoothDevice device= FragmentApply.bluetoothAdapter.getRemoteDevice(FragmentApply.myBraceletMac);
                        int connectStatus= FragmentApply.bluetoothManager.getConnectionState(device,BluetoothProfile.GATT);
                        if(connectStatus == BluetoothProfile.STATE_CONNECTED ){
                            tvConnectStatus.setText(R.string.setting_text_ble_connected);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE")) {

            } else if(intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_MAC_BOUNDED")){
                // On bind, the status shows connected without querying the manager, and the
                // version row and divider become visible.
                tvConnectStatus.setText(R.string.setting_text_ble_connected);
                layBraceletVersion.setVisibility(View.VISIBLE);
                ivLineBg.setVisibility(View.VISIBLE);

            } else if(intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND")){
                // Unbind reverses the bind branch: the unbound text is shown and the version row
                // and divider are hidden.
                tvConnectStatus.setText(R.string.setting_text_bound_unbound);
                layBraceletVersion.setVisibility(View.GONE);
                ivLineBg.setVisibility(View.GONE);
            }else if(intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT")){
                // Setting init runs the full status check again rather than trusting the last
                // broadcast.
                refreshConnectStatus();
            }
        }
    };

}
