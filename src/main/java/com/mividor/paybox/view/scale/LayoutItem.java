/*
 * Carries one view with its design-space left, top, width and height and a layout type, which
 * ScreenScaler.layoutViews turns into pixel layout params.
 */
package com.mividor.paybox.view.scale;

import android.view.View;

/**
 *         布局项的辅助类，主要用于二次布局时传递信息
 */
public class LayoutItem {

    /**
     * Width or height may hold -1 or -2 to mean match or wrap; as layoutType, -1 selects
     * RelativeLayout params and -2 LinearLayout params in ScreenScaler. Both fields are mutable
     * statics.
     */
    public static int MATCH_PARENT = -1;
    public static int WRAP_CONTENT = -2;
    private View view;
    private double left;
    private double top;
    private double width;
    private double height;
    private int layoutType;

    public LayoutItem(View view, double left, double top, double width, double height, int layoutType) {
        this.view = view;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.layoutType = layoutType;
    }

    public View getView() {
        return view;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setView(View view) {
        this.view = view;
    }

    public double getLeft() {
        return left;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getTop() {
        return top;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public int getLayoutType() {
        return layoutType;
    }
}
