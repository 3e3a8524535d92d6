// Stand-in for achartengine's dataset (org.achartengine.model.XYMultipleSeriesDataset, machine-made member
// names); achartengine is not served, so the dataset keeps the series it is given.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    /** addSeries */
    public void a(XYSeries s) {
        series.add(s);
    }
}
