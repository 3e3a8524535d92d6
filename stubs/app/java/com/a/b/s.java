// Stand-in for the QR encoder's failure (short name com.a.b.s): carries zxing's WriterException.
package com.a.b;

public class s extends Exception {

	public s(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
