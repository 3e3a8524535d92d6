/*
 * Converts between hex text and byte arrays. Pairs of ASCII hex digits are combined into bytes,
 * and bytes are rendered as lowercase two-digit pairs. reverseHexString chains both conversions to
 * reverse the byte order.
 */
package com.telvitor.ble_bracelet_sim.util;

public class HexUtil {

	public static byte combineHexDigits(byte byteHigh, byte byteLow) {
		// Each digit is parsed with Byte.decode, so a non-hex character throws
		// NumberFormatException. For example, '3','F' gives 0x30 ^ 0x0F = 0x3F.
		return (byte) ((byte) (Byte.decode("0x" + new String(new byte[] { byteHigh })) << 4) ^ Byte.decode("0x"
				+ new String(new byte[] { byteLow })));
	}

	public static String toHexString(byte[] b) {
		final StringBuilder stringBuilder = new StringBuilder("");
		if (b == null || b.length <= 0) {
			return null;
		}

		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF stops sign extension, so 0xF0 prints as "f0", and the zero padding
			// turns 0x0A into "0a".
			String temp = Integer.toHexString(b[i] & 0xFF);
			if (temp.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(temp);
		}
		return stringBuilder.toString();
	}

	public static byte[] hexStringToBytes(String str) {
		// An odd-length string silently drops its last character.
		byte[] result = new byte[str.length() / 2];

		byte bytes[] = str.getBytes();

		for (int i = 0; i < str.length() / 2; i++) {
			result[i] = combineHexDigits(bytes[2 * i], bytes[2 * i + 1]);
		}

		return result;
	}

	public static String reverseHexString(String str) {
		byte[] bytes = hexStringToBytes(str);

		byte[] bytesReverse = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			bytesReverse[i] = bytes[bytes.length - i - 1];
		}

		// For "A1B2" this returns "b2a1". An empty input yields an empty array and therefore null.
		return HexUtil.toHexString(bytesReverse);
	}

}
