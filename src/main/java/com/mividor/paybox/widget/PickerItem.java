/*
 * A mutable holder for an id, name, code and remark; getDisplayName returns the name.
 */
package com.mividor.paybox.widget;

public class PickerItem {
	private long id;
	private String name;
	private String code;
	private String remark;

	public PickerItem(long id, String name, String code, String remark) {
		super();
		this.id = id;
		this.name = name;
		this.code = code;
		this.remark = remark;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Returns the same value as getName.
	 */
	public String getDisplayName() {
		return name;
	}
}
