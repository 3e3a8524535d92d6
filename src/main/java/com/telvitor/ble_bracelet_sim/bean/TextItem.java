/*
 * Holds an int code with a title and a detail string. The setters store values as given and the
 * getters return them, and the strings are null until set.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class TextItem{
	private int code;
	private String title;
	private String detail;
	
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getDetail() {
		return detail;
	}
	
}
