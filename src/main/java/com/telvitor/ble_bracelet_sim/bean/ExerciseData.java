/*
 * Records one exercise session that is named at construction. It holds int count, steps, laps,
 * level and duration, and float distance, calories, speed and heartRate. All values are stored and
 * returned unchanged, with no range checks.
 */
package com.telvitor.ble_bracelet_sim.bean;

/**
 * 运动数据
 */
public class ExerciseData {
	private String name; // 运动名称
	private int count;
	private int duration; // 持续时间
	private int steps;
	private int laps;
	private int level;
	private float distance; // 距离
	private float calories;
	private float speed;
	private float heartRate;

	/**
	 * Every figure starts at zero except level, which starts at 5, so a session whose level was
	 * never set reports 5 rather than 0.
	 */
	public ExerciseData(String name) {
		this.name = name;
		count = 0;
		distance = 0;
		calories = 0;
		duration = 0;
		speed = 0;
		heartRate = 0;
		laps = 0;
		steps = 0;
		level = 5;
	}

	public String getName() {
		return name;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Unlike the other pairs, the setter for count is named setCountValue, while its getter is
	 * getCount.
	 */
	public void setCountValue(int countValue){count=countValue;}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setLaps(int laps) {
		this.laps = laps;
	}

	public float getCalories() {
		return calories;
	}

	public void setHeartRate(float heartRate) {
		this.heartRate = heartRate;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getDuration() {
		return duration;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getSpeed() {
		return speed;
	}

	public float getHeartRate() {
		return heartRate;
	}

	public int getLaps() {
		return laps;
	}

	public int getSteps() {
		return steps;
	}

	public int getLevel() {
		return level;
	}

}
