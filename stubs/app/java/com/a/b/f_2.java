// Stand-in for the QR encoder's hint keys (short name com.a.b.f_2): maps to zxing's EncodeHintType.
package com.a.b;

import com.google.zxing.EncodeHintType;

public enum f_2 {
	/** Character set of the encoded text. */
	b(EncodeHintType.CHARACTER_SET);

	public final EncodeHintType type;

	f_2(EncodeHintType type) {
		this.type = type;
	}
}
