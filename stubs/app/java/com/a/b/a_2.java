// Stand-in for the QR encoder's barcode formats (short name com.a.b.a_2): maps to zxing's BarcodeFormat.
package com.a.b;

import com.google.zxing.BarcodeFormat;

public enum a_2 {
	/** QR code. */
	a(BarcodeFormat.QR_CODE);

	public final BarcodeFormat format;

	a_2(BarcodeFormat format) {
		this.format = format;
	}
}
