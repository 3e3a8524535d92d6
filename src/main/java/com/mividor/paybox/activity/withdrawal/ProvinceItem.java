/*
 * Plain holder for a province's id and name, both strings, with no validation.
 */
package com.mividor.paybox.activity.withdrawal;

/**
 * 省份：编号和名称
 */
public class ProvinceItem {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
