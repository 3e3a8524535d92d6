/*
 * Scans for nearby BLE bracelets, lets the user connect to one, and then runs a command handshake
 * with the bracelet and a server request to bind it to the user or to unbind it. Scan results from
 * BleManager.ScanCallback fill DeviceListAdapter, which keeps one scan record per MAC. Tapping a
 * row connects to that device. The services-discovered broadcast then calls verifyDevice, which
 * needs the stored scan record to choose the first command. Later notifications reaching
 * bleReceiver move the bindStep/bindAction strings forward, trigger the HTTP bind or unbind calls,
 * and update the static bracelet state in FragmentApply, SettingsStore and the session login user.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.ble.api.HexUtils;
import com.mividor.paybox.util2.Logger;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.database.ClockDao;
import com.telvitor.ble_bracelet_sim.database.SleepDatabase;
import com.telvitor.ble_bracelet_sim.database.StepDatabase;
import com.telvitor.ble_bracelet_sim.database.TimeStepDatabase;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.ble_bracelet_sim.util.LoadingDialogHelper;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.ScanRecordUtil;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.util2.PermissionUtils;
import com.mividor.paybox.view.FragmentApply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
* @des 扫描手环
*/
public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used for every Log.i call in this activity.
     */
    private final String tag = ScanActivity.class.getSimpleName();

    private RelativeLayout scanLayout;
    private RelativeLayout scanHintLayout;
    private RelativeLayout connectLayout;
    private LinearLayout listLayout;
    private ListView deviceList;
    private ProgressBar scanProgress;
    private Button removeBoundButton;
    private Button searchButton;
    private Button againButton;
    private RelativeLayout removeLayout;
    private TextView lostUnboundText;
    private TextView lostText;
    private TextView backText;
    private TextView batteryText;
    private TextView braceletText;
    private TextView chargeText;
    private ImageView settingImage;
    private ImageView batteryImage;
    private TextView snText;
    private TextView versionText;
    private ImageView unusedImage;

    /**
     * Non-null only while the charging animation is running; stopChargeAnimation treats null as
     * "not animating" and does nothing.
     */
    private AnimationDrawable chargeAnimation;

    private BleManager bleManager;
    private PaymentDetail loginUser;

    private boolean connecting = false;

    private SettingsStore settings;
    /**
     * MAC of the list row the user last tapped; tapping the same row again sets it back to null.
     * The receiver also uses it as the target when it answers unbind handshake replies.
     */
    private String selectedMac = null;
    private DeviceListAdapter deviceAdapter;
    /**
     * Null means no dialog is open. showProgress creates a dialog only when this is null, and the
     * cancel listener sets it back to null, so dismissProgress followed by showProgress opens a
     * fresh dialog.
     */
    private ProgressDialog progressDialog;

    private static final long SCAN_TIMEOUT_MS = 3000;
    /**
     * Request code checked in onActivityResult; a RESULT_CANCELED result for this code closes the
     * screen.
     */
    private final static int REQUEST_CLOSE = 1;
    public static final int RESULT_SCAN = 3;

    //---------绑定所需要的参数----------
    private String bindStep = "";
    /**
     * Bind state machine for UUID_2006 notifications: "read_sn", "bind_success" or
     * "unbind_success". The initial empty string matches none of them, so those notifications are
     * ignored until a handshake reply sets a step.
     */
    private String bindAction = "";
    /**
     * Index in commandQueue of the command sent most recently; -1 until a successful server bind
     * sets it to 0.
     */
    private int keyIndex = -1;
    /**
     * Commands sent to the bracelet one at a time after binding. Each UUID_2006 notification in
     * the "bind_success" step sends the next entry.
     */
    private List<byte[]> commandQueue = new ArrayList<byte[]>();
    //--------------------------------------
    private List<String> snList = new ArrayList<String>();
    private List<byte[]> dataQueue = new ArrayList<byte[]>();

    /**
     * When a bracelet is connected, queues a fixed hex query through FragmentApply.enqueueMessage
     * and shows the battery views; otherwise it hides them. The views only change visibility here;
     * their content comes from updateBattery or the charge animation.
     */
    private void refreshChargeState() {
        if (FragmentApply.isBraceletConnected()) {
            FragmentApply.enqueueMessage("A6010154");
            batteryImage.setVisibility(View.VISIBLE);
            chargeText.setVisibility(View.VISIBLE);
            batteryText.setVisibility(View.VISIBLE);
        } else {//未连接手环
            batteryImage.setVisibility(View.GONE);
            chargeText.setVisibility(View.GONE);
            batteryText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a percentage to a ten-step icon and label, rounding down to the step's lower value. For
     * example, 85 is not above 90 but is above 80, so it shows the 80 icon and "80%". 100 or more
     * shows 100. Values from 0 to 10 show the lowest icon with the fixed text "5%". A negative
     * value only switches the image and leaves the text as it was.
     */
    private void updateBattery(int value) {
        if (value >= 100) {
            batteryImage.setImageResource(R.drawable.bracelet_battery100);
            batteryText.setText("100%");
        } else if (value > 90) {
            batteryImage.setImageResource(R.drawable.bracelet_battery90);
            batteryText.setText("90%");
        } else if (value > 80) {
            batteryImage.setImageResource(R.drawable.bracelet_battery80);
            batteryText.setText("80%");
        } else if (value > 70) {
            batteryImage.setImageResource(R.drawable.bracelet_battery70);
            batteryText.setText("70%");
        } else if (value > 60) {
            batteryImage.setImageResource(R.drawable.bracelet_battery60);
            batteryText.setText("60%");
        } else if (value > 50) {
            batteryImage.setImageResource(R.drawable.bracelet_battery50);
            batteryText.setText("50%");
        } else if (value > 40) {
            batteryImage.setImageResource(R.drawable.bracelet_battery40);
            batteryText.setText("40%");
        } else if (value > 30) {
            batteryImage.setImageResource(R.drawable.bracelet_battery30);
            batteryText.setText("30%");
        } else if (value > 20) {
            batteryImage.setImageResource(R.drawable.bracelet_battery20);
            batteryText.setText("20%");
        } else if (value > 10) {
            batteryImage.setImageResource(R.drawable.bracelet_battery10);
            batteryText.setText("10%");
        } else if (value >= 0) {
            batteryImage.setImageResource(R.drawable.bracelet_battery0);
            batteryText.setText("5%");//低电量默认显示5%
        } else {
            batteryImage.setImageResource(R.drawable.bracelet_battery00);
        }
        Log.i(tag, "电池电量:" + value);
    }

    /**
     * Switches between two mutually exclusive view sets. The bound set is unbind, battery,
     * settings, connection panel and list layout. The unbound set is the device list, scan area
     * and scan hint. Every view named here is set explicitly in both branches, so the result never
     * depends on the previous state.
     */
    private void showBoundView(boolean isBound) {
        if (isBound) {//已经绑定
            lostUnboundText.setVisibility(View.VISIBLE);
            lostText.setVisibility(View.VISIBLE);
            removeLayout.setVisibility(View.VISIBLE);
            batteryImage.setVisibility(View.VISIBLE);
            settingImage.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            deviceList.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
            scanHintLayout.setVisibility(View.GONE);
        } else {//未绑定
            lostUnboundText.setVisibility(View.GONE);
            lostText.setVisibility(View.GONE);
            removeLayout.setVisibility(View.GONE);
            batteryImage.setVisibility(View.GONE);
            settingImage.setVisibility(View.GONE);
            connectLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.VISIBLE);
            scanHintLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, which is the
     * main thread. Message 1001 redraws the battery from the shared FragmentApply.batteryLevel.
     * The handler also runs the delayed dialog dismissal and the delayed reconnect.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://更新电量为储存的值
                    updateBattery(FragmentApply.batteryLevel);
                    break;
            }
        }
    };

    /**
     * Posted by showProgress so that a progress dialog left open closes itself after the timeout.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
        }
    };

    /**
     * Does nothing if a dialog already exists, so the text of a second call is ignored while the
     * first dialog is up. A new dialog schedules dismissTask for 7000 ms later.
     */
    private void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(text);
            //7秒后自动关闭对话框
            uiHandler.postDelayed(dismissTask, 7000);
            // Removing the pending dismissTask on cancel stops a timer left over from this dialog
            // from closing a newer dialog created afterwards.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progressDialog = null;
                    uiHandler.removeCallbacks(dismissTask);
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Handles the four actions registered in buildReceiverFilter. It is registered without a
     * Handler, so onReceive runs on the main thread and can touch views directly. The MAC extra
     * says which bracelet sent the event.
     */
    private BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String mac = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC");
            if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED")) {
                Log.i(tag, mac + " is connected");
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED")) {
                // On disconnect the animation stops and the battery icon falls back to the
                // bracelet_battery00 image; the percentage text is left unchanged.
                stopChargeAnimation();
                batteryImage.setImageResource(R.drawable.bracelet_battery00);
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED")) {
                // verifyDevice sends the first handshake command, and message 1001 redraws the
                // battery from the stored level.
                verifyDevice(mac);
                uiHandler.sendEmptyMessage(1001);
            } else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE")) {
                // The payload bytes are turned into a hex string, and the characteristic UUID
                // extra chooses the branch below.
                String message = HexUtil.toHexString(intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA"));
                String notifyUuidStr = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");
                message = message.trim();
                Log.i(tag, notifyUuidStr + "-" + message);
                // UUID_2002 carries the charging status that the comment below describes.
                if (BleManager.UUID_2002.toString().equals(notifyUuidStr)) {
                    /*
                    手环充电状态
                    bit0	0:未插入电源
                            1：有插入电源
                    bit1	0:未充满
                            1：已充满
                     */
                    if (message.startsWith("54") && message.length() >= 12) {
                        // Two hex characters per byte, so characters 6 to 8 are the fourth byte;
                        // for example "54010103..." gives "03". Index 0 is taken as bit0 (power
                        // plugged) and index 1 as bit1 (full).
                        String appHexStr = message.substring(6, 8);
                        int bitArray[] = BraceletProtocol.hexToBitArray(appHexStr);
                        // No power or fully charged both stop the animation and show the stored
                        // percentage. Only "plugged and not full" starts the animation; the length
                        // check of at least 12 characters guards the substring call.
                        if (bitArray[0] == 0 || bitArray[1] == 1) {//未充电或者已经充满状态，状态停止，显示百分比
                            uiHandler.sendEmptyMessage(1001);
                            stopChargeAnimation();
                        } else if (bitArray[0] == 1) {
                            startChargeAnimation();
                        }
                    }
                } else if (BleManager.UUID_2003.toString().equals(notifyUuidStr)) {
                    // Either accepted reply starts binding: the step becomes "read_sn" and cmdFa
                    // is sent on UUID_2005, so the next UUID_2006 notification is read as the
                    // serial number.
                    if (message.startsWith("a80101") || message.startsWith("a70101")) {
                        //验证通过,自动绑定
                        bindStep = "read_sn";
                        bindAction = "bind_bracelet";
                        byte[] data = HexUtils.hexStringToBytes(CommandCodes.cmdFa);
                        bleManager.sendBytes(mac, data, BleManager.UUID_2005);
                    } else if (message.startsWith("fd0101") || message.startsWith("fc0101")) {
                        // The reply is acted on only while the progress dialog is open, which
                        // showUnbindDialog and a list tap both ensure. The same fixed command is
                        // then sent to selectedMac on UUID_2001.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            //校验通过可以解绑
                            bleManager.sendHexString(selectedMac, "A401010901", BleManager.UUID_2001);
                        }
                    } else if (message.startsWith("a40101")) {
                        // With no bracelet bound, this reply leads to the same command
                        // verifyDevice sends for an unbound code, after a 100 ms delay. With a
                        // bracelet bound and the progress dialog open, the unbind is reported to
                        // the server instead.
                        if (CommonUtil.isEmpty(FragmentApply.myBraceletMac)) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    bleManager.sendHexString(selectedMac, "A80101" + FragmentApply.phoneMacAdr, BleManager.UUID_2001);
                                }
                            }, 100);
                        } else if (!CommonUtil.isEmpty(FragmentApply.myBraceletMac)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                //解绑成功
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("tradeId", "c_unbindBracelet");
                                params.put("bracelet_sn", FragmentApply.braceltSn);
                                HttpRequest.send(ScanActivity.this, AppConfig.unbindBraceletUrl, params, new HttpCallback() {
                                    @Override
                                    public void onSuccess(StoreHolder res, String tag) {
                                        dismissProgress();
                                        String succeed = res.getRecord().getHeaderText("succeed");
                                        // Only the header value "true" counts as success. Local
                                        // data is cleared first, then the step becomes
                                        // "unbind_success" and cmdF8 is sent over UUID_2005 to the
                                        // same MAC. Any other value shows the server's errMsg
                                        // header.
                                        if ("true".equals(succeed)) {
                                            unbindLocally();
                                            MessageManager.getInstance().showToast(getApplicationContext(), getString(R.string.scan_text_unbound_right), 1);
                                            bindStep = "unbind_success";
                                            byte[] data = HexUtils.hexStringToBytes(CommandCodes.cmdF8);
                                            bleManager.sendBytes(mac, data, BleManager.UUID_2005);
                                        } else {
                                            String errorMessage = res.getRecord().getHeaderText("errMsg");
                                            MessageManager.getInstance().showToast(getApplicationContext(), errorMessage, 1);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        dismissProgress();
                                        MessageManager.getInstance().showToast(getApplicationContext(), getString(R.string.scan_text_unbound_wrong), 1);
                                    }
                                });
                            }
                        }
                    }
                } else if (BleManager.UUID_2006.toString().equals(notifyUuidStr)) {
                    // Removing whitespace and upper-casing makes the startsWith and equals checks
                    // against the CommandCodes strings independent of spacing and letter case in
                    // the incoming hex.
                    message = message.replaceAll("\\s", "").toUpperCase(Locale.CHINA);
                    if ("read_sn".equals(bindStep)) {
                        if (message.startsWith(CommandCodes.cmdFa)) {
                            // The serial is what remains after every occurrence of cmdFa followed
                            // by "05" is removed. For a message of cmdFa + "05" + "XYZ", mac1 is
                            // "XYZ".
                            String mac1 = message.replaceAll(CommandCodes.cmdFa + "05", "");
                            Log.e("SN", mac1);
                            FragmentApply.braceltSn = mac1;
                            // The serial is always stored, but the server bind runs only when the
                            // handshake set bindAction to "bind_bracelet".
                            if ("bind_bracelet".equals(bindAction)) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("tradeId", "c_bindBracelet");
                                params.put("bracelet_sn", mac1);
                                params.put("bracelet_bluetooth_mac", mac);
                                // Sends the bracelet serial together with the BLE MAC reported by
                                // the broadcast, not selectedMac.
                                HttpRequest.send(ScanActivity.this, AppConfig.bindBraceletUrl, params, new HttpCallback() {
                                    @Override
                                    public void onSuccess(StoreHolder res, String tag) {
                                        dismissProgress();
                                        String succeed = res.getRecord().getHeaderText("succeed");
                                        // On success the MAC is recorded in three places: the
                                        // FragmentApply static, SettingsStore and the login user's
                                        // bankCode field. All three are cleared together again in
                                        // unbindLocally.
                                        if ("true".equals(succeed)) {
                                            ToastUtils.showToast(ScanActivity.this, "手环绑定成功");
                                            FragmentApply.myBraceletMac = mac;
                                            settings.setBoundMac(mac);
                                            loginUser.setBankCode(mac);
                                            bindStep = "bind_success";
                                            commandQueue.clear();
                                            String userId = res.getRecord().getBodyText("user_id");
                                            String tempUserId = "0000000000" + userId;
                                            // Left-pads the user id to exactly ten characters:
                                            // "123" becomes "0000000000123", and its last ten
                                            // characters are "0000000123". An id longer than ten
                                            // characters keeps only its last ten.
                                            userId = tempUserId.substring(tempUserId.length() - 10);
                                            String secretKey = res.getRecord().getBodyText("secret_key");
                                            // The queue holds the user-info command first and the
                                            // secret-key command second; the order they are sent
                                            // follows the list order.
                                            byte[] cmdUserInfo = HexUtils.hexStringToBytes(CommandCodes.cmdF6 + userId);
                                            byte[] cmdSecretKey = HexUtils.hexStringToBytes(CommandCodes.cmdF5 + secretKey);
                                            commandQueue.add(cmdUserInfo);
                                            commandQueue.add(cmdSecretKey);
                                            // Only the first command is sent now; the
                                            // "bind_success" branch sends each later one when the
                                            // bracelet answers on UUID_2006.
                                            keyIndex = 0;
                                            byte[] data = commandQueue.get(keyIndex);
                                            bleManager.sendBytes(FragmentApply.myBraceletMac, data, BleManager.UUID_2005);
                                            // The MAC is now set, so refreshLayout shows the bound
                                            // view, and refreshChargeState queries the battery
                                            // before the activity moves to the home screen with
                                            // CLEAR_TOP.
                                            refreshLayout();
                                            refreshChargeState();
                                            //绑定成功，跳转主页面
                                            Intent newIntent = new Intent(ScanActivity.this, FragmentHome.class);
                                            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(newIntent);
                                        } else {
                                            String errorMessage = res.getRecord().getHeaderText("errMsg");
                                            ToastUtils.showToast(ScanActivity.this, errorMessage);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        dismissProgress();
                                        ToastUtils.showToast(ScanActivity.this, "手环绑定失败");
                                    }
                                });
                            }
                        }
                    } else if ("bind_success".equals(bindStep)) {
                        // size is the last valid index, 1 with the two queued commands. With
                        // keyIndex 0 the secret-key command is sent and keyIndex becomes 1; the
                        // next notification finds keyIndex equal to size and sends nothing more.
                        // The notification content does not affect this advance.
                        int size = commandQueue.size() - 1;
                        if (keyIndex < size) {
                            keyIndex++;
                            byte datas[] = commandQueue.get(keyIndex);
                            bleManager.sendBytes(FragmentApply.myBraceletMac, datas, BleManager.UUID_2005);
                        } else if (keyIndex == size) {
                        }
                        if (!CommandCodes.cmdF6.startsWith(message) && CommandCodes.cmdF5.startsWith(message)) {
                        }
                    } else if ("unbind_success".equals(bindStep)) {
                        if (message.equals(CommandCodes.cmdF8)) {
                        }
                    }
                }
            }
        }
    };

    //扫描结果回调接口
    private BleManager.ScanCallback scanCallback = new BleManager.ScanCallback() {
        @Override
        public void onScanStarted() {
            runOnUiThread(new Runnable() {
                public void run() {
                    scanProgress.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    againButton.setVisibility(View.GONE);
                    deviceAdapter.clear();
                }
            });
        }

        @Override
        public void onScanStopped() {
            runOnUiThread(new Runnable() {
                public void run() {
                    scanProgress.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    againButton.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Devices with a null name, or a name that does not start with "TTC", are
                    // never listed, so verifyDevice can only find scan records for listed devices.
                    if (device.getName() != null && device.getName().startsWith("TTC")) {
                        deviceAdapter.addDevice(device, rssi, scanRecord);
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    private void unbindAlone() {
    }

    /**
     * cancel() fires the dialog's cancel listener, which clears the field and removes the pending
     * timeout. The LoadingDialogHelper dialog opened by showUnbindDialog is closed as well.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        LoadingDialogHelper.dismissDialog();
    }

    /**
     * Clears every trace of the bound bracelet: the shared MAC and low-battery flag, the stored
     * MAC, the login user's bankCode, and anti-lost (disabled, value reset to 119). It also resets
     * the clock switches and deletes today's sleep, step and time-step rows, keyed by a yyyy-MM-dd
     * date string. Other components are told through ACTION_MAC_UNBOUND. The final refreshLayout
     * then sees an empty MAC, shows the scan view and may start a new scan.
     */
    private void unbindLocally() {
        LoadingDialogHelper.dismissDialog();
        FragmentApply.hasBattLow = false;
        FragmentApply.myBraceletMac = null;
        settings.setBoundMac(null);
        loginUser.setBankCode(null);
        settings.setAntiLostEnable(false);
        settings.setAntiLostValue(119);
        ClockDao clockDao = new ClockDao(this);
        // Runs for ids 1 to 4 and sets each one's switch value to 2.
        for (int i = 1; i < 5; i++) {
            clockDao.updateSwitch(i, 2);
        }
        clockDao.close();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        SleepDatabase sleepDb = new SleepDatabase(this);
        sleepDb.deleteSleepByDay(day);
        sleepDb.close();
        StepDatabase stepDb = new StepDatabase(this);
        stepDb.deleteStep(day);
        stepDb.close();
        TimeStepDatabase timeStepDb = new TimeStepDatabase(this);
        timeStepDb.deleteTimeSteps(day);
        timeStepDb.close();
        sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND"));
        refreshLayout();
    }


    /**
     * Caches the three child views of a list row so that getView calls findViewById only when a
     * row is first inflated.
     */
    static class DeviceViewHolder {
        TextView nameText;
        TextView macText;
        ImageView signalImage;
    }

    private void startChargeAnimation() {
        // The drawable is read back after setImageResource, and the cast to AnimationDrawable
        // depends on that resource being an animation list.
        batteryImage.setImageResource(R.drawable.bracelet_anim_battery_charge);
        chargeAnimation = (AnimationDrawable) batteryImage.getDrawable();
        braceletText.setVisibility(View.VISIBLE);
        chargeAnimation.start();
    }

    /**
     * Only hides the label and stops the animation. The battery image is replaced by the callers
     * instead: by the disconnect branch or by message 1001.
     */
    private void stopChargeAnimation() {
        if (chargeAnimation != null) {
            chargeAnimation.stop();
            chargeAnimation = null;
            braceletText.setVisibility(View.GONE);
        }
    }

    /**
    * @des 广播接收器的过滤条件
    */
    private IntentFilter buildReceiverFilter() {
        // The four actions match the four branches in bleReceiver one for one.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
        return filter;
    }

    /**
     * Confirming sends the fixed unbind command to the bound MAC on UUID_2001 and opens both
     * progress indicators. The open progressDialog is what lets the later UUID_2003 replies
     * continue the unbind.
     */
    public void showUnbindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.scan_text_unbound_dialog_title));
        builder.setMessage(getString(R.string.scan_text_unbound_dialog_message));
        builder.setNegativeButton(getString(R.string.scan_text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //取消解绑
            }
        });
        builder.setPositiveButton(getString(R.string.scan_text_unbound_dialog_unbound), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                bleManager.sendHexString(FragmentApply.myBraceletMac, "A401010901", BleManager.UUID_2001);
                LoadingDialogHelper.showDialog(ScanActivity.this, getString(R.string.scan_btn_bound_remove_tip));
                showProgress(getString(R.string.scan_btn_bound_remove_tip));
            }
        });
        builder.show();
    }

    /**
     * devices and rs are parallel lists that share row indexes, while scanData is keyed by MAC
     * address. The adapter is also the list's click listener, so tapping a row starts the
     * connection.
     */
    private class DeviceListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<BluetoothDevice> devices;
        private ArrayList<Integer> rs;
        private HashMap<String, byte[]> scanData;
        private LayoutInflater inflater;

        public DeviceListAdapter() {
            devices = new ArrayList<BluetoothDevice>();
            rs = new ArrayList<Integer>();
            scanData = new HashMap<String, byte[]>();
            inflater = ScanActivity.this.getLayoutInflater();
        }

        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        /**
         * scanData is left untouched, so scan records from earlier scans stay available to
         * getScanData after the list is emptied.
         */
        public void clear() {
            devices.clear();
            rs.clear();
            notifyDataSetChanged();
        }

        /**
         * Duplicates are detected with BluetoothDevice.equals, so a device seen again keeps its
         * first RSSI and scan record. Inside this method rs is the byte-array parameter, and
         * this.rs is the field list.
         */
        public void addDevice(BluetoothDevice device, int rsi, byte[] rs) {
            if (!devices.contains(device)) {
                this.devices.add(device);
                this.rs.add(rsi);
                scanData.put(device.getAddress(), rs);
            }
        }

        public byte[] getScanData(String mac) {
            return scanData.get(mac);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            DeviceViewHolder deviceViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bracelet_listitem_device_check, null);
                deviceViewHolder = new DeviceViewHolder();
                deviceViewHolder.macText = (TextView) convertView.findViewById(R.id.item_txt_mac);
                deviceViewHolder.nameText = (TextView) convertView.findViewById(R.id.item_txt_name);
                deviceViewHolder.signalImage = (ImageView) convertView.findViewById(R.id.item_iv_signal);
                convertView.setTag(deviceViewHolder);
            } else {
                deviceViewHolder = (DeviceViewHolder) convertView.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.length() > 0) {
                deviceViewHolder.nameText.setText(deviceName);
            } else {
                deviceViewHolder.nameText.setText(R.string.unknown_device);
            }
            deviceViewHolder.macText.setText(device.getAddress());
            // Maps RSSI in dBm to five signal icons. For example, -75 is not above -70 but is
            // above -80, so it gets rssi_4. Anything at -100 or lower gets rssi_1.
            if (rs.get(i) > -70) {
                deviceViewHolder.signalImage.setImageResource(R.drawable.bracelet_rssi_5);
            } else if (rs.get(i) > -80) {
                deviceViewHolder.signalImage.setImageResource(R.drawable.bracelet_rssi_4);
            } else if (rs.get(i) > -90) {
                deviceViewHolder.signalImage.setImageResource(R.drawable.bracelet_rssi_3);
            } else if (rs.get(i) > -100) {
                deviceViewHolder.signalImage.setImageResource(R.drawable.bracelet_rssi_2);
            } else {
                deviceViewHolder.signalImage.setImageResource(R.drawable.bracelet_rssi_1);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedMac != null && selectedMac.equals(getDevice(position).getAddress())) {
                selectedMac = null;
            } else {
                selectedMac = getDevice(position).getAddress();
            }
            notifyDataSetChanged();
            if (selectedMac != null) {
                try {
                    boolean isExsit = false;
                    for (int i = 0; i < deviceAdapter.getCount(); i++) {
                        if (selectedMac.equals(deviceAdapter.getDevice(i).getAddress())) {
                            isExsit = true;
                            break;
                        }
                    }
                    if (isExsit) {
                        boolean isSuccess = bleManager.connectDevice(selectedMac, false);
                        if (!isSuccess) {
                            bleManager.disconnectDevice(selectedMac);
                            //延迟200毫秒再连接
                            uiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    bleManager.connectDevice(selectedMac, false);
                                }
                            }, 200);
                        }
                        showProgress(getString(R.string.scan_text_bounding));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param mac
     * @description 验证设备厂商标志和手机MAC是否一致
     */
    protected void verifyDevice(String mac) {
        if (CommonUtil.isEmpty(FragmentApply.myBraceletMac)) {
            //验证获取手环MAC
            byte[] scanRecord = deviceAdapter.getScanData(mac);
            String code = ScanRecordUtil.extractMacAddress(scanRecord);
            float braceletVersion = ScanRecordUtil.parseDecimalValue(scanRecord);
            settings.setBraceletVersion(braceletVersion);
            Logger.info(code + "," + FragmentApply.phoneMacAdr + ";Version:" + braceletVersion);
            if (code.equals("000000000000")) {//未绑定
                bleManager.sendHexString(mac, "A80101" + FragmentApply.phoneMacAdr, BleManager.UUID_2001);
            } else if (code.equals(FragmentApply.phoneMacAdr)) {//绑定
                bleManager.sendHexString(mac, "A70101" + FragmentApply.phoneMacAdr, BleManager.UUID_2001);
            } else {
                bleManager.sendHexString(mac, "A401010901", BleManager.UUID_2001);
            }
        }
    }

    /**
     * Reads settings to fill the version field, so onCreate must create SettingsStore before
     * calling this method.
     */
    private void initViews() {
        backText = (TextView) findViewById(R.id.scan_tv_back);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
        scanHintLayout = (RelativeLayout) findViewById(R.id.scan_lay_xian);
        connectLayout = (RelativeLayout) findViewById(R.id.scan_lay_conn);
        listLayout = (LinearLayout) findViewById(R.id.scan_lay_layout);
        deviceList = (ListView) findViewById(R.id.scan_list_device);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progressbar);
        removeBoundButton = (Button) findViewById(R.id.scan_btn_remove_bound);
        removeLayout = (RelativeLayout) findViewById(R.id.scan_layout_remove);
        againButton = (Button) findViewById(R.id.scan_btn_agin);
        searchButton = (Button) findViewById(R.id.scan_btn_search);
        settingImage = (ImageView) findViewById(R.id.setting_image);
        lostUnboundText = (TextView) findViewById(R.id.scan_tv_device_lost_unbound);
        lostText = (TextView) findViewById(R.id.scan_tv_device_lost_text);
        batteryImage = (ImageView) findViewById(R.id.scan_iv_battery);
        batteryText = (TextView) findViewById(R.id.surplus_text);
        braceletText = (TextView) findViewById(R.id.shouhuan_text);
        chargeText = (TextView) findViewById(R.id.chatge_text);
        snText = (TextView) findViewById(R.id.sn_text);
        versionText = (TextView) findViewById(R.id.version_text);
        //显示序列号和固件版本
        snText.setText(FragmentApply.braceltSn);
        versionText.setText(Float.toString(settings.getBraceletVersion()));

        // The resource string is wrapped in an HTML underline tag so that it looks like a link.
        lostUnboundText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.scan_text_lost_unbound) + "<u>"));
        settingImage.setOnClickListener(this);
        againButton.setOnClickListener(this);
        lostUnboundText.setOnClickListener(this);
        backText.setOnClickListener(this);
        removeBoundButton.setOnClickListener(this);
    }

    /**
     * Same layout as showUnbindDialog, but confirming only runs unbindAlone and sends no bracelet
     * command.
     */
    public void showUnbindAloneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.scan_text_unbound_dialog_title));
        builder.setMessage(getString(R.string.scan_text_unbound_dialog_message_alone));
        builder.setNegativeButton(getString(R.string.scan_text_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //取消解绑
            }
        });
        builder.setPositiveButton(getString(R.string.scan_text_unbound_dialog_unbound_alone), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                unbindAlone();
            }
        });
        builder.show();
    }

    /**
    * @des 界面更新
    */
    private void refreshLayout() {
        if (CommonUtil.isEmpty(FragmentApply.myBraceletMac)) {
            showBoundView(false);
            if (PermissionUtils.requestLocationPermission(this, null)) {
                bleManager.scanLeDevices(true);//重新扫描
            }
        } else {
            showBoundView(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the REQUEST_CLOSE and RESULT_CANCELED pair closes this screen; every other result
        // goes to the base class.
        if (requestCode == REQUEST_CLOSE && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.scan_tv_back:
                finish();
                break;
            case R.id.setting_image:
                // The settings screen opens only while a bracelet is connected; otherwise a toast
                // asks the user to connect first.
                if (FragmentApply.isBraceletConnected()) {
                    intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                } else {
                    MessageManager.getInstance().showToast(this, getString(R.string.connect_ble_first_please), 1);
                }
                break;
            case R.id.scan_tv_device_lost_unbound:
                //单独解除绑定
                showUnbindAloneDialog();
                break;
            case R.id.scan_btn_agin:
                // The scan listener is registered again before each manual rescan, and the scan
                // starts only when PermissionUtils.requestLocationPermission returns true.
                if (PermissionUtils.requestLocationPermission(this, null)) {
                    bleManager.setScanListener(scanCallback);
                    bleManager.scanLeDevices(true);
                }
                break;
            case R.id.scan_btn_remove_bound:
                // With a bound MAC, unbinding needs a live GATT connection, which is checked
                // through BluetoothManager, because the unbind continues through the bracelet's
                // replies. With no bound MAC, only the local data is cleared.
                if (!CommonUtil.isEmpty(FragmentApply.myBraceletMac)) {
                    BluetoothDevice remoteDevice = FragmentApply.bluetoothAdapter.getRemoteDevice(FragmentApply.myBraceletMac);
                    int state = FragmentApply.bluetoothManager.getConnectionState(remoteDevice, BluetoothProfile.GATT);
                    if (state == BluetoothProfile.STATE_CONNECTED) {//连接状态解绑
                        showUnbindDialog();
                    } else {//非连接状态不能解绑
                        MessageManager.getInstance().showToast(getApplicationContext(), getString(R.string.scan_text_canot_unbound), 1);
                        return;
                    }
                } else {
                    unbindLocally();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. settings is needed by initViews, the adapter must exist before
        // initViews attaches it and before any broadcast reaches verifyDevice, and the receiver is
        // registered before the first refreshLayout can start a scan.
        super.onCreate(savedInstanceState);
        FragmentApply.ACTIVITY_STAK.add(this);
        setContentView(R.layout.activity_scan_bracelet);
        settings = new SettingsStore(this);
        bleManager = BleManager.getInstance(this);
        bleManager.setScanListener(scanCallback);
        // From Android 13 (TIRAMISU) a receiver can be registered with an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bleReceiver, buildReceiverFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bleReceiver, buildReceiverFilter());
        }
        deviceAdapter = new DeviceListAdapter();
        initViews();
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(deviceAdapter);
        loginUser = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        //载入界面
        refreshLayout();
        refreshChargeState();
        // The initial battery display uses shared state: the low-battery flag starts the charge
        // animation, and otherwise the stored level is drawn.
        if (FragmentApply.hasBattLow) {
            startChargeAnimation();
        } else {
            updateBattery(FragmentApply.batteryLevel);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and removes this activity from the
        // shared activity stack it joined there.
        super.onDestroy();
        unregisterReceiver(bleReceiver);
        FragmentApply.ACTIVITY_STAK.remove(this);
    }
}
