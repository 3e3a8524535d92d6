// Stand-in for achartengine's bar chart (org.achartengine.chart.BarChart); achartengine is not served, only the
// bar type names are used.
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT
    }
}
