/*
 * A PagerAdapter over a caller-supplied list of ImageViews, one per page. Each page's key object
 * is the view itself, so isViewFromObject compares identity. The page count is read from the list
 * each time.
 */
package com.mividor.paybox.view.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：每页一张图片
 */
public class CarouselAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public CarouselAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViews.get(position);
		// addView throws for a view that still has a parent, so a view left attached from an
		// earlier page load is removed from it first.
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
