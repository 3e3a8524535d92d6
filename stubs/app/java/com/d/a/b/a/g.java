// Stand-in for the image loader's queue order (short name com.d.a.b.a.g): maps to universal-image-loader's QueueProcessingType.
package com.d.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum g {
	LIFO(QueueProcessingType.LIFO);

	public final QueueProcessingType type;

	g(QueueProcessingType type) {
		this.type = type;
	}
}
