/*
 * Holds one shared timeout value of 30, named in seconds.
 */
package com.telvitor.ble.uuid;

public class TimeConstants 
{
	public static final int TIMEOUT_SECONDS = 30;
}
