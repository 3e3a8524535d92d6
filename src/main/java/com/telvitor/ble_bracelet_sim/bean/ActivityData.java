/*
 * Holds one set of activity figures as plain mutable fields, each with its own getter and setter,
 * and runs no checks on the values stored. Nothing is derived here, so every getter returns the
 * last value set, or Java's default of 0 or null if its setter was never called. Bounds, speeds,
 * distance, calories, weight and height are floats, while type, count, level and steps are ints.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class ActivityData {
	private String name;
	private int type;
	/**
	 * minValue and maxValue are set independently and nothing keeps minValue at or below maxValue,
	 * so a reader that needs an ordered range must check it.
	 */
	private float minValue;
	private float maxValue;
	private int count;
	private float avgSpeed;
	private float maxSpeed;
	private int level;
	private float distance;
	private float calories;
	private int steps;
	private float weight;
	private float height;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMinValue(float set) {
		minValue = set;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setMaxValue(float set) {
		maxValue = set;
	}

	public void setCount(int set) {
		count = set;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setAvgSpeed(float set) {
		avgSpeed = set;
	}

	public void setLevel(int set) {
		level = set;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxSpeed(float set) {
		maxSpeed = set;
	}

	public void setSteps(int set) {
		steps = set;
	}

	public int getCount() {
		return count;
	}

	public void setDistance(float set) {
		distance = set;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setCalories(float set) {
		calories = set;
	}
	
	public float getMaxSpeed() {
		return maxSpeed;
	}

	public void setWeight(float set) {
		weight = set;
	}
	
	public int getLevel() {
		return level;
	}

	public void setHeight(float set) {
		height = set;
	}

	public float getDistance() {
		return distance;
	}

	public float getCalories() {
		return calories;
	}

	public int getSteps() {
		return steps;
	}

	public float getWeight() {
		return weight;
	}

	public float getHeight() {
		return height;
	}

}
