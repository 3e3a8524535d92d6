/*
 * Converts between byte arrays and hex text: toHex writes two uppercase digits per byte, and
 * fromHex reads hex text of either case back into bytes, treating an odd-length string of three or
 * more digits as if a '0' were appended.
 */
package com.mividor.paybox.codec;

public class HexUtil {
    static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 转换成十六进制的字符串
	 */
	public static String toHex(byte[] bytes) {
		if (bytes.length == 0)
			return "";
		char[] buf = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking before the shift removes the sign extension of negative bytes, so 0xFF gives
            // (-1 & 0xf0) >> 4 = 15, which is 'F', and never a negative index.
            int v = (bytes[j] & 0xf0) >> 4;
            int i = v;
            buf[j * 2] = hexDigits[i];
            int k = bytes[j] & 0x0f;
            i = k;
            buf[j * 2 + 1] = hexDigits[i];
        } 
        return new String(buf);
	}

	/**
	 * 把16进制的字符串转换成字节数组
	 */
	public static byte[] fromHex(String s) {
		if (s == null || s.length() == 0)
			return new byte[0];
		// One or two digits are parsed as a single number, so "A" gives 0x0A, while longer
		// odd-length text pads on the right, so "ABC" gives 0xAB, 0xC0.
		if (s.length() < 3) {
			int value = Integer.parseInt(s, 16);
			return new byte[]{(byte) (value & 0xFF) };
		}
		int n1 = s.length();
		if (n1 % 2 != 0) {
			++n1;
		}
		int len = n1 / 2;
		char[] arr = s.toCharArray();
		byte[] res = new byte[len];

        // half: 0 while reading the high nibble, 1 while reading the low nibble
        int index = 0, c = 0, half = 0;
        for (int i = 0; i < res.length; i++) {
            for (int j = 0; j < 2 && index < n1; j++) {
                char ch = index == s.length() ? '0' : arr[index++];
                if (ch >= 'A' && ch <= 'F')
                    ch = (char) (ch - 'A' + 10);
                else if (ch >= '0' && ch <= '9')
                    ch = (char) (ch - '0');
                else if (ch >= 'a' && ch <= 'f')
                    ch = (char) (ch - 'a' + 10);

                if (half == 0) {
                    c = ch << 4;
                } else {
                    c = c | ch;
                    res[i] = (byte) c;
                }
                half = 1 - half;
            }
        }
		return res;
	}
}
