package com.mividor.paybox.widget;

import java.util.ArrayList;

/**
 * The simple Array wheel adapter
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    // items
    private ArrayList<T> items;
    // default visible items
    public static final int DEFAULT_VISIBLE = 4;
    // visible count
    private int visibleCount;

    /**
     * Constructor
     * 
     * @param items the items
     */
    public ArrayWheelAdapter(ArrayList<T> items) {
        // Uses DEFAULT_VISIBLE, so four rows unless the two-argument constructor is called.
        this(items, DEFAULT_VISIBLE);
    }

    /**
     * Constructor
     * 
     * @param items the items
     * @param visibleCount
     */
    public ArrayWheelAdapter(ArrayList<T> items, int visibleCount) {
        this.items = items;
        this.visibleCount = visibleCount;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        // An index outside the list returns an empty string instead of throwing, so callers may
        // ask for positions past either end.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

    @Override
    public int indexOf(Object o) {
        return items.indexOf(o);
    }
}
