/*
 * Keeps a Vector of strings with a membership check and a boolean flag, on top of the inherited
 * StoreBase key-value map. Because Vector methods are synchronized, each add and containsItem call
 * is thread-safe on its own.
 */
package com.mividor.paybox.bean.base;

import java.util.Vector;

/**
 * 
 * 列表数据封装类   存储机制 基于 Vector
 * 
 *
 */
public class ItemList extends StoreBase  {
		 
	private static final long serialVersionUID2 = -4718451032784600187L;

	Vector<String> items = new Vector<String>(); 

	boolean flag=false;
	
	public void add(String  item) {
		items.add(item);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean containsItem(String value) {
		return items.contains(value);
	}
	
	public boolean isFlag() {
		return flag;
	}

}
