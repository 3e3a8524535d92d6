/*
 * Groups a bracelet's identifying strings (name, address, model, serial, firmware) with int
 * readings for battery, steps, heartRate, sleep, calories and distance. Setters store and getters
 * return the same value. The strings stay null and the readings 0 until set, and nothing is
 * range-checked.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class BraceletConfig {

	private String name;
	private String address;
	private String model;
	private String serial;
	private String firmware;
	/**
	 * Every reading here is an int, unlike the float distance and calories in ActivityData and
	 * ExerciseData, so copying those values in needs a cast that drops the fraction.
	 */
	private int battery; // 电量
	private int steps; // 步数
	private int heartRate; // 心率
	private int sleep; // 睡眠
	private int calories; // 热量
	private int distance; // 距离


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setBattery(int battery) {
		this.battery = battery;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public void setCalories(int calories) {
		this.calories = calories;
	}
	public int getBattery() {
		return battery;
	}
	public void setDistance(int distance){this.distance=distance;}

	public int getSteps() {
		return steps;
	}

	public int getHeartRate() {
		return heartRate;
	}
	public int getSleep() {
		return sleep;
	}
	public int getCalories() {
		return calories;
	}
	public int getDistance() {
		return distance;
	}




}
