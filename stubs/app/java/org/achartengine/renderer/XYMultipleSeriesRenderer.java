// Stand-in for achartengine's XY renderer (org.achartengine.renderer.XYMultipleSeriesRenderer, machine-made
// member names); achartengine is not served, so the renderer only keeps the settings it is given.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    public enum Orientation {
        HORIZONTAL
    }

    private String chartTitle;
    private String xTitle;
    private String yTitle;
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private int xLabelsColor;
    private int yLabelsColor;
    private final Map<Integer, Integer> scaleYLabelsColors = new HashMap<Integer, Integer>();
    private float axisTitleTextSize;
    private float pointSize;
    private int xLabels;
    private int yLabels;
    private Align yLabelsAlign;
    private boolean showLegend = true;
    private boolean showLabels = true;
    private int labelsColor;
    private int marginsColor;
    private int gridColor;
    private boolean showGrid;
    private boolean panX = true;
    private boolean panY = true;
    private boolean zoomX = true;
    private boolean zoomY = true;
    private double[] panLimits;
    private double[] zoomLimits;
    private double[] range;
    private double barSpacing;
    private int xLabelsAngle;
    private boolean barsVisible;
    private final Map<Double, String> xTextLabels = new HashMap<Double, String>();
    private Orientation orientation = Orientation.HORIZONTAL;

    /** setChartTitle */
    public void a(String title) {
        this.chartTitle = title;
    }

    /** setXTitle */
    public void b(String title) {
        this.xTitle = title;
    }

    /** setYTitle */
    public void c(String title) {
        this.yTitle = title;
    }

    /** setXAxisMin */
    public void a(double min) {
        this.xAxisMin = min;
    }

    /** setXAxisMax */
    public void b(double max) {
        this.xAxisMax = max;
    }

    /** setYAxisMin */
    public void c(double min) {
        this.yAxisMin = min;
    }

    /** setYAxisMax */
    public void d(double max) {
        this.yAxisMax = max;
    }

    /** setXLabelsColor */
    public void c(int color) {
        this.xLabelsColor = color;
    }

    /** setYLabelsColor */
    public void d(int color) {
        this.yLabelsColor = color;
    }

    /** setYLabelsColor(scale, color) */
    public void a(int scale, int color) {
        scaleYLabelsColors.put(scale, color);
    }

    /** setAxisTitleTextSize */
    public void g(float textSize) {
        this.axisTitleTextSize = textSize;
    }

    /** setPointSize */
    public void l(float size) {
        this.pointSize = size;
    }

    /** setXLabels (number of x labels) */
    public void r(int count) {
        this.xLabels = count;
    }

    /** setYLabels (number of y labels) */
    public void u(int count) {
        this.yLabels = count;
    }

    /** setYLabelsAlign */
    public void b(Align align) {
        this.yLabelsAlign = align;
    }

    /** setShowLegend */
    public void l(boolean show) {
        this.showLegend = show;
    }

    /** setShowLabels */
    public void a(boolean show) {
        this.showLabels = show;
    }

    /** setLabelsColor */
    public void A(int color) {
        this.labelsColor = color;
    }

    /** setMarginsColor */
    public void v(int color) {
        this.marginsColor = color;
    }

    /** setGridColor */
    public void w(int color) {
        this.gridColor = color;
    }

    /** setShowGrid */
    public void k(boolean show) {
        this.showGrid = show;
    }

    /** setPanEnabled(x, y) */
    public void a(boolean enabledX, boolean enabledY) {
        this.panX = enabledX;
        this.panY = enabledY;
    }

    /** setZoomEnabled(x, y) */
    public void b(boolean enabledX, boolean enabledY) {
        this.zoomX = enabledX;
        this.zoomY = enabledY;
    }

    /** setPanLimits {xMin, xMax, yMin, yMax} */
    public void a(double[] limits) {
        this.panLimits = limits;
    }

    /** setZoomLimits {xMin, xMax, yMin, yMax} */
    public void b(double[] limits) {
        this.zoomLimits = limits;
    }

    /** setRange {xMin, xMax, yMin, yMax} */
    public void c(double[] range) {
        this.range = range;
    }

    /** setBarSpacing */
    public void g(double spacing) {
        this.barSpacing = spacing;
    }

    /** setXLabelsAngle */
    public void b(int angle) {
        this.xLabelsAngle = angle;
    }

    /** addXTextLabel */
    public void b(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** setBarsVisible (shows the values on the bars) */
    public void i(boolean visible) {
        this.barsVisible = visible;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
