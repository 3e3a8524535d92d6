/*
 * Holds the same first seven fields as ActivityData, with matching getters and setters, but has no
 * distance, calories, steps, level, weight or height. Values are stored unchanged. Nothing checks
 * that minValue stays at or below maxValue, or that maxSpeed is at least avgSpeed.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class WalkData {
	private String name;
	private int type;
	private float minValue;
	private float maxValue;
	private int count;
	private float avgSpeed;
	private float maxSpeed;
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
	public float getMaxValue() {
		return maxValue;
	}
	public void setMaxSpeed(float set) {
		maxSpeed = set;
	}
	public int getCount() {
		return count;
	}
	public float getAvgSpeed() {
		return avgSpeed;
	}
	public float getMaxSpeed() {
		return maxSpeed;
	}

}
