/*
 * Resumes an unfinished card top-up by exchanging command APDUs with a paired bracelet over BLE
 * and relaying parts of its replies to a chain of backend endpoints. A tap on the continue button
 * calls startRecharge, which queues commands in the static pendingApdus list and writes the first
 * one to characteristic UUID_2005. gattReceiver rebuilds each reply from framed notification
 * packets and hands the hex string to responseHandler. The handler sends the next queued command
 * or, once the last one is answered, acts on the numbered step: it builds a new batch or calls an
 * endpoint. The endpoint callbacks either queue more commands or end the run by opening the
 * success page, refunding, or re-enabling the button through showRetryError; the button's tag acts
 * as the lock that stops a second run from starting.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.mividor.paybox.util2.Logger;
import com.ble.api.HexUtils;
import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.protocol.CommandCodes;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.ErrorCodes;
import com.mividor.paybox.view.FragmentApply;
import com.mividor.paybox.widget.dialog.DialogManager;

import de.greenrobot.event.EventBus;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 深圳通充值未完成
 */

public class ShenZhenTongRechargeUnfnshAct extends BaseFragmentActivity implements View.OnClickListener {
    private static final String logTag2 = "SZTRechargeUnfnshAct";
    private BluetoothAdapter bluetoothAdapter;
    private BleManager bleClient;
    /**
     * Logged-in user's details from the session; onClick checks the GATT connection state of the
     * device whose address is this object's getBankCode() value.
     */
    private PaymentDetail userInfo;
    /**
     * Payload pieces of replies received on UUID_2005, appended by gattReceiver. It is cleared
     * only in startRecharge, so each string passed to responseHandler holds every fragment
     * received since the run began; the handler therefore reads only the tail of each reply.
     */
    private List<byte[]> receivedFragments = new ArrayList<>();


    /**
     * Commands of the current batch, written one per reply in list order; apduIndex points at the
     * one last written. Being static, these lists outlive this activity instance and can be
     * reached from other classes.
     */
    public static List<byte[]> pendingApdus = new ArrayList<>();//命令
    /**
     * Whitespace-free hex replies in arrival order. Some steps clear it and some do not, so from
     * step 5 to step 8 its indices span several batches.
     */
    public static List<String> receivedResponses = new ArrayList<>();//响应;
    /**
     * The ten commands returned by requestRecharge, apdu02 to apdu11 at indices 0 to 9; steps 5, 6
     * and 8 draw from it.
     */
    public static List<byte[]> cardApdus = new ArrayList<>();

