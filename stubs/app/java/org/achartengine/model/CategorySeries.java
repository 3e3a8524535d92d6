// Stand-in for achartengine's category series (org.achartengine.model.CategorySeries, machine-made member names);
// achartengine is not served, so the series keeps its categories and values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<String> categories = new ArrayList<String>();
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public void add(double value) {
        add(categories.size() + "", value);
    }

    /** The values as an XY series, x counting from 1 (toXYSeries). */
    public XYSeries d() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
