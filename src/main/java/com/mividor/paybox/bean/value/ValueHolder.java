/*
 * Mutable wrapper around a single String, read and replaced through its getter and setter.
 */
package com.mividor.paybox.bean.value;

/**
 * 
 * 对象持有类
 *
 */
public class ValueHolder {
	
	private String value;
	
	public ValueHolder(String value) {
		super();
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	

}
