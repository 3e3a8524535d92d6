/*
 * Provides null-tolerant lookups that walk from gatt to service to characteristic, and optionally
 * to descriptor, by UUID, plus a debug dump of a gatt's whole service tree to logcat. The lookups
 * return null as soon as any argument is null or any step finds nothing, so callers need to check
 * only the final result.
 */
package com.telvitor.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class BleUtil 
{
	private static final String TAG = "BleUtil";
	
	/**
	 * 获取Characteristic对象
	 * 
	 * @param gatt Gatt对象
	 * @param serviceUuid 服务UUID对象
	 * @param characteristicUuid 特征的UUID对象
	 * 
	 * @return 特征对象
	 */
	public static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid)
	{
		BluetoothGattCharacteristic characteristic = null;
		if (gatt != null && serviceUuid != null && characteristicUuid != null)
		{
			// getService returns null when the UUID is not among the discovered services, for
			// example before service discovery has finished.
			BluetoothGattService service = gatt.getService(serviceUuid);
			if (service != null)
			{
				characteristic = service.getCharacteristic(characteristicUuid);
			}
		}
		
		return characteristic;
	}
	
	/**
	 * 获取Descriptor对象
	 * 
	 * @param gatt Gatt对象
	 * @param serviceUuid 服务UUID对象
	 * @param characteristicUuid 特征的UUID对象
	 * @param descriptorUuid 描述符的UUID对象
	 * 
	 * @return 描述符对象
	 */
	public static BluetoothGattDescriptor getDescriptor(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid)
	{
		BluetoothGattDescriptor descriptor = null;
		// Any null gatt or UUID skips the lookup and returns null.
		if (gatt != null && serviceUuid != null && characteristicUuid != null && descriptorUuid != null)
		{
			BluetoothGattService service = gatt.getService(serviceUuid);
			if (service != null)
			{
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
				if (characteristic != null)
				{
					descriptor = characteristic.getDescriptor(descriptorUuid);
				}
			}
		}
		
		return descriptor;
	}
	
	/**
	 * 打印UUID信息（调试使用）
	 * 
	 * @param gatt Gatt对象
	 */
	public static void printUuids(BluetoothGatt gatt)
	{
		// Unlike the lookups, this method has no null check on gatt. Its service list is filled
		// only after service discovery.
		List<BluetoothGattService> services = gatt.getServices();
		if (services == null)
		{
			return;
		}
		
		for (BluetoothGattService service : services)
		{
			// Each depth logs at its own priority: error for services, info for characteristics
			// and warn for descriptors. Filtering logcat by priority therefore selects a depth.
			Log.e(TAG, "printUuid() - Service uuid: " + service.getUuid().toString());
			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
			if (characteristics == null)
			{
				continue;
			}
			
			for (BluetoothGattCharacteristic characteristic : characteristics)
			{
				// Properties is a bitmask of the BluetoothGattCharacteristic PROPERTY_ flags, so
				// 18 means READ (2) plus NOTIFY (16).
				Log.i(TAG, "printUuid() - Characteristic uuid: " + characteristic.getUuid().toString() + ", properties = " + characteristic.getProperties());
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				if (descriptors == null)
				{
					continue;
				}
				
				for (BluetoothGattDescriptor descriptor : descriptors)
				{
					Log.w(TAG, "printUuid() - Descriptor uuid: " + descriptor.getUuid().toString());
				}
			}
		}
	}
}