    /**
     * Index in pendingApdus of the command last written; -1 before any run, and reset to 0 each
     * time a new batch is written.
     */
    private int apduIndex = -1;
    /**
     * Stage of the exchange, 1 to 10. responseHandler reads it only after the last command of a
     * batch has been answered, and each branch sets the next value before writing.
     */
    private int step = 0;
    public static final String rechargeAmountKey = "szt_recharge_amount";
    /**
     * Set to "recharge_sim" by startRecharge; until then responseHandler still records replies and
     * sends queued commands but runs no step logic.
     */
    private String mode = "";
    private Button continueButton;
    /**
     * Number of retCode 30 replies seen by requestRecharge during this activity; reset only when a
     * refund succeeds.
     */
    private int retryCount = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; gattReceiver sends each rebuilt reply here as msg.obj.
     */
    private Handler responseHandler = new Handler() {
        // Records each reply, then either writes the next command of the batch or, once the reply
        // to the last command arrives, runs the branch for the current step. Example: with two
        // commands queued and apduIndex 0, the first reply writes index 1; the second reply finds
        // apduIndex equal to lastIndex and runs the step. After a batch is cleared lastIndex is
        // -1, so later replies are only recorded.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            // Strips any whitespace from the hex text so every substring offset below counts hex
            // digits only.
            str = str.replaceAll("\\s", "");
            receivedResponses.add(str);
            Logger.info("rapdus:" + receivedResponses);
            Logger.info("最新的rapdu：" + str);
            int lastIndex = pendingApdus.size() - 1;
            if (apduIndex < lastIndex) {
                apduIndex++;
                byte[] data = pendingApdus.get(apduIndex);
                bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
            } else if (apduIndex == lastIndex) {
                // Step logic runs only in the mode set by startRecharge.
                if ("recharge_sim".equals(mode)) {
                    if (step == 1) {
                        // Step 1: builds a follow-up command from the fixed prefix and the reply's
                        // last byte; a reply ending in "...0812" gives "00C0000012". Steps 4, 7
                        // and 9 use the same pattern.
                        String retData = "00C00000" + str.substring(str.length() - 2);
                        pendingApdus.clear();
                        receivedResponses.clear();
                        byte[] request;
                        request = HexUtils.hexToBytes(retData);
                        pendingApdus.add(request);
                        step = 2;
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                    } else if (step == 2) {
                        // Step 2: the follow-up has been answered; writeKeyApdu is sent on its own
                        // as step 3.
                        pendingApdus.clear();
                        receivedResponses.clear();
                        pendingApdus.add(CommandCodes.writeKeyApdu);
                        step = 3;
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                    } else if (step == 3) {
                        // Takes the last 12 hex digits: 8 for a four-byte value and 4 for the
                        // status. A tail of "800000649000" gives content "80000064" and state
                        // "9000".
                        String str2 = str.substring(str.length() - 12);//8+4
                        String content = str2.substring(0, 8);
                        String state = str2.substring(8);
                        Logger.info("step:" + step + ",str2:" + state);
                        if ("9000".equals(state)) {
                            byte[] balance = HexUtils.hexToBytes(content);
                            ByteBuffer wrapped = ByteBuffer.wrap(balance); // big-endian by default
                            // order() only reads the byte order, which stays big-endian, so getInt
                            // takes the most significant byte first.
                            wrapped.order();
                            // Example: 0x80000064 XOR 0x80000000 is 0x64, so a balance of 100 is
                            // sent.
                            int num = wrapped.getInt() ^ 0x80000000;   // flips the sign bit
                            // Passes the decoded value as the balance together with the order_no
                            // extra this activity was started with; requestRecharge carries the
                            // flow on from the server reply.
                            requestRecharge(getIntent().getStringExtra("order_no"), num);
                        } else {
                            // Any status other than "9000" ends the run and re-enables the button.
                            showRetryError();
                            DialogManager.getInstance().dismissSideDialog();
                        }
                        Logger.info("充值step" + step + "整个执行完毕");
                    } else if (step == 4) {
                        // Step 4: the selectApdu and ackPayload batch queued by requestRecharge
                        // has been answered; the follow-up built from the last reply byte is sent
                        // as step 5. Clearing receivedResponses here makes that follow-up's reply
                        // index 0.
                        String retData = "00C00000" + str.substring(str.length() - 2);
                        pendingApdus.clear();
                        receivedResponses.clear();
                        byte[] request = HexUtils.hexToBytes(retData);
                        pendingApdus.add(request);
                        step = 5;
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                    } else if (step == 5) {
                        // Step 5: receivedResponses is not cleared from here through step 8, so
                        // the replies of steps 5, 6 and 7 are appended after index 0.
                        for (int i = 0; i < receivedResponses.size(); i++) {
                            Logger.info(String.format("step" + step + "的rapdus", new Object[]{"rapdus.get(" + i + "):" + receivedResponses.get(i)}));
                        }
                        pendingApdus.clear();
                        // Branches on whether cardApdus index 5, the entry made from apdu07, is
                        // null. If it is, only apdu02 to apdu05 go now and apdu06 follows in two
                        // parts in step 6; otherwise all ten entries go and the flow jumps to step
                        // 8.
                        if (cardApdus.get(5) == null) {
                            for (int i = 0; i < 4; i++) {
                                pendingApdus.add(cardApdus.get(i));
                            }
                            step = 6;
                        } else {
                            for (int i = 0; i < cardApdus.size(); i++) {
                                pendingApdus.add(cardApdus.get(i));
                            }
                            step = 8;
                        }


                        // The new batch starts at index 0; each further reply triggers the next
                        // command.
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                    } else if (step == 6) {
                        pendingApdus.clear();
                        // Step 6: splits apdu06 into its first 5 bytes and bytes 5 to 15, sent as
                        // two commands. Arrays.copyOfRange pads with zero bytes when the entry is
                        // shorter than 16 bytes.
                        byte[] data04 = cardApdus.get(4);
                        byte[] data = Arrays.copyOfRange(data04, 0, 5);
                        byte[] data0A = Arrays.copyOfRange(data04, 5, 16);
                        pendingApdus.add(data);
                        pendingApdus.add(data0A);
                        step = 7;
                        apduIndex = 0;
                        data = pendingApdus.get(apduIndex);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                    } else if (step == 7) {
                        // Step 7: the second part of apdu06 has been answered; the follow-up built
                        // from the last reply byte becomes the final command before step 8.
                        String retData = "00C00000" + str.substring(str.length() - 2);
                        pendingApdus.clear();
                        byte[] request = HexUtils.hexToBytes(retData);
                        pendingApdus.add(request);
                        step = 8;
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                    } else if (step == 8) {
                        // Step 8: reached after the last reply of either the four-command path
                        // through steps 6 and 7 or the ten-command path.
                        for (int i = 0; i < receivedResponses.size(); i++) {
                            Logger.info("rapdus.get(" + i + ")=" + receivedResponses.get(i) + "\n");
                        }
                        // Four-command path: indices 0 to 4 hold the replies to step 4's follow-up
                        // and to apdu02 to apdu05, indices 5 and 6 the replies to the two parts of
                        // apdu06, and index 7 the step 7 follow-up, which is why rapdu06 reads
                        // index 7.
                        if (cardApdus.get(5) == null) {
                            String rapdu01 = receivedResponses.get(0);
                            // Each value is a fixed-length tail in hex digits, so 108 digits are
                            // the last 54 bytes; the tail lengths are 108, 20, 50, 68, 100 and 36.
                            rapdu01 = rapdu01.substring(rapdu01.length() - 108);
                            String rapdu02 = receivedResponses.get(1);
                            rapdu02 = rapdu02.substring(rapdu02.length() - 20);
                            String rapdu03 = receivedResponses.get(2);
                            rapdu03 = rapdu03.substring(rapdu03.length() - 50);
                            String rapdu04 = receivedResponses.get(3);
                            rapdu04 = rapdu04.substring(rapdu04.length() - 68);
                            String rapdu05 = receivedResponses.get(4);
                            rapdu05 = rapdu05.substring(rapdu05.length() - 100);
                            String rapdu06 = receivedResponses.get(7);
                            rapdu06 = rapdu06.substring(rapdu06.length() - 36);
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tradeId", "c_szt_rechargeInitResponse");
                            params.put("rapdu01", rapdu01);
                            params.put("rapdu02", rapdu02);
                            params.put("rapdu03", rapdu03);
                            params.put("rapdu04", rapdu04);
                            params.put("rapdu05", rapdu05);
                            params.put("rapdu06", rapdu06);
                            Logger.info("充值step" + step + ",rapdu01:" + rapdu01 + "\n rapdu02:" +
                                    rapdu02 + "\nrapdu03:" + rapdu03 + "\nrapdu04:" + rapdu04 + "\nrapdu05:" +
                                    rapdu05 + "\nrapdu06:" + rapdu06);
                            // Posts the six tails. retCode 30 returns apdu01 for step 9, 99 or a
                            // failed request ends in showRetryError, and 00 opens the success
                            // page.
                            HttpRequest.send(ShenZhenTongRechargeUnfnshAct.this, AppConfig.sztRechargeInitResponseUrl, params, new HttpCallback() {
                                @Override
                                public void onSuccess(StoreHolder sh, String msg) {
                                    // The outcome is read from the "succeed" header and the body's
                                    // retCode.
                                    if ("true".equals(sh.getRecord().getHeaderText("succeed"))) {
                                        String retCode = sh.getRecord().getBodyText("retCode");
                                        Log.e(logTag2, "retCode:" + retCode);
                                        // Only retCodes 30, 99 and 00 are handled; any other value
                                        // leaves the side dialog open and the button tag
                                        // "disabled".
                                        if ("30".equals(retCode)) {
                                            Logger.info("深圳通圈存初始化响应成功（第四步接口）");
                                            String apdu01 = sh.getRecord().getBodyText("apdu01");
                                            pendingApdus.clear();
                                            receivedResponses.clear();
                                            step = 9;
                                            apduIndex = 0;
                                            // Splits apdu01 the same way as apdu06 in step 6: a
                                            // 5-byte command and bytes 5 to 15, written in order
                                            // as step 9's batch.
                                            byte[] apduData = HexUtils.hexToBytes(apdu01);
                                            byte[] data = Arrays.copyOfRange(apduData, 0, 5);
                                            byte[] data0A = Arrays.copyOfRange(apduData, 5, 16);
                                            pendingApdus.add(data);
                                            pendingApdus.add(data0A);
                                            byte[] bleData = pendingApdus.get(apduIndex);
                                            bleClient.writeDevice(FragmentApply.myBraceletMac, bleData, BleManager.UUID_2005, false);
                                            Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(bleData) + "执行完毕");

                                        } else if ("99".equals(retCode)) {
                                            // retCode 99: the run stops with the retry message
                                            // plus a toast naming the init-response failure.
                                            DialogManager.getInstance().dismissSideDialog();
                                            pendingApdus.clear();
                                            receivedResponses.clear();
                                            showRetryError();
                                            ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, "充值初始化响应失败");
                                        } else if ("00".equals(retCode)) {
                                            // retCode 00: no more commands are sent; the button is
                                            // re-enabled and the success page opens.
                                            DialogManager.getInstance().dismissSideDialog();
                                            pendingApdus.clear();
                                            receivedResponses.clear();
                                            continueButton.setTag("enabled");
                                            openSuccessPage();
                                            ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, "充值成功");
                                        }
                                    } else {
                                        // The header reports failure. The toast shows
                                        // R.string.szt_dialog_continue_failure when
                                        // ErrorCodes.isKnownCode accepts errCode, otherwise the
                                        // server's errMsg; the other callbacks use the same rule.
                                        DialogManager.getInstance().dismissSideDialog();
                                        pendingApdus.clear();
                                        receivedResponses.clear();
                                        showRetryError();
                                        String errMsg = sh.getRecord().getHeaderText("errMsg");
                                        String errCode = sh.getRecord().getHeaderText("errCode");
                                        ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, ErrorCodes.isKnownCode(errCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
                                    }
                                }

                                @Override
                                public void onFailure(Exception ex) {
                                    // A failed request ends the run the same way as a rejected
                                    // reply.
                                    DialogManager.getInstance().dismissSideDialog();
                                    pendingApdus.clear();
                                    receivedResponses.clear();
                                    showRetryError();
                                    ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, "充值初始化响应失败");
                                }
                            });
                        } else {
                            // Ten-command path: receivedResponses holds eleven replies, index 0
                            // from step 4's follow-up and then one per cardApdus entry, which
                            // saveBitmapToFile posts.
                            saveBitmapToFile();
                        }

                        Logger.info("充值step8执行完毕");
                    } else if (step == 9) {
                        // Step 9: both parts of apdu01 are answered; the lists are cleared before
                        // the follow-up goes, so its reply is index 0 in step 10.
                        String retData = "00C00000" + str.substring(str.length() - 2);
                        pendingApdus.clear();
                        receivedResponses.clear();
                        byte[] request = HexUtils.hexToBytes(retData);
                        pendingApdus.add(request);
                        step = 10;
                        apduIndex = 0;
                        byte[] data = pendingApdus.get(apduIndex);
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                    } else if (step == 10) {
                        // Step 10: the last 12 hex digits (6 bytes) of the follow-up's reply are
                        // posted with order_no to the result endpoint.
                        String firstRAPDU = receivedResponses.get(0);
                        String rapdu = firstRAPDU.substring(firstRAPDU.length() - 12);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("tradeId", "c_szt_rechargeResult");
                        params.put("rapdu01", rapdu);
                        params.put("order_no", getIntent().getStringExtra("order_no"));
                        HttpRequest.send(ShenZhenTongRechargeUnfnshAct.this, AppConfig.sztRechargeResultUrl, params, new HttpCallback() {
                            @Override
                            public void onSuccess(StoreHolder sh, String msg) {
                                // The dialog is dismissed and the button re-enabled before the
                                // reply is checked, so each outcome below leaves the flow ready
                                // for another tap.
                                DialogManager.getInstance().dismissSideDialog();
                                continueButton.setTag("enabled");
                                if ("true".equals(sh.getRecord().getHeaderText("succeed"))) {
                                    Logger.info("充值step" + step + "深圳通充值结果成功（第五步接口）");
                                    // Maps errorCode 03 to 07 to a message; any other value,
                                    // including null, keeps the success text.
                                    String rechargeResult = sh.getRecord().getBodyText("errorCode");
                                    String resultStr = getResources().getString(R.string.szt_recharge_success);
                                    if ("03".equals(rechargeResult)) {
                                        resultStr = getResources().getString(R.string.handler_business_exception);
                                    } else if ("04".equals(rechargeResult)) {
                                        resultStr = getResources().getString(R.string.system_exception);
                                    } else if ("05".equals(rechargeResult)) {
                                        resultStr = getResources().getString(R.string.non_payment);
                                    } else if ("06".equals(rechargeResult)) {
                                        resultStr = getResources().getString(R.string.be_refunded);
                                    } else if ("07".equals(rechargeResult)) {
                                        resultStr = getResources().getString(R.string.different_amount);
                                    }
                                    ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, resultStr);
                                    // The success page opens only if the chosen text equals the
                                    // success string, which holds when errorCode matched none of
                                    // 03 to 07.
                                    if (getResources().getString(R.string.szt_recharge_success).equals(resultStr)) {
                                        openSuccessPage();
                                    } else {
                                        showRetryError();
                                    }
                                } else {
                                    // The header reports failure: the lists are cleared and the
                                    // retry message shown; the side dialog was already dismissed
                                    // above.
                                    pendingApdus.clear();
                                    receivedResponses.clear();
                                    showRetryError();
                                    String errMsg = sh.getRecord().getHeaderText("errMsg");
                                    String errCode = sh.getRecord().getHeaderText("errCode");
                                    ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, ErrorCodes.isKnownCode(errCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
                                }
                            }

                            @Override
                            public void onFailure(Exception ex) {
                                DialogManager.getInstance().dismissSideDialog();
                                pendingApdus.clear();
                                receivedResponses.clear();
                                showRetryError();
                                ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, "获取充值结果失败");
                            }
                        });
                        Logger.info("充值step" + step + ",充值step10执行完毕");
                    }

                }
            }
        }
    };
    /**
     * Receives the bracelet service's broadcasts for the actions in createIntentFilter; only
     * ACTION_DATA_AVAILABLE on UUID_2005 feeds the exchange, and the connection actions are only
     * logged.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(logTag2, "connected");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.w(logTag2, "disconnected");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Log.i(logTag2, "services discovered");
            } else if ("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE".equals(action)) {
                String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");
                // Replies arrive on UUID_2005 as framed packets: byte 0 must be 0xf4, byte 3 is
                // the payload length, the payload starts at byte 4, and bytes 1 and 2 are compared
                // to find the last packet.
                if (BleManager.UUID_2005.toString().equals(uuid)) {
                    byte[] rxBytes = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
                    Logger.info("0x" + uuid.substring(4, 8) + " RX: " + HexUtils.bytesToHex(rxBytes));
                    // Packets shorter than 4 bytes or with another first byte are dropped without
                    // acknowledgement.
                    if (rxBytes != null && rxBytes.length >= 4 && rxBytes[0] == (byte) 0xf4) {
                        // Masking reads the length as 0 to 255; a byte of 0x90 gives 144 rather
                        // than -112.
                        int fragmentLength = rxBytes[3] & 0xff;
                        // A declared length running past the packet end is logged and dropped,
                        // without acknowledgement, before arraycopy would throw.
                        if (fragmentLength > rxBytes.length - 4) {
                            Log.w(logTag2, "fragment length exceeds packet size");
                            return;
                        }
                        byte[] subArray = new byte[fragmentLength];
                        System.arraycopy(rxBytes, 4, subArray, 0, fragmentLength);
                        receivedFragments.add(subArray);
                        // When byte 1 equals byte 2 the stored fragments are joined as hex and
                        // sent to responseHandler; earlier packets are only stored.
                        if (rxBytes[1] == rxBytes[2]) {//最后一条
                            StringBuilder result = new StringBuilder();
                            for (byte[] data : receivedFragments) {
                                result.append(HexUtils.bytesToHex(data));
                            }
                            Message msg = new Message();
                            Logger.info("05发送的msg：" + result.toString());
                            msg.obj = result.toString();
                            responseHandler.sendMessage(msg);
                        }

                        // Each accepted packet, last or not, is acknowledged by echoing its first
                        // three bytes on UUID_2006.
                        byte[] confirmPayload = new byte[3];//回应收到
                        System.arraycopy(rxBytes, 0, confirmPayload, 0, 3);
                        bleClient.sendBytes(FragmentApply.myBraceletMac, confirmPayload, BleManager.UUID_2006);
                    }
                } else if (BleManager.UUID_2006.toString().equals(uuid)) {
                    // Traffic on UUID_2006 is only logged.
                    byte[] rx = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
                    Logger.info("0x" + uuid.substring(4, 8) + " RX: " + HexUtils.bytesToHex(rx));
                    HexUtils.bytesToHex(rx).replaceAll("\\s", "");
                }
            }
        }
    };

    /**
     * Asks the server to refund the order. On "true" it clears all three lists, resets step,
     * apduIndex and retryCount, posts the recharge_success event and closes this screen without
     * the success page. On "false" or a failed request it clears the lists and shows the retry
     * message; any other succeed value only dismisses the dialog.
     */
    private void refund(String orderNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeId", "c_szt_refund");
        params.put("order_no", orderNo);
        HttpRequest.send(ShenZhenTongRechargeUnfnshAct.this, AppConfig.sztRefundUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder sh, String msg) {
                DialogManager.getInstance().dismissSideDialog();
                final String succeed = sh.getRecord().getHeaderText("succeed");
                if ("true".equals(succeed)) {
                    pendingApdus.clear();
                    receivedResponses.clear();
                    cardApdus.clear();
                    step = 0;
                    apduIndex = 0;
                    continueButton.setTag("enabled");
                    retryCount = 0;
                    ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, "充值订单失败,已经退款");
                    // Posts the same recharge_success tag as openSuccessPage, with an empty map,
                    // even though the order was refunded.
                    HashMap<Object, Object> maps = new HashMap<>();
                    EventMessages.SuccessEvent event = new EventMessages.SuccessEvent(maps);
                    event.tag = "recharge_success";
                    EventBus.getDefault().post(event);
                    finish();
                } else if ("false".equals(succeed)) {
                    DialogManager.getInstance().dismissSideDialog();
                    pendingApdus.clear();
                    receivedResponses.clear();
                    cardApdus.clear();
                    showRetryError();
                    String errMsg = sh.getRecord().getHeaderText("errMsg");
                    String errCode = sh.getRecord().getHeaderText("errCode");
                    ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, ErrorCodes.isKnownCode(errCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                DialogManager.getInstance().dismissSideDialog();
                pendingApdus.clear();
                receivedResponses.clear();
                cardApdus.clear();
                showRetryError();
            }
        });
    }

    /**
     * Sends the balance decoded in step 3 with the order number. retCode 30 returns apdu02 to
     * apdu11, which are stored in cardApdus before step 4 starts with selectApdu and ackPayload;
     * 99 and failures show the retry message; 00 opens the success page without any card commands.
     */
    private void requestRecharge(final String orderNo, int num) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeId", "c_szt_rechargeRequest");
        params.put("order_no", orderNo);
        params.put("balance", String.valueOf(num));
        HttpRequest.send(ShenZhenTongRechargeUnfnshAct.this, AppConfig.sztRechargeRequestUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder sh, String msg) {
                if ("true".equals(sh.getRecord().getHeaderText("succeed"))) {
                    String retCode = sh.getRecord().getBodyText("retCode");
                    if ("30".equals(retCode)) {//执行ble操作
                        Logger.info("深圳通圈存请求成功(第三步接口)");
                        String apdu02 = sh.getRecord().getBodyText("apdu02");
                        String apdu03 = sh.getRecord().getBodyText("apdu03");
                        String apdu04 = sh.getRecord().getBodyText("apdu04");
                        String apdu05 = sh.getRecord().getBodyText("apdu05");
                        String apdu06 = sh.getRecord().getBodyText("apdu06");
                        String apdu07 = sh.getRecord().getBodyText("apdu07");
                        String apdu08 = sh.getRecord().getBodyText("apdu08");
                        String apdu09 = sh.getRecord().getBodyText("apdu09");
                        String apdu10 = sh.getRecord().getBodyText("apdu10");
                        String apdu11 = sh.getRecord().getBodyText("apdu11");
                        // Counts each retCode 30 reply. Example: the first run gives 1 and
                        // proceeds; a later run in the same activity gives 2, and if apdu07 to
                        // apdu11 are all non-empty the order is refunded instead of being sent to
                        // the card.
                        retryCount++;
                        if (retryCount > 1) {//退款
                            if (!TextUtils.isEmpty(apdu07) && !TextUtils.isEmpty(apdu08) && !TextUtils.isEmpty(apdu09) && !TextUtils.isEmpty(apdu10) && !TextUtils.isEmpty(apdu11)) {
                                refund(orderNo);
                                return;
                            }

                        }
                        // cardApdus is not cleared here; startRecharge has already emptied it for
                        // this run, so the ten entries land at indices 0 to 9.
                        pendingApdus.clear();
                        receivedResponses.clear();
                        step = 4;
                        apduIndex = 0;
                        byte[] request02 = HexUtils.hexToBytes(apdu02);
                        byte[] request03 = HexUtils.hexToBytes(apdu03);
                        byte[] request04 = HexUtils.hexToBytes(apdu04);
                        byte[] request05 = HexUtils.hexToBytes(apdu05);
                        byte[] request06 = HexUtils.hexToBytes(apdu06);
                        byte[] request07 = HexUtils.hexToBytes(apdu07);
                        byte[] request08 = HexUtils.hexToBytes(apdu08);
                        byte[] request09 = HexUtils.hexToBytes(apdu09);
                        byte[] request0A = HexUtils.hexToBytes(apdu10);
                        byte[] request0B = HexUtils.hexToBytes(apdu11);
                        cardApdus.add(request02);
                        cardApdus.add(request03);
                        cardApdus.add(request04);
                        cardApdus.add(request05);
                        cardApdus.add(request06);
                        cardApdus.add(request07);
                        cardApdus.add(request08);
                        cardApdus.add(request09);
                        cardApdus.add(request0A);
                        cardApdus.add(request0B);
                        // The step 4 batch repeats the opening pair that startRecharge sends.
                        pendingApdus.add(CommandCodes.selectApdu);
                        pendingApdus.add(CommandCodes.ackPayload);
                        byte[] data = pendingApdus.get(apduIndex);
                        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);
                        Logger.info("充值step" + step + "data:" + HexUtils.bytesToHex(data) + "执行完毕");
                    } else if ("99".equals(retCode)) {
                        DialogManager.getInstance().dismissSideDialog();
                        pendingApdus.clear();
                        receivedResponses.clear();
                        showRetryError();
                    } else if ("00".equals(retCode)) {
                        DialogManager.getInstance().dismissSideDialog();
                        pendingApdus.clear();
                        receivedResponses.clear();
                        continueButton.setTag("enabled");
                        openSuccessPage();
                        ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, "充值成功");
                    }
                } else {
                    DialogManager.getInstance().dismissSideDialog();
                    pendingApdus.clear();
                    receivedResponses.clear();
                    showRetryError();
                    String errMsg = sh.getRecord().getHeaderText("errMsg");
                    String errCode = sh.getRecord().getHeaderText("errCode");
                    ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, ErrorCodes.isKnownCode(errCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                DialogManager.getInstance().dismissSideDialog();
                pendingApdus.clear();
                receivedResponses.clear();
                showRetryError();
            }
        });
    }

    /**
     * Posts the eleven replies of the ten-command path to the query-result endpoint: the last 108
     * hex digits of index 0 and the last 50 of indices 1 to 10. retCode 99 restarts the whole run
     * through startRecharge, 00 opens the success page, and a rejected or failed request shows the
     * retry message. It touches no bitmap or file.
     */
    private void saveBitmapToFile() {
        HashMap<String, String> params = new HashMap<>();
        String rapdu01 = receivedResponses.get(0);
        rapdu01 = rapdu01.substring(rapdu01.length() - 108);

        String rapdu02 = receivedResponses.get(1);
        rapdu02 = rapdu02.substring(rapdu02.length() - 50);

        String rapdu03 = receivedResponses.get(2);
        rapdu03 = rapdu03.substring(rapdu03.length() - 50);

        String rapdu04 = receivedResponses.get(3);
        rapdu04 = rapdu04.substring(rapdu04.length() - 50);

        String rapdu05 = receivedResponses.get(4);
        rapdu05 = rapdu05.substring(rapdu05.length() - 50);

        String rapdu06 = receivedResponses.get(5);
        rapdu06 = rapdu06.substring(rapdu06.length() - 50);

        String rapdu07 = receivedResponses.get(6);
        rapdu07 = rapdu07.substring(rapdu07.length() - 50);

        String rapdu08 = receivedResponses.get(7);
        rapdu08 = rapdu08.substring(rapdu08.length() - 50);

        String rapdu09 = receivedResponses.get(8);
        rapdu09 = rapdu09.substring(rapdu09.length() - 50);

        String rapdu10 = receivedResponses.get(9);
        rapdu10 = rapdu10.substring(rapdu10.length() - 50);

        String rapdu11 = receivedResponses.get(10);
        rapdu11 = rapdu11.substring(rapdu11.length() - 50);

        params.put("tradeId", "c_szt_queryRechargeResult");
        params.put("rapdu01", rapdu01);
        params.put("rapdu02", rapdu02);
        params.put("rapdu03", rapdu03);
        params.put("rapdu04", rapdu04);
        params.put("rapdu05", rapdu05);
        params.put("rapdu06", rapdu06);
        params.put("rapdu07", rapdu07);
        params.put("rapdu08", rapdu08);
        params.put("rapdu09", rapdu09);
        params.put("rapdu10", rapdu10);
        params.put("rapdu11", rapdu11);

        HttpRequest.send(ShenZhenTongRechargeUnfnshAct.this, AppConfig.sztQueryRechargeResultUrl, params, new HttpCallback() {
            @Override
            public void onSuccess(StoreHolder sh, String msg) {
                // The button is re-enabled before the reply is checked; for retCode 99
                // startRecharge marks it "disabled" again and reshows the side dialog.
                DialogManager.getInstance().dismissSideDialog();
                continueButton.setTag("enabled");
                if ("true".equals(sh.getRecord().getHeaderText("succeed"))) {
                    String retCode = sh.getRecord().getBodyText("retCode");
                    if ("99".equals(retCode)) {
                        DialogManager.getInstance().dismissSideDialog();
                        pendingApdus.clear();
                        receivedResponses.clear();
                        startRecharge();
                    } else if ("00".equals(retCode)) {
                        pendingApdus.clear();
                        receivedResponses.clear();
                        continueButton.setTag("enabled");
                        openSuccessPage();
                        ToastUtils.showCenterToast(ShenZhenTongRechargeUnfnshAct.this, "充值成功");
                    }
                } else {
                    pendingApdus.clear();
                    receivedResponses.clear();
                    showRetryError();
                    String errMsg = sh.getRecord().getHeaderText("errMsg");
                    String errCode = sh.getRecord().getHeaderText("errCode");
                    ToastUtils.showToast(ShenZhenTongRechargeUnfnshAct.this, ErrorCodes.isKnownCode(errCode) ? getResources().getString(R.string.szt_dialog_continue_failure) : errMsg);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                DialogManager.getInstance().dismissSideDialog();
                pendingApdus.clear();
                receivedResponses.clear();
                showRetryError();
            }
        });
    }

    /**
     * Posts a recharge_success event with an empty map on the default EventBus, opens
     * ShenZhenTongRechargeSucAct with type "2", and finishes this activity so back does not return
     * to the unfinished screen.
     */
    private void openSuccessPage() {
        HashMap<Object, Object> maps = new HashMap<>();
        EventMessages.SuccessEvent event = new EventMessages.SuccessEvent(maps);
        event.tag = "recharge_success";
        EventBus.getDefault().post(event);
        Intent intent = new Intent(ShenZhenTongRechargeUnfnshAct.this, ShenZhenTongRechargeSucAct.class);
        intent.putExtra("type", "2");
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the BLE helper, the Bluetooth adapter and the session's "login" entry, then
     * registers gattReceiver for the actions from createIntentFilter and sets up the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_zhen_tong_recharge_unfnsh);
        bleClient = BleManager.getInstance(this);
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        registerReceiver(gattReceiver, createIntentFilter());
        initViews();
    }

    /**
     * Unregisters gattReceiver so no more replies reach this instance; the static lists keep their
     * contents.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(gattReceiver);
    }

    /**
     * Wires the continue and back buttons to onClick and starts the button tag at "enabled", the
     * value onClick needs to begin a run.
     */
    private void initViews() {
        continueButton = (Button) findViewById(R.id.szt_btn_continue);
        continueButton.setOnClickListener(this);
        continueButton.setTag("enabled");
        setTitleString(this, getString(R.string.shenzhen_tong_recharge));
        setBackBtnOnClick(this, this);
    }

    /**
     * Starts a run at step 1: shows the side dialog, marks the button "disabled", empties the
     * fragment buffer and all three lists, queues selectApdu then ackPayload and writes the first;
     * responseHandler sends the second once the first is answered.
     */
    private void startRecharge() {
        DialogManager.getInstance().showSideDialog(this);
        continueButton.setTag("disabled");
        receivedFragments.clear();
        mode = "recharge_sim";
        pendingApdus.clear();
        cardApdus.clear();
        receivedResponses.clear();
        pendingApdus.add(CommandCodes.selectApdu);
        pendingApdus.add(CommandCodes.ackPayload);
        step = 1;
        apduIndex = 0;
        byte[] data = pendingApdus.get(apduIndex);
        bleClient.writeDevice(FragmentApply.myBraceletMac, data, BleManager.UUID_2005, false);

    }

    /**
     * Ends a run from the user's side: the tag returns to "enabled" so the next tap restarts from
     * step 1, and a retry message is shown. It leaves the side dialog alone; callers dismiss it
     * where needed.
     */
    private void showRetryError() {
        continueButton.setTag("enabled");
        ToastUtils.showToast(this, getString(R.string.szt_continue_failure_and_retry));
    }

    /**
     * Actions broadcast by the bracelet service; only the data action drives the exchange.
     */
    private IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * The continue button first needs a connected GATT link to the address from
     * userInfo.getBankCode(), then starts a run only when the tag is "enabled"; a "disabled" tag
     * means a run is under way, so only a toast is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.szt_btn_continue://深圳通继续充值
                // getRemoteDevice builds a device object from the address string, and
                // getConnectionState reports its GATT profile state.
                BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(userInfo.getBankCode());
                int state = FragmentApply.bluetoothManager.getConnectionState(remoteDevice, BluetoothProfile.GATT);
                if (state != BluetoothGatt.STATE_CONNECTED) {
                    MessageManager.getInstance().showToast(getApplicationContext(), "未连接手环", 1);
                    return;
                }
                if ("enabled".equals(continueButton.getTag())) {
                    startRecharge();
                } else if ("disabled".equals(continueButton.getTag())) {
                    ToastUtils.showToast(this, getResources().getString(R.string.shenzhentong_is_recharging));
                }
                break;
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }
}
