package com.mividor.paybox.widget;

/**
 * 省市区地区项，对应 city.db 中 area 表的一行
 */
public class AreaItem {
	private int id;
	private String name;

	public AreaItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The wheel shows an item by its text, so this is the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
