/*
 * Hosts a scan tab and a connected-devices tab and binds to BleService. The bound instance is
 * exposed through the static bleService field, which the fragments and BleSetActivity call
 * directly. The service reports events through bleCallback. Disconnects, RSSI readings,
 * notifications and successful register reads become local broadcasts that carry the device MAC
 * and, where there is one, the payload under the EXTRA_* keys. ConnectedFragment and
 * BleSetActivity listen for those broadcasts. The static field is null until the service
 * connection completes, and it is cleared again on service disconnect and on destroy.
 */
package com.telvitor.api.test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.ble.BleCallback;
import com.telvitor.ble.BleService;
import com.telvitor.res.R;

public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

	public static final String EXTRA_DEVICE_MAC = "extra_devie_mac";
	public static final String EXTRA_DEVICE_NAME = "extra_devie_name";
	public static final String EXTRA_DATA = "extra_data";
	public static final String EXTRA_RSSI = "extra_rssi";
	public static final String EXTRA_REG_FLAG = "extra_reg_flag";

	/**
	 * Static so other screens can reach the service without binding themselves. Callers must
	 * expect null before binding completes and after onDestroy.
	 */
	public static BleService bleService;

	private static final int REQUEST_CODE = 1;

	private final String TAG = "MainActivity";
	private String[] tabTitles;
	private FragmentTabHost tabHost;
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Compared with the result of the enable-Bluetooth request. 0 is Activity.RESULT_CANCELED, so
	 * declining to enable Bluetooth finishes this activity.
	 */
	private final int initialState = 0;
	/**
	 * 1 is the value of Context.BIND_AUTO_CREATE, so binding starts the service if it is not
	 * already running.
	 */
	private final int bindFlags = 1;

	private final BleCallback bleCallback = new BleCallback() {
		@Override
		public void onDeviceConnected(String deviceMac) {
			Log.i(TAG, "onConnected() - " + deviceMac);
			ToastUtil.showToast(MainActivity.this, R.string.toast_connected, deviceMac + " ");
			// Starts RSSI reads for the new connection. Results come back through onRssiRead and
			// go out as ACTION_UPDATE_RSSI broadcasts.
			bleService.readRssi(deviceMac, 1000);
		}

		@Override
		public void onConnectFailed(String deviceMac) {
			Log.w(TAG, "onConnectFailed() - " + deviceMac);
			ToastUtil.showToast(MainActivity.this, R.string.toast_connect_failed, deviceMac + " ");
		}

		@Override
		public void onDeviceDisconnected(String deviceMac) {
			Log.w(TAG, "onDisconnected() - " + deviceMac);
			ToastUtil.showToast(MainActivity.this, R.string.toast_disconnected, deviceMac + " ");
			// ConnectedFragment drops the row for this MAC, and BleSetActivity resets its RSSI
			// display.
			broadcastDeviceEvent("com.telvitor.api.test.ACTION_GATT_DISCONNECTED", deviceMac);
		}

		@Override
		public void onServicesUndiscovered(String deviceMac, int status) {
			Log.w(TAG, "onServicesUndiscovered() - " + deviceMac + ", status = " + status);
		}

		@Override
		public void onRssiRead(String deviceMac, int rssi) {
			Intent intent = new Intent("com.telvitor.api.test.ACTION_UPDATE_RSSI");
			intent.putExtra(EXTRA_DEVICE_MAC, deviceMac);
			intent.putExtra(EXTRA_RSSI, rssi);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MainActivity.this);
			manager.sendBroadcast(intent);
		}

		@Override
		public void onDataNotify(String deviceMac, byte[] data) {
			Log.i(TAG, "onCharacteristicChanged() - " + deviceMac + " " + HexUtil.toHexString(data));
			Intent intent = new Intent("com.telvitor.api.test.ACTION_NOTIFY_DATA");
			intent.putExtra(EXTRA_DEVICE_MAC, deviceMac);
			intent.putExtra(EXTRA_DATA, data);
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MainActivity.this);
			manager.sendBroadcast(intent);
		}

		@Override
		public void onDataReceived(String deviceMac, String value, int regFlag, int status) {
			// Only status 0 results are broadcast; any other status is dropped silently. regFlag
			// is forwarded so BleSetActivity can store the value under the right register.
			if (status == 0) {
				Intent intent = new Intent("com.telvitor.api.test.ACTION_READ_DATA");
				intent.putExtra(EXTRA_DEVICE_MAC, deviceMac);
				intent.putExtra(EXTRA_DATA, value);
				intent.putExtra(EXTRA_REG_FLAG, regFlag);
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MainActivity.this);
				manager.sendBroadcast(intent);
				Log.i(TAG, deviceMac + " - data:" + value);
			}
		}

		@Override
		public void onServicesDiscovered(String deviceMac) {
			Log.i(TAG, "onServicesDiscovered() - " + deviceMac);
		}

		@Override
		public void onValueChanged(String deviceMac, byte[] data, int status) {
		}
	};

	/**
	 * Tab index 0 gets ScanFragment and index 1 gets ConnectedFragment. Any further titles get no
	 * tab. FragmentTabHost requires setup before addTab.
	 */
	private void setupTabs() {
		Resources res = getResources();
		tabTitles = res.getStringArray(R.array.tab_titles);
		tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		tabHost.setOnTabChangedListener(this);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < tabTitles.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]);
			tabSpec.setIndicator(tabTitles[i]);
			switch (i) {
			case 0:
				tabHost.addTab(tabSpec, ScanFragment.class, null);
				break;
			case 1:
				tabHost.addTab(tabSpec, ConnectedFragment.class, null);
				break;
			}
		}
	}

	private void broadcastDeviceEvent(String action, String deviceMac) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_DEVICE_MAC, deviceMac);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.sendBroadcast(intent);
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder returns the service with bleCallback attached. The connection cap of 4 is
			// set before initialize runs.
			bleService = ((BleService.LocalBinder) service).getService(bleCallback);
			bleService.setMaxConnectedNumber(4);
			bleService.initialize();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == initialState) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// A null adapter means the device has no Bluetooth. Returning here skips binding and tab
		// setup, and onDestroy checks the same field so it skips unbinding too.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Intent intent = new Intent(this, BleService.class);
		bindService(intent, serviceConnection, bindFlags);

		setupTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when bindService was reached, which happens only with a non-null adapter.
		if (bluetoothAdapter != null) {
			unbindService(serviceConnection);
		}
		bleService = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks the user to enable Bluetooth on each resume while it is off. The answer comes back
		// to onActivityResult under REQUEST_CODE.
		if (bluetoothAdapter.isEnabled() == false && bluetoothAdapter.isEnabled() == false) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_CODE);
		}
	}

	@Override
	public void onTabChanged(String tabId) {

	}

}
