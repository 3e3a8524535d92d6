/*
 * Shows a month calendar as a fixed 6×7 grid of DayCell views, with a title, previous/next month
 * buttons, tap-to-pick and per-day marks. init finds the views, anchors displayCalendar at the
 * first grid cell through prepareCalendar and moveToWeekStart, builds the 42 cells, then binds
 * dates to them with refreshDays. The month buttons step monthIndex and yearIndex, re-anchor the
 * grid and refresh it. A tapped day is written as text into an optional external TextView and
 * closes the owning popup. displayCalendar is static, so every instance shares and moves the same
 * grid start, and dayCells order must match grid position because refreshDays gives cell i the
 * date i days after displayCalendar.
 */
package com.mividor.paybox.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.widget.CalendarPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

public class CalendarLayout extends LinearLayout {

	private String logTag = "CalendarLayout"; // Log 标签

	private Context context;
	private LinearLayout calendarContainer;
	/**
	 * Zero-padded year-month prefix set by updateTitle, so month 3 gives "-03"; the click listener
	 * appends "-dd" to it.
	 */
	private String yearMonthKey;
	private LinearLayout weeksContainer = null; // 周容器
	/**
	 * Always 42 cells in row-major order, rebuilt by createWeeksContainer; index i is row*7+column
	 * and also the day offset from displayCalendar.
	 */
	private ArrayList<DayCell> dayCells = new ArrayList<DayCell>(); // 日期单元格集合
	private Calendar todayCalendar = Calendar.getInstance(); // 今天月份面板
	/**
	 * Scratch calendar that refreshDays moves forward one day per cell.
	 */
	private Calendar iteratorCalendar = Calendar.getInstance();

	/**
	 * A time of 0 means "no selection"; the month buttons reset it to 0. At construction it holds
	 * the current time, so the first grid shows today's month with today selected.
	 */
	private Calendar selectedCalendar = Calendar.getInstance(); // 选中时间面板
	/**
	 * Zero-based Calendar.MONTH of the shown month, recorded by moveToWeekStart before the grid
	 * start is moved back into the previous month.
	 */
	private int monthIndex = 0; // 当前月索引
	private int yearIndex = 0;
	private int firstDayOfWeek = Calendar.MONDAY; // 设置显示的日历的首日为星期一
	/**
	 * After moveToWeekStart this holds the date in the top-left cell, not the first of the month.
	 */
	public static Calendar displayCalendar = Calendar.getInstance(); // 当前月份面板
	private int displayWidth = 0;
	private int cellWidth = 0;
	TextView titleView = null;

	Button prevMonthButton = null;// 上一月
	Button nextMonthButton = null;
	TextView selectedDateText = null;
	LinearLayout rootView = null;
	LinearLayout detailLayout = null;
	ArrayList<String> markedDates = null;
	public static int spareCounterA = 0;
	public static int spareCounterB = 0;
	public static int spareCounterC = 0;
	public static int spareCounterD = 0;
	public static int spareCounterE = 0;
	public static int spareCounterF = 0;
	public static int spareCounterG = 0;
	public static int spareCounterH = 0;
	public static int spareCounterI = 0;
	/**
	 * Maps a day offset to an index into markedDates. The click handler and the loader threads key
	 * it by days from startCalendar; refreshDays keys it by cell index.
	 */
	Hashtable<Integer, Integer> dayDataMap = new Hashtable<Integer, Integer>();
	/**
	 * When non-null, needs at least one entry per cell; only cells whose flag is true are checked
	 * for a mark.
	 */
	Boolean[] dataFlags = null;
	/**
	 * First grid date; endCalendar is the last one, 41 days later.
	 */
	Calendar startCalendar = null;
	Calendar endCalendar = null;

	/**
	 * Stays -1 unless a loader thread finds today's day offset in dayDataMap.
	 */
	int selectedDataIndex = -1;
	/**
	 * A marked day is shown as marked only if its markedDates entry contains this text.
	 */
	String filterKeyword = "";

