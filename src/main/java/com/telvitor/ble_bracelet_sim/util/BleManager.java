/*
 * Process-wide front end for Bluetooth LE work: it runs timed device scans through the system
 * adapter and forwards connect, disconnect, write and connected-device queries to a BleService
 * that the caller supplies with setBleService. Scan results go to one ScanCallback.
 * scanLeDevices(true) stops itself after scanPeriodMs through a posted task, and
 * scanLeDevices(false) cancels that task. Direct sends look up the GATT for an address, find the
 * characteristic under service UUID_2000 and write it without response, while the Delayed variants
 * post the same send to the calling thread's looper.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.telvitor.ble.BleService;
import com.telvitor.ble.util.BleUtil;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BleManager {

    /**
     * Holds the single object built by getInstance; release clears it so the next call builds a
     * new one.
     */
    private static BleManager instance = null;

    /**
     * How long a scan runs before stopScanTask ends it, in milliseconds as passed to
     * Handler.postDelayed.
     */
    public static final int scanPeriodMs = 5000;
    public static final int retryCount = 4;

    public final static UUID UUID_2000 = UUID.fromString("00002000-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2001 = UUID.fromString("00002001-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2002 = UUID.fromString("00002002-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2003 = UUID.fromString("00002003-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2004 = UUID.fromString("00002004-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2005 = UUID.fromString("00002005-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_2006 = UUID.fromString("00002006-0000-1000-8000-00805f9b34fb");

    private final int scanTimeoutMs = 5 * 1000;
    private final String logTag = getClass().getSimpleName();   // 顯示類別名稱
    /**
     * Must be set through setBleService before disconnectDevice, writeDevice, connectDevice,
     * disconnectAll or getConnectedDevices run, because they call it without a null check;
     * sendMessage2 and isDeviceConnected return false instead when it is null.
     */
    private BleService bleService = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Guards scanLeDevices so repeated start or stop calls do nothing while the scan is already in
     * that state.
     */
    private boolean scanning = false;
    private ScanCallback scanListener = null;
    private boolean initialized = false;        // 是否初使化

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * the instance; that thread must have a looper, and the stop task runs on it.
     */
    private Handler handler = new Handler();    // 用在 Runnable 需要

    /*--------------------------------------
        Interface
    --------------------------------------*/

    // Scan回 Listener
    public interface ScanCallback {
        void onScanStarted();

        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanStopped();
    }


    /**
     * Posted by scanLeDevices(true) and run after scanPeriodMs; calling scanLeDevices(false) here
     * takes the normal stop path, including onScanStopped.
     */
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            scanLeDevices(false);
        }
    };

    /**
     * Reads scanListener on every result, so a listener set during a scan receives the later
     * results and a null listener drops them.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, byte[] scanRecord) {
            if (scanListener != null) {
                scanListener.onDeviceFound(bluetoothDevice, rssi, scanRecord);
            }
        }
    };

    /*--------------------------------------
        BleManager
    --------------------------------------*/

    /**
     * 私隱式實例化
     */
    private BleManager(final Context context) {

        // The BluetoothManager system service supplies the adapter used for scanning and for
        // isBluetoothEnabled.
        bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

    }

    // BleManager 唯一實例
    public static BleManager getInstance(final Context context) {
        // Later calls ignore their context and return the existing object until release resets it.
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    public BleService getBleService() {
        return bleService;
    }

    public void setBleService(BleService bleService) {
        this.bleService = bleService;
    }

    /**
     * 設定掃描 Listener
     */
    public void setScanListener(final ScanCallback scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * 發送訊息
     */
    private boolean sendMessage2(final String deviceAddress, final byte[] message, UUID characteristic) {
        boolean ok = false;
        com.e.a.f.c("data的16进制："+HexUtil.toHexString(message), new Object[0]);
        // Returns false without writing when bleService is unset, or when the GATT for the address
        // or the characteristic under service UUID_2000 cannot be found.
        if (bleService != null) {
            final BluetoothGatt gatt = bleService.getGatt(deviceAddress); // 取得 Gatt
            final BluetoothGattCharacteristic c = BleUtil.getCharacteristic(gatt, UUID_2000, characteristic);

            if (gatt != null && c != null) {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);     // 設定WriteType(不需回應)

                c.setValue(message);
                // ok reports only whether writeCharacteristic started the write, not any reply
                // from the device.
                ok = gatt.writeCharacteristic(c);

                if (ok == true) {
                    // substring(4, 8) takes the short id from the UUID's string form, e.g.
                    // 00002001-0000-... gives 2001.
                    Log.i(logTag, "sendMessage() - 0x" + characteristic.toString().substring(4, 8) + " TX:" + HexUtil.toHexString(message));
                } else {
                    Log.e(logTag, "sendMessage() - 0x" + characteristic.toString().substring(4, 8) + " TX:" + HexUtil.toHexString(message));
                }
            } else {
                Log.e(logTag, deviceAddress + " - sendMessage() - BluetoothGatt or BluetoothGattCharacteristic is null.");
            }

        }
        return ok;
    }

    /**
     * 指定斷線
     */
    public void disconnectDevice(String deviceAddress) {

        bleService.disconnect(deviceAddress);

    }

    /**
     * 延遲發送訊息
     */
    public  void  sendStringDelayed(final String deviceAddress, final String message, int interval,
                                           final UUID characteristic) {
        // A new Handler per call binds to the calling thread's looper, so the send runs on that
        // thread after interval milliseconds and its boolean result is dropped.
        Handler handler1 = new Handler();

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendHexString(deviceAddress, message, characteristic);
            }
        }, interval);
    }

    /**
     * 延遲發送訊息
     */
    public void  sendBytesDelayed(final String deviceAddress, final byte[] message, int interval,
                                         final UUID characteristic) {
        // Works like sendStringDelayed but sends the bytes without hex conversion.
        Handler handler1 = new Handler();

        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBytes(deviceAddress, message, characteristic);
            }
        }, interval);
    }

    /**
     * 寫入設備
     */
    public void writeDevice(final String deviceAddress, final byte[] message, UUID characteristic, boolean waitPreviousResponse) {
        // Hands the write to BleService, which decides how waitPreviousResponse is applied; this
        // path does not go through sendMessage2.
        bleService.writeDevice(deviceAddress, message, characteristic, waitPreviousResponse);
    }



    /**
     * 開始及停止掃描
     */
    public void scanLeDevices(final boolean enable) {
        if (enable) {
            if (scanning == false) {
                AppLogger.info(logTag, "start le scan");
                scanning = true;
                bluetoothAdapter.startLeScan(leScanCallback);

                if (scanListener != null) {
                    scanListener.onScanStarted();
                }

                // 掃描定時 scanPeriodMs 後自動停止
                handler.postDelayed(stopScanTask, scanPeriodMs);
            }
        } else {
            if (scanning == true) {
                AppLogger.warn(logTag, "stop le scan");
                // Removing the pending stop task keeps an old timer from cutting short a scan
                // started after this stop.
                handler.removeCallbacks(stopScanTask);
                bluetoothAdapter.stopLeScan(leScanCallback);
                scanning = false;

                if (scanListener != null) {
                    scanListener.onScanStopped();
                }
            }
        }
    }

    /**
     * 發送訊息
     */
    public boolean sendHexString(final String deviceAddress, final String message, UUID characteristic) {
        boolean ok = false;

        // Converts the hex text with HexUtil.hexStringToBytes and sends it through the same
        // no-response write as sendBytes.
        ok = sendMessage2(deviceAddress, HexUtil.hexStringToBytes(message), characteristic);

        return ok;
    }


    /**
     * 連線
     */
    public boolean connectDevice(final String deviceAddress, boolean autoConnect) {

        boolean ok = false;
        ok = bleService.connectDevice(deviceAddress, autoConnect);
        return ok;
    }

    public boolean sendBytes(final String deviceAddress, final byte[] message, UUID characteristic) {

        return sendMessage2(deviceAddress, message, characteristic);
    }



    /**
     * 斷線所有 BLE Device
     */
    public void disconnectAll() {
        // Gets the list from bleService, so this needs bleService set; each device is disconnected
        // by address in turn.
        List<BluetoothDevice> devices = getConnectedDevices();

        Iterator<BluetoothDevice> itr = devices.iterator();
        while (itr.hasNext()) {
            BluetoothDevice d = itr.next();
            disconnectDevice(d.getAddress());
        }
    }
    /**
     * 判斷指定的設備是否已連線
     */
    public boolean isDeviceConnected(String deviceAddress) {
        boolean ok = false;         // 假設未連 -false

        // Without a service the device is reported as not connected; addresses are compared with
        // equals, so letter case must match the platform's address string.
        if (bleService != null) {
            List<BluetoothDevice> connectedDevices = getConnectedDevices();

            Iterator<BluetoothDevice> itr = connectedDevices.iterator();
            while (itr.hasNext()) {
                BluetoothDevice d = itr.next();
                if (d.getAddress().equals(deviceAddress)) {
                    ok = true;      // 已連线
                    break;
                }
            }
        }
        return ok;
    }

    /**
     * 取得已經連線的 Devices 清冊
     */
    public List<BluetoothDevice> getConnectedDevices() {
        return bleService.getConnectedDevices();
    }

    /**
     * 判斷藍芽是否開啟
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 停止掃描並釋放實例
     */
    public void release() {
        // A stop task that is already posted is removed when the scan stops. The next
        // getInstance builds a new object with a new adapter reference.
        scanLeDevices(false);   //停止 le scan
        instance = null;
    }

}
