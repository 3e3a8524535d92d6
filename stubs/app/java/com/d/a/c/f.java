// Stand-in for the image loader's storage utils (short name com.d.a.c.f): hands on to universal-image-loader's StorageUtils.
package com.d.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class f {

	private f() {
	}

	/** The app's own cache directory at cacheDir (StorageUtils.getOwnCacheDirectory). */
	public static File a(Context context, String cacheDir) {
		return StorageUtils.getOwnCacheDirectory(context, cacheDir);
	}
}
