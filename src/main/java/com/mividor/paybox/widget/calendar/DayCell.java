/*
 * Shows one date in the calendar grid. setData stores the date, decides whether the day belongs to
 * the displayed month and picks its text colour. onDraw adds a small dot under marked days of that
 * month. A click goes from onClick to the DayClickListener, and setSelected swaps the background
 * colour to show the view's own selected flag.
 */
package com.mividor.paybox.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日历中的一个日期格子
 * <p>
 * A cell of the displayed month shows its day number; a cell of the month before or after shows
 * nothing and its day text is "0", which CalendarLayout ignores on click.
 */
public class DayCell extends TextView implements View.OnClickListener {

	private static final int COLOR_NORMAL = Color.rgb(0x33, 0x33, 0x33);
	private static final int COLOR_HOLIDAY = Color.rgb(0xE5, 0x39, 0x35);
	private static final int COLOR_TODAY = Color.rgb(0xFF, 0x8A, 0x00);
	private static final int COLOR_SELECTED_BG = Color.rgb(0xFF, 0xE0, 0xB2);

	/**
	 * One instance is reused by every setData call, and getDate hands out this same object, so a
	 * caller that keeps it sees later changes.
	 */
	private final Calendar date = Calendar.getInstance();
	private String dayText = "0";
	private boolean marked;
	private Paint markPaint;
	private DayClickListener dayClickListener;

	public DayCell(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		setGravity(Gravity.CENTER);
		setTextSize(16);
		setBackgroundColor(Color.WHITE);
		markPaint = new Paint();
		markPaint.setAntiAlias(true);
		markPaint.setColor(COLOR_TODAY);
		setOnClickListener(this);
	}

	public void setDayClickListener(DayClickListener dayClickListener) {
		this.dayClickListener = dayClickListener;
	}

	/**
	 * @param year       年
	 * @param month      月（0起）
	 * @param day        日
	 * @param isToday    是否今天
	 * @param isHoliday  是否周末或节假日
	 * @param monthIndex 当前显示的月份（0起）
	 * @param isMarked   是否有数据标记
	 */
	public void setData(int year, int month, int day, Boolean isToday, Boolean isHoliday,
			int monthIndex, boolean isMarked) {
		// clear() drops the time of day and the other fields left over from getInstance, so only
		// year, month and day are set.
		date.clear();
		date.set(year, month, day);
		marked = isMarked;
		// Only days of the displayed month get a number and a colour, and the today colour wins
		// when a day is both today and a holiday. Other days keep their last text colour but show
		// no text.
		if (month == monthIndex) {
			dayText = String.valueOf(day);
			setText(dayText);
			if (Boolean.TRUE.equals(isToday)) {
				setTextColor(COLOR_TODAY);
			} else if (Boolean.TRUE.equals(isHoliday)) {
				setTextColor(COLOR_HOLIDAY);
			} else {
				setTextColor(COLOR_NORMAL);
			}
		} else {
			// onDraw checks this "0" to skip the dot for days outside the month.
			dayText = "0";
			setText("");
		}
		// Redraws so onDraw picks up a new marked flag even when the text has not changed.
		invalidate();
	}

	public Calendar getDate() {
		return date;
	}

	public String getDayText() {
		return dayText;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setBackgroundColor(selected ? COLOR_SELECTED_BG : Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		if (dayClickListener != null) {
			dayClickListener.onDayClick(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (marked && !"0".equals(dayText)) {
			// The dot scales with the cell: for a height of 64 px the radius is 4 and the centre
			// sits at y 52, 12 px above the bottom.
			float radius = getHeight() / 16.0F;
			canvas.drawCircle(getWidth() / 2.0F, getHeight() - radius * 3, radius, markPaint);
		}
	}

	public interface DayClickListener {
		void onDayClick(DayCell dayCell);
	}
}
