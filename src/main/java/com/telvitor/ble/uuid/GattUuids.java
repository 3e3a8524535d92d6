/*
 * Holds the UUIDs for one custom GATT service and its six characteristics, all built on the
 * Bluetooth base UUID. It also holds the standard Client Characteristic Configuration descriptor
 * (0x2902), which is written to enable notifications.
 */
package com.telvitor.ble.uuid;

import java.util.UUID;

public class GattUuids 
{
	public static final UUID SERVICE_UUID = UUID.fromString("00002000-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Indices 0 to 5 map to the short ids 0x2001 through 0x2006.
	 */
	public static final UUID[] CHARACTERISTIC_UUIDS = {
		UUID.fromString("00002001-0000-1000-8000-00805f9b34fb"),
		UUID.fromString("00002002-0000-1000-8000-00805f9b34fb"),
		UUID.fromString("00002003-0000-1000-8000-00805f9b34fb"),
		UUID.fromString("00002004-0000-1000-8000-00805f9b34fb"),
		UUID.fromString("00002005-0000-1000-8000-00805f9b34fb"),
		UUID.fromString("00002006-0000-1000-8000-00805f9b34fb"),
	};
}
