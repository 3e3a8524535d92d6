// Stand-in for achartengine's point style (org.achartengine.chart.PointStyle); achartengine is not served.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
