// Stand-in for the unlimited disc cache (short name com.d.a.a.a.a.c): universal-image-loader's UnlimitedDiskCache.
package com.d.a.a.a.a;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

public class c extends UnlimitedDiskCache {

	public c(File cacheDir) {
		super(cacheDir);
	}
}
