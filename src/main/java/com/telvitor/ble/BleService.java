/*
 * Keeps one Connection per MAC address and moves each device through connecting, service
 * discovery, notification setup and queued reads and writes. Every GATT callback is reposted to
 * the main-thread handler, so connection state is touched on one thread as long as callers also
 * stay on it. A caller binds, passes a BleCallback to LocalBinder.getService, calls initialize or
 * lets connectDevice do it, and then gets every result through that callback. Each Connection
 * holds a FIFO of Operations and at most one current operation; nextOperation sends the next one
 * once finishOperation or the 5-second timer has cleared current. Disconnects, timeouts and
 * onDestroy all end in cancelTasks or release, which drop pending work.
 */
package com.telvitor.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.telvitor.ble.util.BleUtil;
import com.telvitor.ble.uuid.GattUuids;
import com.telvitor.ble.uuid.TimeConstants;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 低功耗蓝牙服务：管理多个设备的 GATT 连接（连接、发现服务、打开通知、读写特征、读 RSSI），
 * 所有事件通过绑定时交给 {@link LocalBinder#getService(BleCallback)} 的 BleCallback 报告，
 * 并且都在主线程上回调。扫描不在这里，由调用者自己做。公开的方法都应在主线程上调用。
 * <p>
 * GATT 同一时刻只能有一个操作，所以写特征、读特征和写描述符都排队，收到上一个操作的回调后才发下一个。
 * 服务发现后，先给服务 0x2000（没有时给所有服务）里能通知的特征打开通知，全部打开后才回调
 * onServicesDiscovered，这时设备发来的数据不会丢。
 * <p>
 * 寄存器读写（测试程序用）走特征 0x2004：读是先写 {0x00, 寄存器号}，再读该特征，读到的字节按大端无符号整数
 * 转成十进制字符串，经 onDataReceived(mac, 值, 寄存器号, status) 报告；写是写 {0x01, 寄存器号, 值的 4 字节大端}。
 */
public class BleService extends Service 
{
	private static final String TAG = "BleService";
	
	/** 寄存器读写用的特征 0x2004 */
	private static final UUID REGISTER_UUID = GattUuids.CHARACTERISTIC_UUIDS[3];
	/** sendData 写入的特征 0x2001 */
	private static final UUID DATA_UUID = GattUuids.CHARACTERISTIC_UUIDS[0];
	
	/**
	 * The first byte of a 0x2004 payload selects a register read or a register write.
	 */
	private static final byte REGISTER_READ = 0x00;
	private static final byte REGISTER_WRITE = 0x01;
	
	/** 默认 MTU 23，每次写最多 20 字节 */
	private static final int MAX_WRITE_LENGTH = 20;
	
	/** 一个 GATT 操作等待回调的最长时间（毫秒），超时则放弃它，继续下一个 */
	private static final int OPERATION_TIMEOUT = 5000;
	
	private final IBinder binder = new LocalBinder();
	/**
	 * Every GATT callback and timer runs through this main-looper handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by MAC. An entry lives from connectDevice until disconnect, a timeout or a disconnect
	 * callback removes it, so its size counts both connecting and connected devices against
	 * maxConnectedNumber. The LinkedHashMap keeps insertion order, which getConnectedDevices
	 * follows.
	 */
	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * An empty callback, so callback calls work before getService supplies a real one.
	 */
	private BleCallback callback = new BleCallback() {};
	
	private int maxConnectedNumber = 4;
	/** 连接超时（毫秒），默认 TimeConstants.TIMEOUT_SECONDS 秒 */
	private int connectTimeout = TimeConstants.TIMEOUT_SECONDS * 1000;
	private boolean autoReconnect = false;
	private boolean decode = false;
	
	public class LocalBinder extends Binder 
	{
		/**
		 * 返回服务本身，并把之后的事件都交给这个回调（替换之前设置的回调）。
		 */
		public BleService getService(BleCallback bleCallback)
		{
			// A null argument falls back to an empty callback, so later calls need no null check.
			callback = bleCallback != null ? bleCallback : new BleCallback() {};
			return BleService.this;
		}
	}
	
	private enum OperationType 
	{
		/**
		 * SERVICES_READY never touches the Gatt. It is queued behind the descriptor writes so that
		 * onServicesDiscovered fires only after all of them have been tried.
		 */
		WRITE, READ, DESCRIPTOR, RSSI, SERVICES_READY
	}
	
	private static class Operation 
	{
		OperationType type;
		UUID characteristicUuid;
		byte[] data;
		/**
		 * Used only by WRITE operations.
		 */
		int writeType;
		/** 寄存器读时的寄存器号，其他操作为 -1 */
		int register = -1;
	}
	
	/** 一个设备的连接状态 */
	private class Connection 
	{
		final String mac;
		BluetoothGatt gatt;
		/**
		 * Goes from CONNECTING to CONNECTED. DISCONNECTED is set by release and by the disconnect
		 * callback at the point the entry is dropped.
		 */
		int state = BluetoothProfile.STATE_DISCONNECTED;
		/** 是调用者要求断开的，不自动重连 */
		boolean closing;
		final LinkedList<Operation> operations = new LinkedList<Operation>();
		/**
		 * The operation sent to the Gatt and still waiting for its callback; null means the queue
		 * may send the next one.
		 */
		Operation current;
		/**
		 * Each of these three tasks is posted on the handler. The field is nulled when the task is
		 * removed or runs, so cancelling it a second time does nothing.
		 */
		Runnable connectTimeoutTask;
		Runnable operationTimeoutTask;
		Runnable rssiTask;
		
		Connection(String mac)
		{
			this.mac = mac;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Each connection has its tasks cancelled and its Gatt disconnected and closed before the
		// map is emptied. No callback is reported.
		for (Connection connection : new ArrayList<Connection>(connections.values()))
		{
			release(connection);
		}
		connections.clear();
	}
	
	/**
	 * 取得蓝牙适配器。没有蓝牙时返回 false，之后的连接都会失败。
	 */
	public boolean initialize()
	{
		// The manager is fetched once and then reused; the adapter is read again on every call.
		if (bluetoothManager == null)
		{
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (bluetoothManager != null)
		{
			bluetoothAdapter = bluetoothManager.getAdapter();
		}
		if (bluetoothAdapter == null)
		{
			Log.e(TAG, "initialize() - Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}
	
	/** 同时连接（含正在连接）的设备数上限 */
	public void setMaxConnectedNumber(int maxConnectedNumber)
	{
		this.maxConnectedNumber = maxConnectedNumber;
	}
	
	/** 连接超时，单位毫秒 */
	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}
	
	/** 设备意外断开后不自动重连；调用者只设 false */
	public void setAutoReconnect(boolean autoReconnect)
	{
		this.autoReconnect = autoReconnect;
	}
	
	/** 不拼接分包帧，通知数据原样交出；调用者只设 false */
	public void setDecode(boolean decode)
	{
		this.decode = decode;
	}
	
	/**
	 * 连接设备。地址无效、蓝牙不可用或已达连接上限时返回 false；已连接或正在连接时返回 true。
	 * 结果由 onDeviceConnected / onConnectFailed / onConnectTimeout 报告。
	 */
	public boolean connectDevice(String mac, boolean autoConnect)
	{
		// Lazily initializes on the first connect if initialize was never called.
		if (bluetoothAdapter == null && !initialize())
		{
			return false;
		}
		if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac))
		{
			Log.w(TAG, "connectDevice() - invalid address: " + mac);
			return false;
		}
		Connection connection = connections.get(mac);
		// An entry that is connecting or connected makes the call a no-op that returns true, with
		// no second Gatt.
		if (connection != null && connection.state != BluetoothProfile.STATE_DISCONNECTED)
		{
			return true;
		}
		// The limit also counts devices that are still connecting. With the default of 4 and four
		// entries pending, a fifth call returns false.
		if (connections.size() >= maxConnectedNumber)
		{
			Log.w(TAG, "connectDevice() - " + mac + " refused, " + connections.size() + " devices connected");
			return false;
		}
		
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
		connection = new Connection(mac);
		// Registered as CONNECTING before connectGatt, so the duplicate check and the limit above
		// see it straight away.
		connection.state = BluetoothProfile.STATE_CONNECTING;
		connections.put(mac, connection);
		
		BluetoothGatt gatt = null;
		try
		{
			// From API 23 the LE transport is requested explicitly; older versions use the
			// three-argument overload.
			if (Build.VERSION.SDK_INT >= 23)
			{
				gatt = device.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
			}
			else
			{
				gatt = device.connectGatt(this, autoConnect, gattCallback);
			}
		}
		catch (SecurityException e)
		{
			// A permission failure leaves gatt null and is handled below like any other failure.
			Log.e(TAG, "connectDevice() - " + mac, e);
		}
		if (gatt == null)
		{
			// Undoes the registration, so the failed address takes no slot.
			connections.remove(mac);
			return false;
		}
		connection.gatt = gatt;
		Log.i(TAG, "connectDevice() - " + mac + ", autoConnect = " + autoConnect);
		
		// autoConnect 会一直等设备出现，不设超时
		if (!autoConnect && connectTimeout > 0)
		{
			// The task first checks that the map still holds this same object, so a timer from an
			// old attempt cannot remove a newer connection for the same MAC.
			final Connection timing = connection;
			connection.connectTimeoutTask = new Runnable() 
			{
				@Override
				public void run() 
				{
					timing.connectTimeoutTask = null;
					if (connections.get(timing.mac) == timing && timing.state != BluetoothProfile.STATE_CONNECTED)
					{
						Log.w(TAG, "onConnectTimeout() - " + timing.mac);
						connections.remove(timing.mac);
						// The entry is removed before release, so any callback that still arrives
						// for this Gatt finds no connection and is ignored.
						release(timing);
						callback.onConnectTimeout(timing.mac);
					}
				}
			};
			// A connectTimeout of zero or less disables the timer.
			handler.postDelayed(connection.connectTimeoutTask, connectTimeout);
		}
		return true;
	}
	
	/**
	 * 依次连接多个设备（直接连接，不用 autoConnect）。
	 */
	public void connectDevices(List<String> macs)
	{
		if (macs == null)
		{
			return;
		}
		for (String mac : macs)
		{
			// Results are ignored, so an address that is refused or invalid is not reported back.
			connectDevice(mac, false);
		}
	}
	
	/**
	 * 断开设备。已连接的设备断开后回调 onDeviceDisconnected；正在连接的直接取消，不回调。
	 */
	public void disconnect(String mac)
	{
		Connection connection = connections.get(mac);
		if (connection == null)
		{
			return;
		}
		// closing stops the disconnect callback from reporting onConnectFailed for a connection
		// that never completed.
		connection.closing = true;
		// Queued and in-flight operations are dropped before the disconnect, without any failure
		// callback.
		cancelTasks(connection);
		if (connection.state == BluetoothProfile.STATE_CONNECTED && connection.gatt != null)
		{
			// The entry stays in the map until the disconnect callback, which removes it and
			// reports onDeviceDisconnected.
			connection.gatt.disconnect();
		}
		else
		{
			// A device that is still connecting is dropped at once. A later callback for it finds
			// no entry, so no callback is reported.
			connections.remove(mac);
			release(connection);
		}
	}
	
	/**
	 * 已连接（不含正在连接）的设备。
	 */
	public List<BluetoothDevice> getConnectedDevices()
	{
		List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		for (Connection connection : connections.values())
		{
			if (connection.state == BluetoothProfile.STATE_CONNECTED && connection.gatt != null)
			{
				devices.add(connection.gatt.getDevice());
			}
		}
		return devices;
	}
	
	/**
	 * 设备的 Gatt 对象，没有连接时为 null。
	 */
	public BluetoothGatt getGatt(String mac)
	{
		Connection connection = connections.get(mac);
		return connection != null ? connection.gatt : null;
	}
	
	/**
	 * 写特征（服务 0x2000 中的，找不到时在所有服务中找）。超过 20 字节的数据分成多次写。
	 * waitPreviousResponse 为 true 时用带回应的写，为 false 时用不带回应的写；两者都排队，上一个写完成后才发。
	 * 设备未连接或服务未发现时返回 false。
	 */
	public boolean writeDevice(String mac, byte[] data, UUID characteristicUuid, boolean waitPreviousResponse)
	{
		Connection connection = connections.get(mac);
		// getServices stays empty until discovery has finished, so writes made before that are
		// refused.
		if (connection == null || connection.state != BluetoothProfile.STATE_CONNECTED || data == null
				|| connection.gatt == null || connection.gatt.getServices().isEmpty())
		{
			Log.w(TAG, "writeDevice() - " + mac + " is not connected or services not discovered.");
			return false;
		}
		// Both write types go through the same queue; only the write type set on the
		// characteristic differs.
		int writeType = waitPreviousResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
				: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
		// The do-while means empty data still queues one zero-length write. For 45 bytes the loop
		// makes chunks 0–20, 20–40 and 40–45, all queued together in order.
		int offset = 0;
		do
		{
			int end = Math.min(data.length, offset + MAX_WRITE_LENGTH);
			Operation operation = new Operation();
			operation.type = OperationType.WRITE;
			operation.characteristicUuid = characteristicUuid;
			operation.data = Arrays.copyOfRange(data, offset, end);
			operation.writeType = writeType;
			connection.operations.add(operation);
			offset = end;
		}
		while (offset < data.length);
		// Starts sending if the connection is idle; otherwise the chunks wait for the current
		// operation's callback.
		nextOperation(connection);
		return true;
	}
	
	/**
	 * 向 0x2001 发送数据：能按十六进制解析的文本（可带空格）按字节发送，否则发送它的 UTF-8 字节。
	 */
	public boolean sendData(String mac, String data)
	{
		if (data == null || data.length() == 0)
		{
			return false;
		}
		// Hex is tried first. "ab cd" goes out as the two bytes 0xAB 0xCD, while "abc" has an odd
		// length and is sent as three UTF-8 bytes.
		byte[] bytes = parseHex(data);
		if (bytes == null)
		{
			bytes = data.getBytes(Charset.forName("UTF-8"));
		}
		// Data writes use the no-response write type.
		return writeDevice(mac, bytes, DATA_UUID, false);
	}
	
	/**
	 * 读寄存器，结果经 onDataReceived(mac, 值, 寄存器号, status) 报告。
	 */
	public boolean readRegister(String mac, int register)
	{
		// The selector write and the read are queued back to back, so the read is sent only after
		// the write's callback or timeout. The register number is cast to a single byte.
		if (!writeDevice(mac, new byte[] { REGISTER_READ, (byte) register }, REGISTER_UUID, true))
		{
			return false;
		}
		// This is not null, because writeDevice has just found the connection.
		Connection connection = connections.get(mac);
		Operation operation = new Operation();
		operation.type = OperationType.READ;
		operation.characteristicUuid = REGISTER_UUID;
		// Setting the register number is what makes the read's result, or its failure, come out
		// through onDataReceived.
		operation.register = register;
		connection.operations.add(operation);
		nextOperation(connection);
		return true;
	}
	
	/**
	 * 写寄存器，值按 4 字节大端发送。
	 */
	public boolean writeRegister(String mac, int register, int value)
	{
		// Example: register 5 with value 258 gives {0x01, 0x05, 0x00, 0x00, 0x01, 0x02}. Six bytes
		// fit in one write.
		byte[] data = new byte[] { REGISTER_WRITE, (byte) register, (byte) (value >> 24), (byte) (value >> 16), 
				(byte) (value >> 8), (byte) value };
		return writeDevice(mac, data, REGISTER_UUID, true);
	}
	
	/**
	 * 读设备的 RSSI，结果经 onRssiRead 报告。interval 大于 0 时在连接期间每 interval 毫秒读一次，否则只读一次。
	 */
	public void readRssi(String mac, final int interval)
	{
		final Connection connection = connections.get(mac);
		if (connection == null || connection.state != BluetoothProfile.STATE_CONNECTED)
		{
			return;
		}
		// Any earlier polling task is stopped first, so a call with interval 0 also ends periodic
		// polling after queuing a single read.
		if (connection.rssiTask != null)
		{
			handler.removeCallbacks(connection.rssiTask);
			connection.rssiTask = null;
		}
		if (interval > 0)
		{
			connection.rssiTask = new Runnable() 
			{
				@Override
				public void run() 
				{
					// The task stops rescheduling itself once its connection is gone, replaced or
					// no longer connected.
					if (connections.get(connection.mac) == connection && connection.state == BluetoothProfile.STATE_CONNECTED)
					{
						queueRssi(connection);
						handler.postDelayed(this, interval);
					}
				}
			};
			// The first read is queued on the next pass of the looper, and then one every interval
			// milliseconds.
			handler.post(connection.rssiTask);
		}
		else
		{
			queueRssi(connection);
		}
	}
	
	/** RSSI 读取也排队，免得和其他 GATT 操作冲突；队列里已有一个时不再加 */
	private void queueRssi(Connection connection)
	{
		// The de-duplication stops RSSI requests from piling up when polling runs faster than the
		// Gatt answers.
		if (connection.current != null && connection.current.type == OperationType.RSSI)
		{
			return;
		}
		for (Operation operation : connection.operations)
		{
			if (operation.type == OperationType.RSSI)
			{
				return;
			}
		}
		Operation operation = new Operation();
		operation.type = OperationType.RSSI;
		connection.operations.add(operation);
		nextOperation(connection);
	}
	
	/*--------------------------------------
	    GATT 操作队列
	--------------------------------------*/
	
	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID characteristicUuid)
	{
		// Asks BleUtil for the characteristic in service 0x2000 first, then searches all services
		// in the Gatt's order and returns the first match, or null.
		BluetoothGattCharacteristic characteristic = BleUtil.getCharacteristic(gatt, GattUuids.SERVICE_UUID, 
				characteristicUuid);
		if (characteristic == null && gatt != null && characteristicUuid != null)
		{
			for (BluetoothGattService service : gatt.getServices())
			{
				characteristic = service.getCharacteristic(characteristicUuid);
				if (characteristic != null)
				{
					break;
				}
			}
		}
		return characteristic;
	}
	
	/**
	 * 空闲时发出队列里的下一个操作。发不出去的操作报告失败后跳过。
	 */
	private void nextOperation(final Connection connection)
	{
		// Keeps looping past operations that fail or finish at once, so one bad entry cannot stall
		// the queue; it stops as soon as one operation is in flight.
		while (connection.current == null && !connection.operations.isEmpty())
		{
			Operation operation = connection.operations.poll();
			BluetoothGatt gatt = connection.gatt;
			// Reached only after every descriptor write queued before it has finished, failed or
			// timed out.
			if (operation.type == OperationType.SERVICES_READY)
			{
				Log.i(TAG, "onServicesDiscovered() - " + connection.mac);
				callback.onServicesDiscovered(connection.mac);
				continue;
			}
			
			BluetoothGattCharacteristic characteristic = null;
			boolean ok = false;
			if (operation.type == OperationType.RSSI)
			{
				ok = gatt.readRemoteRssi();
			}
			else
			{
				characteristic = findCharacteristic(gatt, operation.characteristicUuid);
			}
			if (characteristic != null)
			{
				switch (operation.type)
				{
				case WRITE:
					characteristic.setWriteType(operation.writeType);
					characteristic.setValue(operation.data);
					ok = gatt.writeCharacteristic(characteristic);
					break;
				case READ:
					ok = gatt.readCharacteristic(characteristic);
					break;
				case DESCRIPTOR:
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.CLIENT_CONFIG_UUID);
					if (descriptor != null)
					{
						descriptor.setValue(operation.data);
						ok = gatt.writeDescriptor(descriptor);
					}
					break;
				default:
					break;
				}
			}
			
			// A started operation gets a 5-second timer. If its callback never arrives, the timer
			// clears current and moves the queue on.
			if (ok)
			{
				connection.current = operation;
				connection.operationTimeoutTask = new Runnable() 
				{
					@Override
					public void run() 
					{
						Log.w(TAG, connection.mac + " - GATT operation timed out.");
						connection.operationTimeoutTask = null;
						connection.current = null;
						nextOperation(connection);
					}
				};
				handler.postDelayed(connection.operationTimeoutTask, OPERATION_TIMEOUT);
			}
			else
			{
				// Only writes whose characteristic was found and register reads report a failure.
				// Other failures, including descriptor writes, RSSI reads and writes to a missing
				// characteristic, are only logged.
				Log.e(TAG, connection.mac + " - " + operation.type + " " + operation.characteristicUuid + " failed.");
				if (operation.type == OperationType.WRITE && characteristic != null)
				{
					callback.onCharacteristicWrite(connection.mac, characteristic, BluetoothGatt.GATT_FAILURE);
				}
				else if (operation.type == OperationType.READ && operation.register >= 0)
				{
					callback.onDataReceived(connection.mac, null, operation.register, BluetoothGatt.GATT_FAILURE);
				}
			}
		}
	}
	
	/**
	 * 当前操作收到回调时结束它。类型或特征对不上的回调（例如别处直接写 Gatt 的回调）不结束当前操作。
	 */
	private Operation finishOperation(Connection connection, OperationType type, UUID characteristicUuid)
	{
		Operation operation = connection.current;
		// Matching on both type and UUID stops a stray callback from ending an unrelated
		// operation. The RSSI path passes null to skip the UUID check.
		if (operation == null || operation.type != type 
				|| (characteristicUuid != null && !characteristicUuid.equals(operation.characteristicUuid)))
		{
			return null;
		}
		connection.current = null;
		if (connection.operationTimeoutTask != null)
		{
			handler.removeCallbacks(connection.operationTimeoutTask);
			connection.operationTimeoutTask = null;
		}
		return operation;
	}
	
	private void cancelTasks(Connection connection)
	{
		if (connection.connectTimeoutTask != null)
		{
			handler.removeCallbacks(connection.connectTimeoutTask);
			connection.connectTimeoutTask = null;
		}
		if (connection.operationTimeoutTask != null)
		{
			handler.removeCallbacks(connection.operationTimeoutTask);
			connection.operationTimeoutTask = null;
		}
		if (connection.rssiTask != null)
		{
			handler.removeCallbacks(connection.rssiTask);
			connection.rssiTask = null;
		}
		// Pending operations are discarded without any failure callback.
		connection.operations.clear();
		connection.current = null;
	}
	
	private void release(Connection connection)
	{
		cancelTasks(connection);
		connection.state = BluetoothProfile.STATE_DISCONNECTED;
		if (connection.gatt != null)
		{
			// Disconnects before closing; any callback that still arrives is dropped by
			// findConnection, because the entry is removed or replaced.
			connection.gatt.disconnect();
			connection.gatt.close();
		}
	}
	
	/*--------------------------------------
	    GATT 回调（都转到主线程处理）
	--------------------------------------*/
	
	private Connection findConnection(BluetoothGatt gatt)
	{
		// Both the address and the Gatt object must match, so callbacks from an earlier, closed
		// Gatt for the same MAC are ignored.
		Connection connection = connections.get(gatt.getDevice().getAddress());
		if (connection == null || connection.gatt != gatt)
		{
			return null;
		}
		return connection;
	}
	
	private void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			// 已经放弃的连接
			if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// The Gatt of an abandoned attempt is closed when its disconnect arrives.
				gatt.close();
			}
			return;
		}
		String mac = connection.mac;
		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS)
		{
			// A repeated connected event is ignored, so onDeviceConnected fires once per
			// connection.
			if (connection.state == BluetoothProfile.STATE_CONNECTED)
			{
				return;
			}
			if (connection.connectTimeoutTask != null)
			{
				handler.removeCallbacks(connection.connectTimeoutTask);
				connection.connectTimeoutTask = null;
			}
			connection.state = BluetoothProfile.STATE_CONNECTED;
			Log.i(TAG, "onDeviceConnected() - " + mac);
			callback.onDeviceConnected(mac);
			// The callback may have disconnected this device, so discovery starts only if the
			// entry is still current and connected.
			if (connections.get(mac) == connection && connection.state == BluetoothProfile.STATE_CONNECTED
					&& !gatt.discoverServices())
			{
				callback.onServicesUndiscovered(mac, BluetoothGatt.GATT_FAILURE);
			}
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED)
		{
			// These are read before the reset below. A device that was connected reports
			// onDeviceDisconnected even when the caller asked for the disconnect. One that never
			// connected reports onConnectFailed, unless disconnect was requested, in which case
			// nothing is reported.
			boolean wasConnected = connection.state == BluetoothProfile.STATE_CONNECTED;
			boolean requested = connection.closing;
			connections.remove(mac);
			cancelTasks(connection);
			connection.state = BluetoothProfile.STATE_DISCONNECTED;
			gatt.close();
			if (wasConnected)
			{
				Log.w(TAG, "onDeviceDisconnected() - " + mac + ", status = " + status);
				callback.onDeviceDisconnected(mac);
			}
			else if (!requested)
			{
				Log.w(TAG, "onConnectFailed() - " + mac + ", status = " + status);
				callback.onConnectFailed(mac);
			}
		}
		else if (newState == BluetoothProfile.STATE_CONNECTED)
		{
			// 连接上了但状态码表示出错：断开，等断开回调
			gatt.disconnect();
		}
	}
	
	private void handleServicesDiscovered(BluetoothGatt gatt, int status)
	{
		Connection connection = findConnection(gatt);
		if (connection == null || connection.state != BluetoothProfile.STATE_CONNECTED)
		{
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			Log.w(TAG, "onServicesUndiscovered() - " + connection.mac + ", status = " + status);
			callback.onServicesUndiscovered(connection.mac, status);
			return;
		}
		
		// When service 0x2000 exists, only its characteristics get notifications enabled and other
		// services are left alone.
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
		BluetoothGattService mainService = gatt.getService(GattUuids.SERVICE_UUID);
		if (mainService != null)
		{
			services.add(mainService);
		}
		else
		{
			services.addAll(gatt.getServices());
		}
		for (BluetoothGattService service : services)
		{
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
			{
				int properties = characteristic.getProperties();
				boolean notify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
				boolean indicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
				if (!notify && !indicate)
				{
					continue;
				}
				// Local enabling happens at once; only the descriptor write that informs the
				// device goes through the queue. Notify is chosen over indicate when a
				// characteristic supports both.
				gatt.setCharacteristicNotification(characteristic, true);
				// A characteristic without a client config descriptor gets local enabling only and
				// queues nothing.
				if (characteristic.getDescriptor(GattUuids.CLIENT_CONFIG_UUID) != null)
				{
					Operation operation = new Operation();
					operation.type = OperationType.DESCRIPTOR;
					operation.characteristicUuid = characteristic.getUuid();
					operation.data = notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
							: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
					connection.operations.add(operation);
				}
			}
		}
		// Queued last, so it is delivered after the notification writes. With nothing to enable,
		// the nextOperation below delivers it at once.
		Operation ready = new Operation();
		ready.type = OperationType.SERVICES_READY;
		connection.operations.add(ready);
		nextOperation(connection);
	}
	
	private void handleCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			return;
		}
		String mac = connection.mac;
		// 同一个特征对象会被后来的通知改写，交出前把这次的值放回去
		characteristic.setValue(value);
		callback.onCharacteristicChanged(mac, characteristic);
		
		// The same bytes go out through two more callbacks, onValueChanged also with their length,
		// or 0 for null.
		callback.onDataNotify(mac, value);
		callback.onValueChanged(mac, value, value != null ? value.length : 0);
	}
	
	private void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			return;
		}
		// The copied value is put back on the shared characteristic before it is handed on, as in
		// handleCharacteristicChanged.
		characteristic.setValue(value);
		// A read that the queue did not issue still reaches onCharacteristicRead, but it returns
		// no operation and so produces no onDataReceived.
		Operation operation = finishOperation(connection, OperationType.READ, characteristic.getUuid());
		callback.onCharacteristicRead(connection.mac, characteristic);
		if (operation != null && operation.register >= 0)
		{
			String text = null;
			if (status == BluetoothGatt.GATT_SUCCESS && value != null)
			{
				long number = 0;
				// Shifts in at most the last 8 bytes, most significant first: {0x01, 0x02} gives
				// 258, and with more than 8 bytes the leading ones are dropped.
				for (int i = Math.max(0, value.length - 8); i < value.length; i++)
				{
					number = (number << 8) | (value[i] & 0xFF);
				}
				text = String.valueOf(number);
			}
			// On a failed status the text stays null and the status is passed through.
			callback.onDataReceived(connection.mac, text, operation.register, status);
		}
		// Called whether or not the callback matched, so the queue never waits on a stray
		// callback.
		nextOperation(connection);
	}
	
	private void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			return;
		}
		// onCharacteristicWrite is reported even when the callback did not match the current
		// operation, and each chunk of a split write produces its own call.
		finishOperation(connection, OperationType.WRITE, characteristic.getUuid());
		callback.onCharacteristicWrite(connection.mac, characteristic, status);
		nextOperation(connection);
	}
	
	private void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			return;
		}
		// A failed descriptor write is only logged. Setup moves on, and onServicesDiscovered still
		// fires.
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			Log.w(TAG, connection.mac + " - enabling notification of " + descriptor.getCharacteristic().getUuid() 
					+ " failed, status = " + status);
		}
		finishOperation(connection, OperationType.DESCRIPTOR, descriptor.getCharacteristic().getUuid());
		nextOperation(connection);
	}
	
	private void handleReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
	{
		Connection connection = findConnection(gatt);
		if (connection == null)
		{
			return;
		}
		finishOperation(connection, OperationType.RSSI, null);
		// RSSI reads that fail produce no callback.
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			callback.onRssiRead(connection.mac, rssi);
		}
		nextOperation(connection);
	}
	
	private static byte[] parseHex(String text)
	{
		// Whitespace anywhere is ignored, so "0A 1b" becomes {0x0A, 0x1B}. Empty, odd-length or
		// non-hex input returns null.
		String hex = text.replaceAll("\\s", "");
		if (hex.length() == 0 || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+"))
		{
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
	
	private static byte[] copy(byte[] value)
	{
		// Values are copied on the binder thread before posting, because the characteristic
		// object's value can be overwritten by the next event before the main thread runs.
		return value != null ? value.clone() : null;
	}
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() 
	{
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) 
		{
			// Posted to the main thread like every callback below, so events are handled one at a
			// time in arrival order.
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleConnectionStateChange(gatt, status, newState);
				}
			});
		}
		
		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) 
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleServicesDiscovered(gatt, status);
				}
			});
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
		{
			// Older platforms call this two-argument form and leave the value on the
			// characteristic; newer ones call the overload below with the value passed separately.
			postCharacteristicChanged(gatt, characteristic, copy(characteristic.getValue()));
		}
		
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) 
		{
			postCharacteristicChanged(gatt, characteristic, copy(value));
		}
		
		private void postCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, 
				final byte[] value)
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleCharacteristicChanged(gatt, characteristic, value);
				}
			});
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) 
		{
			postCharacteristicRead(gatt, characteristic, copy(characteristic.getValue()), status);
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, 
				int status) 
		{
			postCharacteristicRead(gatt, characteristic, copy(value), status);
		}
		
		private void postCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, 
				final byte[] value, final int status)
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleCharacteristicRead(gatt, characteristic, value, status);
				}
			});
		}
		
		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, 
				final int status) 
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleCharacteristicWrite(gatt, characteristic, status);
				}
			});
		}
		
		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) 
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleDescriptorWrite(gatt, descriptor, status);
				}
			});
		}
		
		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) 
		{
			handler.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					handleReadRemoteRssi(gatt, rssi, status);
				}
			});
		}
	};
}
