// Stand-in for the image display options (short name com.d.a.b.c_2): wraps universal-image-loader's DisplayImageOptions.
package com.d.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	/** Builder of the options (DisplayImageOptions.Builder). */
	public static class a_2 {

		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** Keep loaded images in the memory cache. */
		public a_2 b(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		/** Keep loaded images in the disc cache (older name of d(boolean)). */
		@SuppressWarnings("deprecation")
		public a_2 c(boolean cacheOnDisc) {
			builder.cacheOnDisc(cacheOnDisc);
			return this;
		}

		/** Keep loaded images in the disk cache. */
		public a_2 d(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** Bitmap config used to decode images. */
		public a_2 a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		/** Builds the options. */
		public c_2 d() {
			return new c_2(builder.build());
		}
	}
}
