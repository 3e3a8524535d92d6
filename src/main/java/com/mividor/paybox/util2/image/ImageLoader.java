/*
 * Wraps the universal-image-loader singleton. The constructor builds one set of display options:
 * the same default image while loading, for an empty address and on failure, memory and disk
 * caching, and RGB_565 decoding. display initialises the singleton with the default configuration
 * if it is not ready, then hands the request over.
 */
package com.mividor.paybox.util2.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载（银行图标等）。加载中、地址为空或加载失败时显示默认图片；
 * 图片缓存在内存和磁盘中。由 universal-image-loader 完成加载。
 */
public class ImageLoader {

	private final Context context;
	private final DisplayImageOptions options;

	/**
	 * @param defaultResId 默认图片
	 */
	public ImageLoader(Context context, int defaultResId) {
		// Keeps the application context when there is one, so the loader does not hold on to an
		// Activity passed in.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// RGB_565 takes two bytes per pixel and has no alpha, halving memory compared with
		// ARGB_8888.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 把 url 指向的图片显示到 imageView
	 */
	public void display(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader loader =
				com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// 应用启动时（ZFTApp）已初始化；未初始化时用默认配置
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Loading is asynchronous: this returns at once, and the view shows the default image
		// until the download ends.
		loader.displayImage(url, imageView, options);
	}
}
