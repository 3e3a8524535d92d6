/*
 * Holds the intent action strings for broadcasts about data that a service notified or read, a
 * lost connection and an RSSI update; each value is the package name followed by the constant's
 * own name.
 */
package com.telvitor.api.test;

public class BroadcastActions
{
	/** 通知服务收到的数据 */
	public final static String ACTION_NOTIFY_DATA = "com.telvitor.api.test.ACTION_NOTIFY_DATA";
	
	/** 读取服务收到的数据 */
	public final static String ACTION_READ_DATA = "com.telvitor.api.test.ACTION_READ_DATA"; 
	
	/** 通知服务断开连接 */
	public final static String ACTION_GATT_DISCONNECTED = "com.telvitor.api.test.ACTION_GATT_DISCONNECTED";
	
	/** 通知服务更新RSSI */
	public final static String ACTION_UPDATE_RSSI = "com.telvitor.api.test.ACTION_UPDATE_RSSI";
}
