package com.telvitor.ble_bracelet_sim.chart;

import android.content.Context;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Creates the chart views for a dataset and its renderer. Neither may be null.
 */
public class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * Time chart; format is the SimpleDateFormat pattern of the x-axis labels, e.g. "HH:mm".
	 */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context);
	}

	/**
	 * Bar chart of the given type.
	 */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		checkParameters(dataset, renderer);
		return new GraphicalView(context);
	}

	private static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("Dataset and renderer should be not null");
		}
	}
}
