// Stand-in for the channel reader (short name com.g.a.c.c); the reader is not to be had here and no channel is written
// into this build, so it reads none.
package com.g.a.c;

import android.content.Context;

public final class c {

	private c() {
	}

	/** The market channel written into the installed package, or null when there is none. */
	public static String a(Context context) {
		return null;
	}
}