	private DayCell.DayClickListener cellClickListener = new DayCell.DayClickListener() {
		@Override
		public void onDayClick(DayCell dayCell) {

			// Copies the tapped cell's date into the shared selection, which refreshDays later
			// reads to highlight exactly one cell.
			selectedCalendar.setTimeInMillis(dayCell.getDate().getTimeInMillis());
			int days = daysBetween(selectedCalendar, startCalendar);

			FileLogger.logWithTag(logTag, "date=" + dayCell.getDate());

			if (dateDisplay != null) {

				// Cell text is parsed as the day number; "0" ends the handler before the display
				// is written, and non-numeric text would throw NumberFormatException.
				int day = Integer.parseInt(dayCell.getDayText());
				if (day == 0) {
					return;
				}
				// Pads single-digit days, so day 7 becomes the year-month prefix followed by
				// "-07".
				if (day < 10) {
					dateDisplay.setText(yearMonthKey + "-0" + day);
				} else {
					dateDisplay.setText(yearMonthKey + "-" + day);
				}
				if (pickerDialog != null) {
					pickerDialog.dismiss();
				}

			}

			// A tapped day with no entry in dayDataMap is only logged; selection still proceeds.
			if (dayDataMap == null || !dayDataMap.containsKey(days)) {
				FileLogger.logWithTag(logTag, "暂无数据记录");
			}

			dayCell.setSelected(true); // 标记已选择

			// Re-running refreshDays recomputes selection for every cell from selectedCalendar,
			// which clears the previously highlighted cell.
			refreshDays();
		}
	};

