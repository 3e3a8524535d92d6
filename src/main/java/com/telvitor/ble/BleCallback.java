/*
 * Base listener for BLE events, each keyed by the device's MAC string. Every hook is an empty
 * no-op, so a subclass overrides only the events it needs.
 */
package com.telvitor.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleCallback 
{
	public void onDeviceConnected(String mac) {}
	
	public void onConnectFailed(String mac) {}
	
	public void onRssiRead(String mac, int rssi) {}
	
	public void onProgress(String mac, int total, int count) {}
	
	public void onCharacteristicRead(String mac, BluetoothGattCharacteristic characteristic) {}
	
	public void onCharacteristicWrite(String mac, BluetoothGattCharacteristic characteristic, int status) {}
	
	public void onDataReceived(String mac, String action, int total, int count) {}
	
	public void onDataNotify(String mac, byte[] data) {}
	
	public void onCharacteristicChanged(String mac, BluetoothGattCharacteristic characteristic) {}
	
	/**
	 * Marked deprecated. onDataNotify receives the same MAC and byte data without the separate
	 * length argument.
	 */
	@Deprecated
	public void onValueChanged(String mac, byte[] data, int length) {}
	
	public void onDeviceDisconnected(String mac) {}
	
	public void onServicesDiscovered(String mac) {}
	
	/**
	 * Carries the status code from a failed service discovery, unlike onServicesDiscovered.
	 */
	public void onServicesUndiscovered(String mac, int status) {}
	
	public void onConnectTimeout(String mac) {}
}
