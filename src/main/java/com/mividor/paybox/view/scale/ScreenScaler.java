/*
 * Scales a design drawn at designDensityWidth by designDensityHeight to the actual screen. The
 * constructor reads the display metrics from the Activity and fixes the horizontal and vertical
 * ratios. layoutViews then walks the LayoutItems, scaling each size and left/top margin into new
 * layout params on the view. Per-item values live in shared fields that each iteration overwrites,
 * so one instance should not lay out two lists at once.
 */
package com.mividor.paybox.view.scale;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * <p>界面屏幕缩放辅助类</p>
 */
public class ScreenScaler {
    private Context context;
    /**
     * Screen pixels per design unit on each axis; for example, a 1080-pixel-wide screen and a
     * 360-wide design give 3.0.
     */
    private double horizontalScale;
    private double verticalScale;
    /**
     * Set to the same value as horizontalScale.
     */
    private double baseScale;//基础的缩放系数
    public static final double BASE_DENSITY = 160;
    public double screenWidth;
    public double screenHeight;
    public double densityDpi;
    /**
     * 160 divided by the screen density, so a 320 dpi screen gives 0.5.
     */
    private double densityScale;

    private double designWidth;
    private double designHeight;

    private double pixelWidth;
    private double pixelHeight;

    private double designDensityWidth;
    private double designDensityHeight;

    private double itemLeft;
    private double itemTop;
    private double pixelLeft;
    private double pixelTop;
    private View view;
    private int layoutType;
    private final int MATCH_PARENT = LayoutItem.MATCH_PARENT;
    private final int WRAP_CONTENT = LayoutItem.WRAP_CONTENT;
    private final int WRAP_CONTENT_VALUE = -2;
    private final int MATCH_PARENT_VALUE = -1;


    /**
     * 设计稿的真实尺寸
     */
    public ScreenScaler(Context context, double designDensityWidth, double designDensityHeight) {
        this.context = context;
        // The metrics must be loaded before the ratios below are computed, and the context must be
        // an Activity.
        loadScreenMetrics();
        this.designDensityWidth = designDensityWidth;
        this.designDensityHeight = designDensityHeight;
        horizontalScale = screenWidth / this.designDensityWidth;
        verticalScale = screenHeight / this.designDensityHeight;
        baseScale = screenWidth / this.designDensityWidth;
    }

    private void loadScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        densityScale = BASE_DENSITY / densityDpi;

    }

    private void computeSize() {
        // -----------compute width-----------
        if (designWidth == WRAP_CONTENT_VALUE || designWidth == MATCH_PARENT_VALUE) {
            pixelWidth = designWidth;
        } else {
            pixelWidth = (double) (designWidth * horizontalScale);
        }
        // -----------compute height-----------
        if (designHeight == WRAP_CONTENT_VALUE || designHeight == MATCH_PARENT_VALUE) {
            pixelHeight = designHeight;
        } else {
            pixelHeight = (double) (designHeight * verticalScale);
        }
    }

    private void applyLayoutParams() {
        // layoutType -1 builds RelativeLayout params and -2 LinearLayout params; any other value
        // leaves the view's params unchanged. Sizes and margins are truncated to int, and right
        // and bottom margins are zero.
        if (layoutType == MATCH_PARENT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) pixelWidth, (int) pixelHeight);
            params.setMargins((int) pixelLeft, (int) pixelTop, 0, 0);
            view.setLayoutParams(params);
        } else if (layoutType == WRAP_CONTENT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) pixelWidth, (int) pixelHeight);
            params.setMargins((int) pixelLeft, (int) pixelTop, 0, 0);
            view.setLayoutParams(params);
        }
    }

    //返回应用的基础缩放比例
    public double getBaseScale() {
        return baseScale;
    }

    /**
     * Multiplies by the horizontal ratio and the density factor, then truncates; for example, 100
     * at ratio 3.0 on a 320 dpi screen gives 150.
     */
    public int scale(int pixels) {
        return (int) (pixels * horizontalScale * densityScale);
    }


    public void layoutViews(List<LayoutItem> layoutItems) {
        for (int i = 0; i < layoutItems.size(); i++) {
            view = layoutItems.get(i).getView();
            designWidth = layoutItems.get(i).getWidth();
            designHeight = layoutItems.get(i).getHeight();
            itemLeft = layoutItems.get(i).getLeft();
            itemTop = layoutItems.get(i).getTop();
            computeSize();
            // Left scales with the horizontal ratio and top with the vertical one, so margins
            // follow each axis separately.
            pixelLeft = itemLeft * horizontalScale;
            pixelTop = itemTop * verticalScale;
            layoutType = layoutItems.get(i).getLayoutType();
            applyLayoutParams();
        }
    }

    public double getVerticalScale() {
        return verticalScale;
    }

    public double getHorizontalScale() {
        return horizontalScale;
    }

    public double getDensityScale() {
        return densityScale;
    }
}