	/**
	 * Rounds rather than truncates, so a span between midnights that a daylight-saving shift makes
	 * 23 or 25 hours long still counts as one day (90,000,000 ms / 86,400,000 = 1.04 → 1).
	 */
	private int millisToDays(long millis) {
		return (int) Math.round(millis / (double) DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Works on clones so neither argument is changed; the result is positive when day is after
	 * startDay.
	 */
	private int daysBetween(Calendar day, Calendar startDay) {
		Calendar calTime = (Calendar) day.clone();
		Calendar nonCalTime = (Calendar) startDay.clone();

		clearTime(calTime);
		clearTime(nonCalTime);

		long endTime = calTime.getTimeInMillis();
		long startTime = nonCalTime.getTimeInMillis();

		return millisToDays(endTime - startTime);
	}

	private LinearLayout createWeekRowContainer(int orientation) {
		LinearLayout weekContainer = new LinearLayout(context);
		weekContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		weekContainer.setOrientation(orientation);
		return weekContainer;
	}

	private void clearTime(Calendar cal) { // 时分秒置零
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Clears dayCells first so a rebuild does not keep stale cells. Six rows are always built so
	 * any month fits, and refreshDays may hide the sixth.
	 */
	private View createWeeksContainer() {
		weeksContainer = createWeekRowContainer(LinearLayout.VERTICAL);
		weeksContainer.setBackgroundColor(Color.argb(255, 105, 105, 103));
		dayCells.clear(); // 先清空
		int rowCount = 6; // 默认行数为6
		for (int i = 0; i < rowCount; i++) {
			View row = createWeekRow();
			weeksContainer.addView(row);
		}
		return weeksContainer;
	}

	private View createWeekRow() {
		int postion = 0;
		LinearLayout weekRowContainer = createWeekRowContainer(LinearLayout.HORIZONTAL);
		int daysOfWeek = 7; // 一个星期7天
		while (postion < daysOfWeek) {
			// Each cell is square, cellWidth on both sides, and all cells share the one click
			// listener.
			DayCell dayCell = new DayCell(context, cellWidth, cellWidth);
			dayCell.setDayClickListener(cellClickListener); // 设置日期单元格点击事件
			dayCells.add(dayCell); // 加入集合
			weekRowContainer.addView(dayCell);
			postion++;
		}
		return weekRowContainer;
	}

	private Calendar prepareCalendar() { // 为面板做准备
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		// With no selection the grid shows the current month; otherwise it shows the selected
		// date's month.
		if (selectedCalendar.getTimeInMillis() == 0) {
			displayCalendar.setTimeInMillis(System.currentTimeMillis());
			displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		} else {
			displayCalendar.setTimeInMillis(selectedCalendar.getTimeInMillis());
			displayCalendar.setFirstDayOfWeek(firstDayOfWeek);
		}
		moveToWeekStart();
		return displayCalendar;
	}

	private DayCell refreshDays() { // 刷新日历
		DayCell selectedCell = null; // 当前选择的格子
		// Every cell is compared against the selection's year, month and day, so at most one cell
		// gets selected.
		boolean hasSelected = selectedCalendar.getTimeInMillis() != 0;
		int selectedYear = selectedCalendar.get(Calendar.YEAR);
		int selectedMonth = selectedCalendar.get(Calendar.MONTH);
		int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		// The walk starts at the top-left cell and advances one day per cell at the bottom of the
		// loop.
		iteratorCalendar.setTimeInMillis(displayCalendar.getTimeInMillis()); // 刷新迭代器
		List<Integer> nextMonthList = new ArrayList<Integer>();
		for (int i = 0; i < dayCells.size(); i++) {
			int YY = iteratorCalendar.get(Calendar.YEAR);
			int MM = iteratorCalendar.get(Calendar.MONTH);
			int DD = iteratorCalendar.get(Calendar.DAY_OF_MONTH);
			int W = iteratorCalendar.get(Calendar.DAY_OF_WEEK);
			DayCell dayCell = dayCells.get(i);
			// 是否是今天
			boolean isToday = todayCalendar.get(Calendar.YEAR) == YY
					&& todayCalendar.get(Calendar.MONTH) == MM
					&& todayCalendar.get(Calendar.DAY_OF_MONTH) == DD;
			// 是否是周末
			boolean isHoliday = (W == Calendar.SATURDAY || W == Calendar.SUNDAY);
			// 是否是元旦
			isHoliday = (MM == Calendar.JANUARY && DD == 1) ? true : isHoliday;
			// 将当前选择的设置为选中
			boolean isSelected = hasSelected && selectedDay == DD
					&& selectedMonth == MM && selectedYear == YY;
			dayCell.setSelected(isSelected);
			boolean isMarked = false;
			// A cell is marked only when its flag is set, dayDataMap has the cell index, and that
			// entry of markedDates contains filterKeyword.
			if (dataFlags != null && dataFlags[i]) {
				if (dayDataMap != null && dayDataMap.containsKey(i)) {

					isMarked = markedDates.get(dayDataMap.get(i)).contains(
							filterKeyword);
				}
			}

			if (isSelected) {
				selectedCell = dayCell;
			}
			// 刷新视图
			dayCell.setData(YY, MM, DD, Boolean.valueOf(isToday),
					Boolean.valueOf(isHoliday), monthIndex, isMarked);
			// Collects days after the shown month within the same year; the check below adds the
			// January days that follow a December grid.
			if (YY == yearIndex && MM > monthIndex) {
				nextMonthList.add(DD);
			}
			if (monthIndex + 1 == 12 && MM + 1 == 1) {
				nextMonthList.add(DD);
			}
			iteratorCalendar.add(Calendar.DATE, 1); // 当前日期的下一天
		}

		// Seven or more trailing days mean the whole sixth row belongs to the next month, so it is
		// hidden. A 30-day month starting on Monday fills five rows with 5 trailing days, and the
		// sixth row adds 7 more: 12, so the row is hidden. A 31-day month starting on Sunday
		// (offset 6) uses 37 cells, leaves 5 trailing days and keeps the row.
		if (nextMonthList.size() >= 7) {
			weeksContainer.getChildAt(5).setVisibility(View.GONE);
		} else {
			weeksContainer.getChildAt(5).setVisibility(View.VISIBLE);
		}
		weeksContainer.invalidate();
		// init uses the returned cell to request focus; null when the selection is outside this
		// grid.
		return selectedCell;
	}

	private void moveToWeekStart() { // 移动到一周的首日
		monthIndex = displayCalendar.get(Calendar.MONTH);
		yearIndex = displayCalendar.get(Calendar.YEAR);
		// updateTitle must see the first of the month, before the grid start is moved back into
		// the previous month.
		displayCalendar.set(Calendar.DAY_OF_MONTH, 1); // 设置本月的第一天
		displayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		displayCalendar.set(Calendar.MINUTE, 0);
		displayCalendar.set(Calendar.SECOND, 0);
		updateTitle(); // 刷新标题
		// 得到本月的第一天日历是星期几
		int firstDayOffset = firstDayOfWeek;
		int firstDayPos = 0;
		// With Monday first, Calendar's DAY_OF_WEEK (Sunday=1) minus 2 gives the offset; Sunday
		// gives -1, which becomes 6. A month starting on Wednesday (4) moves back 2 days, to
		// Monday.
		if (firstDayOffset == Calendar.MONDAY) {
			firstDayPos = displayCalendar.get(Calendar.DAY_OF_WEEK) - 2; // 星期一偏移量
			if (firstDayPos < 0) {
				firstDayPos = 6; // 负数改为6
			}
		}
		if (firstDayOffset == Calendar.SUNDAY) {
			firstDayPos = displayCalendar.get(Calendar.DAY_OF_WEEK) - 1; // 星期日偏移量
			if (firstDayPos < 0) {
				firstDayPos = 6; // 负数改为6
			}
		}
		// 月历从该月第一天所在周的首日开始
		displayCalendar.add(Calendar.DAY_OF_WEEK, -firstDayPos);
	}

	private void updateTitle() { // 刷新标题
		int year = displayCalendar.get(Calendar.YEAR);
		// The title shows the month unpadded, while yearMonthKey pads it to two digits.
		int month = 1 + displayCalendar.get(Calendar.MONTH);
		String s = null;
		if (month < 10) {
			yearMonthKey = year + "-" + "0" + month;
			s = year + "年" + month + "月";
		} else {
			yearMonthKey = year + "-" + month;
			s = year + "年" + month + "月";
		}
		titleView.setText(s);
	}

	/**
	 * Always computed from the current time, never from the shown month, using the same
	 * Monday-first offset rule as moveToWeekStart.
	 */
	public Calendar getGridStart() {
		Calendar calender = Calendar.getInstance();
		calender.set(Calendar.DAY_OF_MONTH, 1); // 设置本月的第一天
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.setFirstDayOfWeek(Calendar.MONDAY);
		// 得到本月的第一天日历是星期几
		int firstDayOffset = calender.get(Calendar.DAY_OF_WEEK) - 2; // 星期一偏移量
		if (firstDayOffset < 0) {
			firstDayOffset = 6; // 负数改为6
		}
		// 月历从该月第一个星期一开始
		calender.add(Calendar.DAY_OF_WEEK, -firstDayOffset);
		return calender;
	}

	public Calendar getGridEnd(Calendar calenderStart) {
		Calendar calender = Calendar.getInstance();
		calender = (Calendar) calenderStart.clone();
		// 42 cells minus one: adding 41 days gives the date in the bottom-right cell.
		int roundDayOffset = 7 * 6 - 1;
		calender.add(Calendar.DAY_OF_MONTH, roundDayOffset);
		return calender;
	}

	/**
	 * Views must be found before prepareCalendar because updateTitle writes to titleView, and the
	 * grid must exist before refreshDays. The context is cast to Activity, so any other context
	 * type throws ClassCastException.
	 */
	public void init(Context context) {
		this.context = context;
		rootView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.calendar_main, null);
		displayWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() - AppUtils.dpToPx(20);
		// Seven cells share the screen width less 20dp. For a usable width of 1020 px, 1020/7 =
		// 145 in integer division, plus 1 gives 146 px per cell.
		cellWidth = displayWidth / 7 + 1;
		titleView = (TextView) rootView.findViewById(R.id.Top_Date);
		prevMonthButton = (Button) rootView.findViewById(R.id.btn_pre_month);
		nextMonthButton = (Button) rootView.findViewById(R.id.btn_next_month);
		calendarContainer = (LinearLayout) rootView
				.findViewById(R.id.calendar_layout);
		prevMonthButton.setOnClickListener(new PreviousMonthListener());
		nextMonthButton.setOnClickListener(new NextMonthListener());
		displayCalendar = prepareCalendar();
		calendarContainer.addView(createWeeksContainer()); // 加入日历视图
		DayCell selectedCell = refreshDays(); // 绑定数据到日历视图
		if (selectedCell != null) {
			selectedCell.requestFocus();
		}
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ScrollView scrollView = new ScrollView(context);
		detailLayout = createWeekRowContainer(LinearLayout.VERTICAL);
		detailLayout.setPadding(5, 2, 0, 0);
		selectedDateText = new TextView(context);
		this.setBackgroundColor(Color.WHITE);
		selectedDateText.setTextColor(Color.BLACK);
		selectedDateText.setTextSize(18);
		detailLayout.addView(selectedDateText);
		startCalendar = getGridStart();
		// Replaces todayCalendar with today at midnight, after refreshDays has used it.
		todayCalendar = getDayStart();
		endCalendar = getGridEnd(startCalendar);
		scrollView.addView(detailLayout, layoutParams);
		// Looks up today's offset from the grid start in dayDataMap on a background thread and
		// stores the matching data index.
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				int days = daysBetween(todayCalendar, startCalendar);
				if (dayDataMap != null && dayDataMap.containsKey(days)) {
					selectedDataIndex = dayDataMap.get(days);
				}
			}

		};
		loadThread.start();
		addView(rootView);

	}

