// Stand-in for the image loader's failure reason (short name com.d.a.b.a.b): universal-image-loader's FailReason.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {

	public b(FailReason reason) {
		super(reason.getType(), reason.getCause());
	}
}
