/*
 * Builds AChartEngine datasets and renderers from plain arrays for subclasses that also implement
 * ChartItem, so a concrete chart only supplies its data, colors and ChartItem methods. Dataset
 * helpers make one series per title and add each to a new container. Renderer helpers set shared
 * sizes and margins, then add one series renderer per color. createXYDataset goes through
 * fillDataset and createMarkerRenderer through applyMarkerSettings, so a change to either helper
 * reaches both entry points. Callers must keep titles, value lists, colors and styles aligned by
 * index.
 */
package com.telvitor.ble_bracelet_sim.chart;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * General builder class for charts
 */
public abstract class BaseChartBuilder implements ChartItem {

	// Convenient methods for populating the chart content
	protected CategorySeries createSeries(String title, double[] values){
		// The pre-increment makes labels start at 1, so values {4, 9} become "Project 1" and
		// "Project 2".
		CategorySeries series = new CategorySeries(title);
		int k = 0;
		for (double value : values) {
			series.add("Project " + ++k, value);
		}

		return series;
	}
	protected MultipleCategorySeries createCategorySeries(String title, List<String[]> titles,
			List<double[]> values) {
		// Categories are named by counting up from 2007, so the third values array is filed under
		// "2009". titles must hold at least as many entries as values, because titles.get(k) is
		// read for each array.
		MultipleCategorySeries series = new MultipleCategorySeries(title);
		int k = 0;
		for (double[] value : values) {
			series.add(2007 + k + "", titles.get(k), value);
			k++;
		}
		return series;
	}
	protected XYMultipleSeriesDataset createDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// titles.length drives the loop, so values needs at least that many arrays, and any extra
		// arrays are ignored. Each series takes its numbers in array order.
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);		
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.a(series.d());
		}
		return dataset;
	}
	protected XYMultipleSeriesDataset createXYDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		fillDataset(dataset, titles, xValues, yValues, 0);
		return dataset;
	}
	protected DefaultRenderer createCategoryRenderer(int[] colors) {
		DefaultRenderer renderer = new DefaultRenderer();
		renderer.b(15.0F);
		renderer.c(15.0F);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });
		// Renderers are added in color order, so the n-th color goes with the n-th series. An
		// empty array leaves no series renderers.
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.a(color);
			renderer.a(r);
		}
		return renderer;
	}
	protected XYMultipleSeriesRenderer createMarkerRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		applyMarkerSettings(renderer, colors, styles);
		return renderer;
	}
	public void fillDataset(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
			List<double[]> yValues, int scale) {
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			// The x array's length sets the point count, so each y array must be at least as long.
			// Pairs are taken in order, e.g. x {1, 2} with y {5, 7} gives points (1,5) and (2,7).
			XYSeries series = new XYSeries(titles[i], scale);
			double[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.a(series);
		}
	}

	/**
	 * Customize the chart by applying general features and color scheme.
	 * @param title Chart header
	 * @param xTitle x-axis title
	 * @param yTitle y-axis title
	 * @param xMin Lowest x value shown
	 * @param xMax Highest x value shown
	 * @param yMin Lowest y value shown
	 * @param yMax Highest y value shown
	 * @param xLabelColor x-axis label color
	 * @param yLabelColor y-axis label color
	 */
	protected void applyBasicSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax,
			int xLabelColor, int yLabelColor) {
		renderer.a(title);
		renderer.b(xTitle);
		renderer.c(yTitle);
		renderer.a(xMin);
		renderer.b(xMax);
		renderer.c(yMin);
		renderer.d(yMax);
		renderer.c(xLabelColor);
		renderer.d(yLabelColor);

	}

	/**
	 * Defines particular settings for a datapoint renderer
	 */
	protected void applyMarkerSettings(XYMultipleSeriesRenderer renderer, int[] colors,
			PointStyle[] styles) {
		renderer.g(16.0F);
		renderer.a(20.0F);
		renderer.b(15.0F);
		renderer.c(15.0F);
		renderer.l(5.0F);
		renderer.setMargins(new int[] { 20, 30, 15, 20 });
		// colors.length sets how many series renderers are made, and styles[i] is read for each
		// one, so styles must be at least as long as colors.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.a(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.a(r);
		}
	}
	protected XYMultipleSeriesDataset createTimeDataset(String[] titles,
			List<Date[]> xValues, List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			// Same pairing as fillDataset, but the x values are Date objects in a TimeSeries, and
			// the Date array's length sets the point count.
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.a(series);
		}
		return dataset;
	}
	protected XYMultipleSeriesRenderer createDefaultRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.g(16.0F);
		renderer.a(20.0F);
		renderer.b(15.0F);
		renderer.c(15.0F);
		// Same per-color children as createCategoryRenderer, but under an
		// XYMultipleSeriesRenderer, and no margins or point styles are set.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.a(colors[i]);
			renderer.a(r);
		}
		return renderer;
	}
}
