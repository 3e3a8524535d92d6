// Stand-in for the image loading listener (short name com.d.a.b.f.d): universal-image-loader's SimpleImageLoadingListener, events passed on to a(...).
package com.d.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d extends SimpleImageLoadingListener {

	/** Loading started. */
	public void a(String imageUri, View view) {
	}

	/** Loading finished with the image. */
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}

	/** Loading failed. */
	public void a(String imageUri, View view, com.d.a.b.a.b failReason) {
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {
		a(imageUri, view);
	}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		a(imageUri, view, loadedImage);
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		a(imageUri, view, failReason == null ? null : new com.d.a.b.a.b(failReason));
	}
}
