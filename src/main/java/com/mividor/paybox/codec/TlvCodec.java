package com.mividor.paybox.codec;

import java.util.ArrayList;
import java.util.List;

public class TlvCodec {
	public static String encode(List<TlvItem> tlvItems) {
		StringBuffer buf = new StringBuffer();
		for (TlvItem item : tlvItems) {
			buf.append(item.getTag());
			// The length field is hex, as decode reads it: two digits up to 127, above that 0x80
			// plus the count of length bytes, then the length bytes.
			String len = Integer.toHexString(item.getLength()).toUpperCase();
			len = PaddingUtil.padLeft(len, len.length() + len.length() % 2, '0');
			if (item.getLength() > 127)
				buf.append(HexUtil.toHex(new byte[] { (byte) (0x80 + len.length() / 2) }));
			buf.append(len);
			buf.append(HexUtil.toHex(item.getValue()));
		}
		return buf.toString();
	}
	
	/**
	 * Input that is cut short throws from substring.
	 */
	public static List<TlvItem> decode(String tlvHexString) {
		if (tlvHexString == null || (tlvHexString.length() % 2 != 0))
			throw new RuntimeException("Invalid tlv, null or odd length");

		List<TlvItem> result = new ArrayList<TlvItem>();
		int p = 0;
		while (p < tlvHexString.length()) {
			//4 digital tag
			String tag = tlvHexString.substring(p, p += 4);
			//2 digital length indicator
			String ind = tlvHexString.substring(p, p += 2);	
			// Above 128, the excess counts the length bytes that follow: 0x82 then "0104" gives
			// 260 value bytes.
			int byteCount = Integer.parseInt(ind, 16);
			
			int len;
			if (byteCount > 128) {
				byteCount = byteCount - 128;
				len = Integer.parseInt(tlvHexString.substring(p, p += byteCount * 2), 16);
			} else {
				len = byteCount;
			}
			
			//2*len digital value
			byte[] value = HexUtil.fromHex(tlvHexString.substring(p, p += len * 2));
			result.add(new TlvItem(tag, len, value));
		}
		return result;
	}
}
