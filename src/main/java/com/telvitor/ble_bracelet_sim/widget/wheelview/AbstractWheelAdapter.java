/*
 * Turns an item index into a view for the wheel. Subclasses supply the count and text, and getItem
 * creates or reuses a view, finds its TextView, fills in the text and styles it. Two resource ids
 * choose the item layout and the text view: 0 for the layout means a bare centred TextView, and 0
 * for the text id means the item view itself must be the TextView. Colour and size reach every
 * item through configureTextView, which subclasses may extend.
 */
package com.telvitor.ble_bracelet_sim.widget.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每一项用 itemResource 布局（为 0 时用一个 TextView），把 getItemText 的文字
 * 放进 id 为 itemTextResource 的 TextView（为 0 时布局本身就是 TextView），再交给 configureTextView 设置样式。
 */
public abstract class AbstractWheelAdapter {

    /** 不用布局，每一项就是一个 TextView */
    protected static final int TEXT_VIEW_ITEM_RESOURCE = 0;

    /**
     * These defaults are applied by configureTextView. The size is in sp, the same unit
     * setTextSize takes.
     */
    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResourceId;
    protected int itemTextResourceId;

    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 项数
     */
    public abstract int getItemsCount();

    /**
     * 第 index 项显示的文字
     */
    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * 文字大小，单位 sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 第 index 项的视图。convertView 不为 null 时重用它；index 越界时返回 null。
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An out-of-range index, including any index when the count is 0, gives null. WheelView
        // puts a blank placeholder view in its place.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(parent);
        }
        TextView textView = findTextView(convertView);
        // If the id matches nothing or the layout is not a TextView, the view is returned without
        // text or styling.
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is shown as empty, so a reused view does not keep the text of the item
            // it showed before.
            textView.setText(text != null ? text : "");
            configureTextView(textView);
        }
        return convertView;
    }

    /**
     * 设置每一项文字的样式（颜色、大小）。子类可以在此之后再改，例如把选中的值标红。
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // A single line keeps every item the same height, which the wheel relies on to space items
        // evenly.
        view.setLines(1);
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
            TextView textView = new TextView(context);
            textView.setGravity(android.view.Gravity.CENTER);
            textView.setBackgroundColor(Color.TRANSPARENT);
            return textView;
        }
        // attachToRoot is false, so the parent only supplies layout params and the wheel places
        // and draws the view itself.
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView findTextView(View view) {
        if (itemTextResourceId == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View textView = view.findViewById(itemTextResourceId);
        return textView instanceof TextView ? (TextView) textView : null;
    }
}
