/*
 * Supplies the wheel with bare TextView items showing consecutive integers from minValue through
 * maxValue.
 */
package com.telvitor.ble_bracelet_sim.widget.wheelview;

import android.content.Context;

/**
 * 从 minValue 到 maxValue（含）的整数滚轮适配器，第 index 项的值为 minValue + index。
 */
public class NumericWheelAdapter extends AbstractWheelAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, TEXT_VIEW_ITEM_RESOURCE, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and a maxValue below minValue gives 0
        // rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return Integer.toString(minValue + index);
    }
}
