/*
 * Drives up to three WheelView columns, found by fixed ids under a root view, as a one-, two- or
 * three-level picker. setPicker must run first. It stores the nested lists, gives each wheel an
 * adapter over the first sublists, and hides unused columns. When linkage is on, it installs
 * listeners so that changing column one refills column two and cascades to column three. The other
 * setters and getCurrentItems act on the wheels that setPicker assigned.
 */
package com.mividor.paybox.widget;

import android.view.View;

import com.torrenia.ddp.R;

import java.util.ArrayList;

/**
 * <p>
 * 可选择的选择框，可以是1级、2级、3级联动
 */
public class OptionsPicker<T> {

    private WheelView options1;
    private WheelView options2;
    private WheelView options3;
    private ArrayList<T> items1;
    /**
     * items2.get(i) holds column two's entries under column one's entry i, and
     * items3.get(i).get(j) holds column three's entries under i and j.
     */
    private ArrayList<ArrayList<T>> items2;
    private ArrayList<ArrayList<ArrayList<T>>> items3;
    private boolean hasLinkage = false;
    private IndexChangeListener firstListener;
    private IndexChangeListener secondListener;
    private View rootView;

    public OptionsPicker(View rootView) {
        super();
        this.rootView = rootView;
        setRootView(rootView);
    }

    /**
     * Rebuilds columns two and three from the sublists under the given indexes, then selects
     * within them. A null list leaves that column's adapter unchanged.
     */
    private void updateLinked(int option1, int option2, int option3) {
        if (null != items2) {
            options2.setAdapter(new ArrayWheelAdapter(items2.get(option1)));
            options2.setCurrentItem(option2);
        }
        if (null != items3) {
            options3.setAdapter(new ArrayWheelAdapter<T>(items3.get(option1).get(option2)));
            options3.setCurrentItem(option3);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * With linkage, the dependent columns are refilled first, so option2 and option3 index into
     * the sublists under option1.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        if (hasLinkage) {
            updateLinked(option1, option2, option3);
        }
        options1.setCurrentItem(option1);
        options2.setCurrentItem(option2);
        options3.setCurrentItem(option3);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Selects by item instead of by index. A null argument leaves that column as it is.
     */
    public void setSelectedItems(String item1, String item2, String item3) {
        if (null != item1) {
            options1.setCurrentItem(item1);
        }
        if (null != item2) {
            options2.setCurrentItem(item2);
        }
        if (null != item3) {
            options3.setCurrentItem(item3);
        }
    }

    public void setItems(ArrayList<T> items1) {
        setPicker(items1, null, null, false);
    }

    public void setItems(ArrayList<T> items1, ArrayList<ArrayList<T>> items2, boolean hasLinkage) {
        setPicker(items1, items2, null, hasLinkage);
    }

    public void setPicker(ArrayList<T> items1, ArrayList<ArrayList<T>> items2,
            ArrayList<ArrayList<ArrayList<T>>> items3, boolean hasLinkage) {
        this.hasLinkage = hasLinkage;
        this.items1 = items1;
        this.items2 = items2;
        this.items3 = items3;
        // Sets the visible item count for column one's adapter: 12 with one column, 8 with two, 4
        // with three. Columns two and three use the adapter's default of 4.
        int pickerLength = this.items3 == null ? 8 : 4;
        if (this.items2 == null) {
            pickerLength = 12;
        }
        options1 = (WheelView) rootView.findViewById(R.id.options1);
        options1.setAdapter(new ArrayWheelAdapter(this.items1, pickerLength));
        options1.setCurrentItem(0);

        options2 = (WheelView) rootView.findViewById(R.id.options2);
        if (this.items2 != null) {
            options2.setAdapter(new ArrayWheelAdapter(this.items2.get(0)));
        }
        options2.setCurrentItem(options1.getCurrentItem());

        options3 = (WheelView) rootView.findViewById(R.id.options3);
        if (this.items3 != null) {
            options3.setAdapter(new ArrayWheelAdapter<T>(this.items3.get(0).get(0)));
        }
        options3.setCurrentItem(options3.getCurrentItem());

        options1.setTextSize(25);
        options2.setTextSize(25);
        options3.setTextSize(25);
        // Unused columns are hidden but keep their wheel, so getCurrentItems still reads all
        // three.
        if (this.items2 == null) {
            options2.setVisibility(View.GONE);
        }
        if (this.items3 == null) {
            options3.setVisibility(View.GONE);
        }

        firstListener = new IndexChangeListener() {

            @Override
            public void onIndexChanged(int index) {
                // Column one has moved to index. Column two keeps its position, clamped to the new
                // sublist: at position 5 with three entries it becomes 2. Without items2, the
                // index passed on stays 0.
                int option2Index = 0;
                if (null != items2) {
                    option2Index = options2.getCurrentItem();
                    if (option2Index >= items2.get(index).size() - 1) {
                        option2Index = items2.get(index).size() - 1;
                    }
                    options2.setAdapter(new ArrayWheelAdapter(items2.get(index)));
                    options2.setCurrentItem(option2Index);
                }
                // Column three depends on both indexes, so the change goes to secondListener with
                // the clamped column-two index.
                if (null != items3) {
                    secondListener.onIndexChanged(option2Index);
                }
            }
        };
        secondListener = new IndexChangeListener() {

            @Override
            public void onIndexChanged(int index) {
                // Clamps all three indexes to the current list sizes before rebuilding column
                // three, so an old selection cannot index past a shorter sublist. This path also
                // reads items2, so three-level data needs items2 set.
                if (null != items3) {
                    int option1Index = options1.getCurrentItem();
                    if (option1Index >= items3.size() - 1) {
                        option1Index = items3.size() - 1;
                    }
                    if (index >= items2.get(option1Index).size() - 1) {
                        index = items2.get(option1Index).size() - 1;
                    }
                    int option3Index = options3.getCurrentItem();
                    if (option3Index >= items3.get(option1Index).get(index).size() - 1) {
                        option3Index = items3.get(option1Index).get(index).size() - 1;
                    }
                    options3.setAdapter(new ArrayWheelAdapter(items3.get(option1Index).get(index)));
                    options3.setCurrentItem(option3Index);
                }
            }
        };
        // Listeners are attached only when hasLinkage is true. Without linkage, columns two and
        // three stay on the sublists at index 0.
        if (items2 != null) {

            if (hasLinkage) {
                options1.setOnItemSelectedListener(firstListener);
            }

        }
        // Two-level data stops here, so secondListener is created but never attached.
        if (items3 == null) {
            return;
        }
        if (hasLinkage) {

            options2.setOnItemSelectedListener(secondListener);

        }
    }

    public void setCyclic(boolean cyclic) {
        options1.setCyclic(cyclic);
        options2.setCyclic(cyclic);
        options3.setCyclic(cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        options1.setCyclic(cyclic1);
        options2.setCyclic(cyclic2);
        options3.setCyclic(cyclic3);
    }

    public void setSecondCyclic(boolean cyclic) {
        options2.setCyclic(cyclic);
    }

    /**
     * Returns the three column indexes in column order, hidden columns included.
     */
    public int[] getCurrentItems() {
        int currentItems[] = new int[3];
        currentItems[0] = options1.getCurrentItem();
        currentItems[1] = options2.getCurrentItem();
        currentItems[2] = options3.getCurrentItem();
        return currentItems;
    }

    public void setThirdCyclic(boolean cyclic) {
        options3.setCyclic(cyclic);
    }
}
