// Stand-in for the QR encoder's bit matrix (short name com.a.b.b.b_2): wraps zxing's BitMatrix.
package com.a.b.b;

import com.google.zxing.common.BitMatrix;

public class b_2 {

	private final BitMatrix matrix;

	public b_2(BitMatrix matrix) {
		this.matrix = matrix;
	}

	/** Whether the module at (x, y) is set (dark). */
	public boolean a(int x, int y) {
		return matrix.get(x, y);
	}
}
