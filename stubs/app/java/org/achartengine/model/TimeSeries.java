// Stand-in for achartengine's time series (org.achartengine.model.TimeSeries); achartengine is not served, so the
// series keeps its points, the x value being the date in epoch milliseconds.
package org.achartengine.model;

import java.util.Date;

public class TimeSeries extends XYSeries {

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
