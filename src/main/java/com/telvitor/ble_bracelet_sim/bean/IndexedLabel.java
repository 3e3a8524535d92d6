/*
 * Pairs a label string with an int index and an int count, stored and returned by plain setters
 * and getters. Unset fields read as 0 or null.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class IndexedLabel {
	private int index;
	private String label;
	private int count;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLabel(String string) {
		label = string;
	}

	public String getLabel() {
		return label;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

}
