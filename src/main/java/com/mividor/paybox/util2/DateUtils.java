/*
 * Formats the current local time as strings in four layouts plus a weekday variant, each call
 * taking a fresh Calendar.getInstance(). The parts are written to static fields shared by every
 * method before being joined, so those fields only hold the values of the latest call from any
 * method.
 */
package com.mividor.paybox.util2;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	private static int year;
	private static int month;
	private static int day;
	private static int hour;
	private static int minute;
	private static int second;
	private static Calendar calendar;
	

	public static String getWeekdayDate() {
		Date date = new Date();
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
		// weekDays with Sunday at 0; the clamp keeps the index from going below zero.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return getDateString() + " " + weekDays[w];
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1 below; month and day are not padded, so month
	 * index 2 and day 5 give "year.3.5".
	 */
	public static String getDateString(){
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		return "" + year + "." + (month + 1) + "." + day;
	}
	
	// Compact date as yyyyMMdd.
	public static String getDateCompact(){
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// Month and day are padded to two digits.
		return "" + year + (month + 1 < 10 ? "0" : "") + (month + 1) + (day < 10 ? "0" : "") + day;
	}

	/**
	 * Builds fourteen digits as yyyyMMddHHmmss, padding each part below 10 with a leading zero;
	 * month already has one added here.
	 */
	public static String getDateTimeCompact(){
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		String smonth = ""+month;
		String sday = "" + day;
		String shour = "" + hour;
		String sminute = "" + minute;
		String ssecond = "" + second;
		if(month < 10){
			smonth ="0" +smonth;
		}
		if(day < 10){
			sday = "0" + sday;
		}
		if(hour < 10){
			shour = "0" + shour;
		}
		if(minute < 10){
			sminute = "0" + sminute;
		}
		if(second < 10){
			ssecond = "0" + ssecond;
		}
		// smonth is a String, so each + concatenates instead of adding to year.
		return year + smonth + sday  + shour  + sminute + ssecond ;
	}
	
	/**
	 * Returns "yyyy-MM-dd HH-mm", with a hyphen between hour and minute; for example hour 9 and
	 * minute 7 end the string with "09-07".
	 */
	public static String getDateTimeString(){
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
		String smonth = ""+month;
		String sday = "" + day;
		String shour = "" + hour;
		String sminute = "" + minute;
		String ssecond = "" + second;
		if(month < 10){
			smonth ="0" +smonth;
		}
		if(day < 10){
			sday = "0" + sday;
		}
		if(hour < 10){
			shour = "0" + shour;
		}
		if(minute < 10){
			sminute = "0" + sminute;
		}
		if(second < 10){
			ssecond = "0" + ssecond;
		}
		return year + "-" + smonth + "-" + sday  + " " + shour  + "-" + sminute ;
	}
}
