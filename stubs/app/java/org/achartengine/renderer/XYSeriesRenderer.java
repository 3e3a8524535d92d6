// Stand-in for achartengine's XY series renderer (org.achartengine.renderer.XYSeriesRenderer); achartengine is
// not served, so the renderer only keeps the settings it is given.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private PointStyle pointStyle;
    private boolean fillPoints;

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /** setFillPoints */
    public void g(boolean fill) {
        this.fillPoints = fill;
    }
}
