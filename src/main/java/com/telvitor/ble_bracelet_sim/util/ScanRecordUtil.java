/*
 * Reads fields from a BLE advertising record. It locates the record's 18-byte
 * manufacturer-specific block and then takes bytes at fixed offsets within it: six bytes from
 * offset 6 become a MAC string, and byte 1 becomes a decimal value.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.util.Log;

import java.util.Locale;

public class ScanRecordUtil {

	public static String extractMacAddress(byte[] scanRecord) {
		int length = 0;

		byte[] manufacturerSpecificData = getManufacturerData(scanRecord);

		byte[] addr = new byte[6];
		for (int i = 0; i < addr.length; i++) {
			addr[i] = manufacturerSpecificData[length++ + 6];
		}
		// For example, data bytes 6 to 11 of 11 22 33 aa bb cc give "112233AABBCC", with no
		// separators.
		String address = HexUtil.toHexString(addr).toUpperCase(Locale.getDefault());

		return address;
	}

	public static void skipRecord(byte[] scanRecord) {
	}

	// ================================ modify when modify structure data
	public static byte[] getManufacturerData(byte[] scanRecord) {
		byte[] str = new byte[18];

		int index = -1;
		// Stopping one short of the end keeps scanRecord[i + 1] in range.
		for (int i = 0; i < scanRecord.length - 1; i++) {
			// Matches an AD structure of length 0x13 (a type byte plus 18 data bytes) with type
			// 0xFF. index then points at the first data byte.
			if (scanRecord[i] == 0x13 && scanRecord[i + 1] == (byte) 0xFF) {
				index = i += 2;
				break;
			}
		}
		// When the block is absent or truncated, the array stays all zero, so callers get a result
		// built from zero bytes rather than an exception.
		if (index == -1 || (index + 18) > scanRecord.length) {
			Log.e("ScanRecordUtil", "00 ff NOT FOUND!");
		} else {
			for (int i = 0; i < str.length; i++) {
				str[i] = scanRecord[index + i];
			}
		}
		return str;
	}

	public static float parseDecimalValue(byte[] scanRecord) {
		float value = 0.0f;
		byte[] manufacturerSpecificData = getManufacturerData(scanRecord);
		byte[] value_hex = new byte[1];
		float value_dec = 0.0f;

		// For byte 0x36, "36" becomes 36 and then 3.6. A letter digit such as 0x3A makes parseInt
		// throw NumberFormatException.
		value_hex[0] = manufacturerSpecificData[1];
		// the hex digits of the byte are read as a decimal number
		value_dec = Integer.parseInt(HexUtil.toHexString(value_hex), 10);
		value = (float) (value_dec / 10.0);
		return NumberUtils.roundFloat(value, 1);
	}
}
