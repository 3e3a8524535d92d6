/*
 * A ViewGroup that places its children left to right, row by row, in a grid of columns by rows
 * cells, 3 by 4 unless the two-argument constructor reads other values, aligned to the bottom of
 * the view. onMeasure derives every cell's size from the first child's layout params plus this
 * view's padding and stores it in fields that onLayout reads, so layout relies on a prior measure.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torrenia.ddp.res.StyleableAttrs;

public class KeyboardView extends ViewGroup {

    private int columns = 3;
    private int rows = 4;
    private int cellWidth;
    private int cellHeight;
    private int totalHeight;
    private int childWidth;
    private int childHeight;

    public KeyboardView(Context context) {
        super(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.KEYBOARD_VIEW);
        // Index 1 holds rows and index 0 columns; a missing or zero value keeps the default.
        int newRows = ta.getInteger(1, 0);
        int newColumns = ta.getInteger(0, 0);
        if (newRows != 0) {
            rows = newRows;
        }
        if (newColumns != 0) {
            columns = newColumns;
        }
        ta.recycle();

    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // children are laid out in a grid aligned to the bottom
        int y = b - t - totalHeight + super.getPaddingTop();
        // Example: height 800 and four rows of 120 make totalHeight 480, so with top padding 10
        // the first row starts at y 330.
        for (int i = 0, count = 0; i < rows; i++, y += cellHeight) {
            int x = super.getPaddingLeft();
            for (int j = 0; j < columns; j++, count++, x += cellWidth) {
                // Layout stops at the last child, leaving trailing cells empty; children past rows
                // times columns are never placed.
                if (count >= childCount) {
                    return;
                }

                getChildAt(count).layout(x, y, x + childWidth, y + childHeight);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View firstChild = getChildAt(0);
        // measure(0, 0) passes UNSPECIFIED specs; the sizes used come from layout params, so the
        // first child needs fixed pixel width and height, and there must be at least one child.
        firstChild.measure(0, 0);
        for (int i = 1, childCount = getChildCount(); i < childCount; i ++) {
            getChildAt(i).measure(0, 0);
        }
        childWidth = firstChild.getLayoutParams().width;
        childHeight = firstChild.getLayoutParams().height;

        // Padding is added to every cell, e.g. a 100px child with 10px left and right padding
        // gives 120px cells and a desired width of 360 for three columns, which resolveSize fits
        // to the parent's spec.
        cellWidth = childWidth + super.getPaddingLeft() + super.getPaddingRight();
        cellHeight = childHeight + super.getPaddingTop() + super.getPaddingBottom();
        totalHeight = rows * cellHeight;
        setMeasuredDimension(resolveSize(columns * cellWidth, widthMeasureSpec),
                resolveSize(totalHeight, heightMeasureSpec));
    }

    public void setChildBackground(int resId) {
        for (int i=0,count=getChildCount(); i<count; i++) {
            getChildAt(i).setBackgroundResource(resId);
        }
    }
}
