// Stand-in for the image loader singleton (short name com.d.a.b.d_2): hands every call to universal-image-loader's ImageLoader.
package com.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

	private static volatile d_2 instance;

	private final ImageLoader loader;

	private d_2(ImageLoader loader) {
		this.loader = loader;
	}

	/** The one loader (ImageLoader.getInstance()). */
	public static d_2 a() {
		if (instance == null) {
			synchronized (d_2.class) {
				if (instance == null) {
					instance = new d_2(ImageLoader.getInstance());
				}
			}
		}
		return instance;
	}

	/** Initialises the loader with the configuration (ImageLoader.init). */
	public void a(e_2 config) {
		loader.init(config.config);
	}

	/** Loads the image at uri into view (ImageLoader.displayImage). */
	public void a(String uri, ImageView view, c_2 options) {
		loader.displayImage(uri, view, options == null ? null : options.options);
	}

	/** As above, telling listener how loading went. */
	public void a(String uri, ImageView view, c_2 options, com.d.a.b.f.d listener) {
		loader.displayImage(uri, view, options == null ? null : options.options, listener);
	}
}
