// Stand-in for the QR code writer (short name com.a.b.g.b_2): hands on to zxing's QRCodeWriter.
package com.a.b.g;

import com.a.b.a_2;
import com.a.b.f_2;
import com.a.b.s;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class b_2 {

	/** Encodes contents as a width x height matrix (QRCodeWriter.encode). */
	public com.a.b.b.b_2 a(String contents, a_2 format, int width, int height, Map<f_2, ?> hints) throws s {
		Map<EncodeHintType, Object> zxingHints = null;
		if (hints != null) {
			zxingHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			for (Map.Entry<f_2, ?> entry : hints.entrySet()) {
				zxingHints.put(entry.getKey().type, entry.getValue());
			}
		}
		try {
			return new com.a.b.b.b_2(new QRCodeWriter().encode(contents, format.format, width, height, zxingHints));
		} catch (WriterException e) {
			throw new s(e);
		}
	}
}
