// Stand-in for the image loader configuration (short name com.d.a.b.e_2): wraps universal-image-loader's ImageLoaderConfiguration.
package com.d.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

	final ImageLoaderConfiguration config;

	e_2(ImageLoaderConfiguration config) {
		this.config = config;
	}

	/** Builder of the configuration (ImageLoaderConfiguration.Builder). */
	public static class a_2 {

		private final ImageLoaderConfiguration.Builder builder;

		public a_2(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** Priority of the loading threads. */
		public a_2 b(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		/** Keeps one size of each image in the memory cache. */
		public a_2 a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** Names of the files in the disk cache. */
		public a_2 b(FileNameGenerator generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		/** Order in which queued loads run. */
		public a_2 a(com.d.a.b.a.g order) {
			builder.tasksProcessingOrder(order.type);
			return this;
		}

		/** Disk cache to use. */
		public a_2 a(DiskCache cache) {
			builder.diskCache(cache);
			return this;
		}

		/** Builds the configuration. */
		public e_2 c() {
			return new e_2(builder.build());
		}
	}
}
