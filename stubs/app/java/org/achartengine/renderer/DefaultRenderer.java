// Stand-in for achartengine's renderer (org.achartengine.renderer.DefaultRenderer, machine-made member names);
// achartengine is not served, so the renderer only keeps the settings and series renderers it is given.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private float chartTitleTextSize;
    private float labelsTextSize;
    private float legendTextSize;
    private int[] margins;

    /** setChartTitleTextSize */
    public void a(float textSize) {
        this.chartTitleTextSize = textSize;
    }

    /** setLabelsTextSize */
    public void b(float textSize) {
        this.labelsTextSize = textSize;
    }

    /** setLegendTextSize */
    public void c(float textSize) {
        this.legendTextSize = textSize;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** addSeriesRenderer */
    public void a(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** getSeriesRendererAt */
    public SimpleSeriesRenderer a(int index) {
        return renderers.get(index);
    }

    /** getSeriesRendererCount */
    public int d() {
        return renderers.size();
    }
}
