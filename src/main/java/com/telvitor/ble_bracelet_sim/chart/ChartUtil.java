/*
 * Turns yyyy-MM-dd date strings and value arrays into AChartEngine views for the stored Context,
 * which also supplies the background color resource. buildBarChart plots dated values on a time
 * axis whose bounds are a day, week or month derived from curTime. buildLineChart draws per-bucket
 * values as bars labelled by date. Both get datasets and renderers from ChartBuilder, apply shared
 * styling and margins that widen with the largest value, then pass the result to ChartFactory. The
 * date helpers parse with SimpleDateFormat and compute with Calendar.
 */
package com.telvitor.ble_bracelet_sim.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Align;

import com.torrenia.ddp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.telvitor.ble_bracelet_sim.chart.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartUtil {
	Context context;
	public ChartUtil(Context context){
		this.context = context;
	}
	
	/**
	 * Weekday of the current date: 1 to 6 for Monday to Saturday, 7 for Sunday.
	 */
	@SuppressLint("SimpleDateFormat")
	public int getWeekdayIndex(String curTime) {

		int index = -1;

		// Formatting the current time and parsing it back leaves cal at today's midnight in the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curTime2 = sdf.format(new Date(System.currentTimeMillis()));

		Calendar cal = Calendar.getInstance();
		try {
			try {
				cal.setTime(sdf.parse(curTime2));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		// Calendar numbers Sunday 1 through Saturday 7, so this remaps: Wednesday is 4 in Calendar
		// and 3 here, and Sunday moves from 1 to 7.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SATURDAY:
			index = 6;
			break;
		case Calendar.FRIDAY:
			index = 5;
			break;
		case Calendar.THURSDAY:
			index = 4;
			break;
		case Calendar.WEDNESDAY:
			index = 3;
			break;
		case Calendar.TUESDAY:
			index = 2;
			break;
		case Calendar.MONDAY:
			index = 1;
			break;
		case Calendar.SUNDAY:
			index = 7;
			break;
		}
		return index;

	}
	public long parseTimestamp(String time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date datetime = null;

		try {
			// On a parse failure only a stack trace is printed and datetime stays null, so getTime
			// below throws NullPointerException. The result is epoch milliseconds in the default
			// time zone.
			datetime = sdf.parse(time);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return datetime.getTime();
	}

	public String shiftDate(String returnformat, String inputdate,
			int calendarUnit, int value) {

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

		String currentTime = inputdate;

		Date date = null;

		try {
			date = sdfDate.parse(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();

		cal.setTime(date);

		// Calendar.add carries across month and year boundaries, e.g. one day after a month's last
		// day is the first of the next month.
		cal.add(calendarUnit, value);
		Date date2 = cal.getTime();

		SimpleDateFormat sdfDate2 = new SimpleDateFormat(returnformat);

		return sdfDate2.format(date2);

	}

	public GraphicalView buildBarChart(String curTime, final int type,
			final String[] titles, List<Date[]> xValues,
			List<double[]> yValues) {

		ChartBuilder cFactory = new ChartBuilder();
		int length = titles.length;// Group數

		int dataCount = yValues.get(0).length;// bar數
		// maxX never drops below 10. Only the day case raises it, so week and month charts use 10
		// in the range and margin logic further down.
		double maxX = 10;
		final XYMultipleSeriesRenderer renderer = cFactory
				.createMarkerRenderer(new int[] { Color.BLUE },
						new PointStyle[] { PointStyle.CIRCLE });
		switch (type) {
			case 0:// 日
	
				// Only the first series is scanned, e.g. values {40, 250} give maxX 250 and a y
				// limit of 275 (maxX / 10 + maxX).
				for (int i = 0; i < yValues.get(0).length; i++) {
	
					maxX = yValues.get(0)[i] > maxX ? yValues.get(0)[i] : maxX;
	
				}
				// The upper bound uses hour 24; SimpleDateFormat is lenient by default, so this
				// parses as midnight of the next day.
				cFactory.applyBasicSettings(renderer, "", "", "",
						parseTimestamp(curTime + " " + "00:00:00",
								"yyyy-MM-dd HH:mm:ss") ,
						parseTimestamp(curTime + " " + "24:00:00",
								"yyyy-MM-dd HH:mm:ss") ,
						0.0f, maxX / 10 + maxX, Color.GRAY, Color.LTGRAY);
				// 設定X軸label顯示資料數
				renderer.r(10);
				
				android.util.Log.i("ChartUtil", parseTimestamp(curTime + " "+ "00:00:00", "yyyy-MM-dd HH:mm:ss")+ ","+
						parseTimestamp(curTime + " "+ "23:59:59", "yyyy-MM-dd HH:mm:ss"));	
				
				break;
			case 1:
				// 設定X軸label顯示資料數
				renderer.r(7);
				// getDayOfWeek gives Sunday as 1, so 1 - dow reaches the Sunday that starts
				// curTime's week and 8 - dow reaches the following Sunday. For a Wednesday (4) the
				// shifts are -3 and +4 days. The y range is fixed at 0 to 160.
				cFactory.applyBasicSettings(renderer, "", "", "",
						parseTimestamp(shiftDate("yyyy-MM-dd", curTime, Calendar.DATE, 1 - getDayOfWeek(curTime)),
								"yyyy-MM-dd") ,
						parseTimestamp(shiftDate("yyyy-MM-dd", curTime, Calendar.DATE, 8 - getDayOfWeek(curTime)),
								"yyyy-MM-dd") ,
						0, 160, Color.GRAY, Color.LTGRAY);
	
	
				break;
			case 2:
				// 設定X軸label顯示資料數
				renderer.r(10);
				// 1 - dayOfMonth reaches the first of the month, and daysInMonth - dayOfMonth
				// reaches the last day at midnight. On day 12 of a 30-day month the shifts are -11
				// and +18.
				cFactory.applyBasicSettings(
						renderer,
						"",
						"",
						"",
						parseTimestamp(shiftDate("yyyy-MM-dd", curTime, Calendar.DATE,
								1 - getDayOfMonth(curTime)), "yyyy-MM-dd") ,
						parseTimestamp(
								shiftDate("yyyy-MM-dd", curTime, Calendar.DATE,
										getDaysInMonth(curTime) - getDayOfMonth(curTime)),
								"yyyy-MM-dd") ,
						0.0f, 160f, Color.GRAY, Color.LTGRAY);
				break;
		}
	
		// 設定顯示label字數
		renderer.u(10);
		// Align改成右
		renderer.b(Align.RIGHT);
		renderer.a(0, Color.BLACK);
		renderer.l(false);
	
		renderer.d(Color.BLACK);
		renderer.A(Color.BLACK);
		renderer.v(context.getResources().getColor(
				R.color.main_bg_color));
		renderer.a(false, false);
	
		renderer.k(false);
		renderer.w(Color.LTGRAY);
	
		// Runs only when the first x series has points, whatever the type. Both arrays span 12
		// hours (43,200,000 ms) either side of curTime's day, with y from 0 to 1.5 * maxX.
		if (xValues.get(0).length > 0) {
			renderer.a(new double[] {
					parseTimestamp(curTime + " " + "00:00:00",
							"yyyy-MM-dd HH:mm:ss") - 1000 * 60 * 60 * 12,
					parseTimestamp(curTime + " " + "23:59:59",
							"yyyy-MM-dd HH:mm:ss") + 1000 * 60 * 60 * 12, 0, 1.5 * maxX });
	
			renderer.b(new double[] {
					parseTimestamp(curTime + " " + "00:00:00",
							"yyyy-MM-dd HH:mm:ss") - 1000 * 60 * 60 * 12,
					parseTimestamp(curTime + " " + "23:59:59",
							"yyyy-MM-dd HH:mm:ss") + 1000 * 60 * 60 * 12, 0, 1.5 * maxX });
	
		}
	
		// Only the second entry varies: above 999 it becomes 105, above 9999 it becomes 125, and
		// above 99999 it becomes 145. For example, maxX 12000 gives 125 instead of 85.
		int[] margin = new int[4];
		margin[0] = 40;
		margin[1] = 85;
		margin[2] = 55;
		margin[3] = 40;
	
		// Wider margin for values with more digits
		if (maxX > 99999) {
			margin[1] = 145;
		} else if (maxX > 9999) {
			margin[1] = 125;
		} else if (maxX > 999) {
			margin[1] = 105;
		}
		renderer.setMargins(margin);
		renderer.c(30.0F);
		renderer.b(25.0F);
		renderer.g(30.0F);
		renderer.a(30.0F);
	
		SimpleSeriesRenderer r;
		for (int i = 0; i < renderer.d(); i++) {
			r = renderer.a(i);
	
			// The cast holds because createMarkerRenderer adds only XYSeriesRenderer children; a
			// renderer from createDefaultRenderer would throw ClassCastException here.
			XYSeriesRenderer rr = (XYSeriesRenderer) renderer.a(i);
			rr.g(true);
			r.a(true);
			r.a(20.0F);
			r.b(30);
	
		}
	
		GraphicalView bb_chart = null;
		// Only type 0 uses HH:mm labels; every other type value gets MM/dd.
		switch (type) {
			case 0:
				bb_chart = ChartFactory.getTimeChartView(this.context,
						cFactory.createTimeDataset(titles, xValues, yValues), renderer,
						"HH:mm");
				break;
			default:
				bb_chart = ChartFactory.getTimeChartView(this.context,
						cFactory.createTimeDataset(titles, xValues, yValues), renderer,
						"MM/dd");
				break;
		
		}

		return bb_chart;

	}
	public GraphicalView buildLineChart(String curTime,
			List<double[]> yValues, String[] titles, int[] colors) {
		ChartBuilder cFactory = new ChartBuilder();
		// The view is made by getBarChartView over createDataset's category series, with one
		// colored child renderer per series.
		XYMultipleSeriesRenderer renderer = cFactory.createDefaultRenderer(colors);
		renderer.setOrientation(Orientation.HORIZONTAL);
		double maxX = 10;
		for (int i = 0; i < yValues.size(); i++) {
			for (int k = 0; k < yValues.get(i).length; k++) {
				if (maxX < yValues.get(i)[k]) {
					maxX = yValues.get(i)[k];
				}
			}
		}
		// X spans 0.5 to n + 0.5 for the n values of the first series, leaving half a unit around
		// positions 1 to n. Y tops out at maxX * 1.2, floored at 12, e.g. a peak of 500 gives 600.
		cFactory.applyBasicSettings(renderer, "", "", "", 0.5f,
				yValues.get(0).length + .5f, 0, maxX / 5 + maxX, Color.LTGRAY,
				Color.LTGRAY);
		renderer.r(15);
		renderer.u(10);
		renderer.g(0.20000000298023224);
		renderer.a(false, false);
		// 計算為日數據
		if (yValues.get(0).length == 1) {
			renderer.r(0);
			renderer.b(1.0, curTime);
			renderer.g(-0.824999988079071);
	
		} else if (yValues.get(0).length == 7) {
			renderer.r(0);
			// Label k is placed k - dow days from curTime, so k = 1 is the Sunday that starts the
			// week; for a Tuesday (dow 3), k = 1 is 2 days earlier.
			renderer.b(1.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 1));
			renderer.b(2.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 2));
			renderer.b(3.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 3));
			renderer.b(4.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 4));
			renderer.b(5.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 5));
			renderer.b(6.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 6));
			renderer.b(7.0, shiftDate("MM/dd", curTime, Calendar.DAY_OF_YEAR,
					-getDayOfWeek(curTime) + 7));
	
		} else if (yValues.get(0).length < 10) {
			renderer.r(yValues.get(0).length);
	
		} else {
			renderer.r(8);
			// getDaysInMonth / 4 is integer division, e.g. 31 / 4 = 7 and 28 / 4 = 7.
			renderer.c(new double[]{0, getDaysInMonth(curTime) / 4, 0, maxX / 5 + maxX});
			renderer.a(true, false);
		}
		renderer.b(Align.RIGHT);
		renderer.a(0, Color.BLACK);
		renderer.l(false);
		renderer.b(0);
		renderer.a(true);
	
		renderer.d(Color.BLACK);
		renderer.A(Color.BLACK);
		renderer.v(context.getResources().getColor(
				R.color.main_bg_color));
	
		renderer.b(false, false);
	
		renderer.i(true);
		renderer.setOrientation(Orientation.HORIZONTAL);
		int length = titles.length;
		// Indices run up to titles.length, while createDefaultRenderer made one child per color,
		// so colors needs at least that many entries.
		for (int i = 0; i < length; i++) {
			renderer.a(i).a(true);
			renderer.a(i).a(15.0F);
			renderer.a(i).a(Align.RIGHT);
	
		}
	
		// Both arrays span 0 to month length + 1 for curTime's month, e.g. 0 to 31 for a 30-day
		// month, whatever the data length.
		int sumDay = getDaysInMonth(curTime);
		renderer.a(new double[] { 0, sumDay + 1, 0, 10000000 });
	
		renderer.b(new double[] { 0, sumDay + 1, 0, 10000000 });
	
		int[] margin = new int[4];
		margin[0] = 40;
		margin[1] = 85;
		margin[2] = 55;
		margin[3] = 40;
		// Wider margin for values with more digits
		if (maxX > 99999) {
			margin[1] = 145;
		} else if (maxX > 9999) {
			margin[1] = 125;
		} else if (maxX > 999) {
			margin[1] = 105;
		}
	
		renderer.setMargins(margin);
	
		renderer.c(30.0F);
		renderer.b(25.0F);
		renderer.g(30.0F);
		renderer.a(30.0F);
	
		GraphicalView dd = ChartFactory
				.getBarChartView(this.context, cFactory.createDataset(titles, yValues),
						renderer, BarChart.Type.DEFAULT);

		return dd;
	}
	public int getDaysInMonth(String curTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		// A string that is not in yyyy-MM-dd form only prints a stack trace and leaves date null
		// before setTime. The three methods below parse the same way.
		try {
			date = sdf.parse(curTime);
	
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
	
		// Ranges 28 to 31, e.g. 29 for February in a leap year.
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	public String getFirstDayOfMonth(String curTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(curTime);
	
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
	
		calendar.set(Calendar.DAY_OF_MONTH, 1);
	
		return sdf.format(calendar.getTime());
	}

	public int getDayOfMonth(String dateString) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdfDate.parse(dateString);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public int getDayOfWeek(String dateString) {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdfDate.parse(dateString);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Returns the raw Calendar value, Sunday 1 to Saturday 7, unlike getWeekdayIndex, which
		// puts Sunday at 7. The week offsets in both chart builders rely on this numbering.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

}