	public void setDateDisplay(TextView dateDisplay) {
		this.dateDisplay = dateDisplay;
	}
	
	private TextView dateDisplay;
	
	public Calendar getDayStart(){
		Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		todayCalendar.setFirstDayOfWeek(Calendar.MONDAY);
		return todayCalendar;
	}
	
	public TextView getDateDisplay(){
		return dateDisplay;
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public CalendarLayout(Context context, CalendarPopup popup) {
		super(context);
		init(context);
		// Assigned after init, but the click listener reads it only when a day is tapped, so the
		// popup is set by then.
		pickerDialog = popup;

	}
	
	private CalendarPopup pickerDialog;

	class NextMonthListener implements OnClickListener { // 下一月
		@Override
		public void onClick(View v) {
			// Changing month clears the detail text and the selection, so no cell is highlighted
			// in the new month.
			selectedDateText.setText("");
			selectedCalendar.setTimeInMillis(0);
			monthIndex++;
			// Wraps December (11) to January (0) of the next year.
			if (monthIndex == 12) {
				monthIndex = 0;
				yearIndex++;
			}
			// The day is set to 1 before the month, so a current day of 31 cannot roll over when
			// moving into a shorter month.
			displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
			displayCalendar.set(Calendar.MONTH, monthIndex);
			displayCalendar.set(Calendar.YEAR, yearIndex);
			moveToWeekStart(); // 移到本月首周的起始日
			// Keeps startCalendar on the new grid's first cell, so day offsets in the click
			// handler and loader thread match the shown grid.
			startCalendar = (Calendar) displayCalendar.clone();
			endCalendar = getGridEnd(startCalendar);
			Thread loadThread = new Thread() {
				@Override
				public void run() {
					int days = daysBetween(todayCalendar, startCalendar);
					if (dayDataMap != null && dayDataMap.containsKey(days)) {
						selectedDataIndex = dayDataMap.get(days);
					}
				}

			};
			loadThread.start();
			refreshDays(); // 更新日历视图
		}
	}

	class PreviousMonthListener implements OnClickListener { // 上一月
		@Override
		public void onClick(View v) {
			selectedDateText.setText("");
			selectedCalendar.setTimeInMillis(0);
			monthIndex--;
			// Wraps January (0) to December (11) of the previous year.
			if (monthIndex == -1) {
				monthIndex = 11;
				yearIndex--;
			}

			displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
			displayCalendar.set(Calendar.MONTH, monthIndex);
			displayCalendar.set(Calendar.YEAR, yearIndex);
			displayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			displayCalendar.set(Calendar.MINUTE, 0);
			displayCalendar.set(Calendar.SECOND, 0);
			displayCalendar.set(Calendar.MILLISECOND, 0);
			moveToWeekStart(); // 移到本月首周的起始日
			startCalendar = (Calendar) displayCalendar.clone();
			endCalendar = getGridEnd(startCalendar);
			Thread loadThread = new Thread() {
				@Override
				public void run() {
					int days = daysBetween(todayCalendar, startCalendar);
					if (dayDataMap != null && dayDataMap.containsKey(days)) {
						selectedDataIndex = dayDataMap.get(days);
					}
				}

			};
			loadThread.start();
			refreshDays(); // 更新日历视图

		}

	}
}
