/*
 * Two string helpers: an MD5 digest returned as lowercase hex, and a per-character XOR with a
 * fixed constant.
 */
package com.mividor.paybox.activity.withdrawal;

import java.security.MessageDigest;

public class SecurityUtils {
	public static String md5(String plainText) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}

		char[] tmpChar = plainText.toCharArray();
		// Each char is cast to byte, which keeps only its low 8 bits. The digest therefore covers
		// one byte per character, not a UTF-8 encoding.
		byte[] byte1 = new byte [tmpChar.length];
		for (int i = 0; i < tmpChar.length; i++) {
			byte1[i] = (byte)tmpChar[i];
		}
		byte[] md5Bytes = md5.digest(byte1);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking turns a signed byte such as -1 into 255. Values below 16 get a leading zero
			// so every byte gives two hex digits, 32 for MD5's 16 bytes.
			int val = ((int)md5Bytes[i])&0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		String result=hexValue.toString();
		return result;
	}
	public static String xorTransform(String plainText){
		char[]  plainChar = plainText.toCharArray();
		for(int i=0;i<plainChar.length;i++){
			// XOR with the same constant undoes itself, so calling xorTransform twice returns the
			// original text.
			plainChar[i]^=0x74;
		}
		String result = new String(plainChar);
		return result;
	}
}
