// Stand-in for achartengine's series renderer (org.achartengine.renderer.SimpleSeriesRenderer, machine-made
// member names); achartengine is not served, so the renderer only keeps the settings it is given.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

public class SimpleSeriesRenderer {

    private int color;
    private boolean displayChartValues;
    private float chartValuesTextSize;
    private Align chartValuesTextAlign;
    private int chartValuesSpacing;

    /** setColor */
    public void a(int color) {
        this.color = color;
    }

    /** setDisplayChartValues */
    public void a(boolean display) {
        this.displayChartValues = display;
    }

    /** setChartValuesTextSize */
    public void a(float textSize) {
        this.chartValuesTextSize = textSize;
    }

    /** setChartValuesTextAlign */
    public void a(Align align) {
        this.chartValuesTextAlign = align;
    }

    /** setChartValuesSpacing */
    public void b(int spacing) {
        this.chartValuesSpacing = spacing;
    }
}
