/*
 * Carries one alarm's configuration as mutable fields: an hour, minute and weekdays value, a start
 * and end time with an interval and mode, a name and a snooze length. Values go in and come out
 * unchanged. No setter checks ranges, so an hour of 25 or a negative interval is stored as given.
 */
package com.telvitor.ble_bracelet_sim.bean;

/**
 * 闹钟配置信息
 */
public class AlarmSettings {

	/**
	 * hour, minute and weekdays have no initializer and start at Java's default of 0.
	 */
	private int hour;
	private int minute;
	private int weekdays;
	private String name = null; // 名称
	private int startHour = 0;
	private int startMinute = 0; 
	private int endHour = 0;
	private int endMinute = 0; 
	private int interval = 0;
	private int mode = 0;
	/**
	 * The only field with a non-zero default: an alarm built without calling setSnoozeMinutes
	 * still reports 5.
	 */
	private int snoozeMinutes = 5;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getHour() {
		return hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getMinute() {
		return minute;
	}

	public void setWeekdays(int weekdays) {
		this.weekdays = weekdays;
	}

	public int getWeekdays() {
		return weekdays;
	}

	public void setSnoozeMinutes(int snoozeMinutes) {
		this.snoozeMinutes = snoozeMinutes;
	}

	public int getSnoozeMinutes() {
		return snoozeMinutes;
	}

}
