/*
 * TreeMap-backed SortedStore that accepts the index arguments but ignores them, so each key holds
 * a single value and put always returns 0.
 */
package com.mividor.paybox.bean.base;

import java.lang.reflect.Array;
import java.util.SortedMap;

/**
 * 
 * 存储机制 基于 TreeMap
 * 
 */
public class TreeStore extends SortedStore {

	private static final long serialVersionUID = -6970518866858287535L;

	public TreeStore() {
	}

	/**
	 * Uses the given map itself as the backing map, so later changes on either side are shared.
	 */
	public TreeStore(SortedMap<Object, Object> map) {
		this.map = map;
	}

	protected int compareKey(Object key) {
		int i;
		if(map.containsKey(key)){
			i=1;
		}else{
			i=-1;
		}
		return i;
	}

	public String[] getTextArray(String[] keys) {
		String[] vals = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			vals[i] = this.getText(keys[i]);
		}
		return vals;
	}

	public Object getRaw(Object key, int index) {
		return this.map.get(key);
	}

	@Override
	public SortedMap<Object, Object> getMap() {
		return this.map;
	}

	public void putRaw(Object key, Object value) {
		this.putRaw(key, value, 0);
	}

	public void putRaw(Object key, Object value, int index) {
		this.map.put(key, value);
	}

	public int put(Object key, Object value) {
		this.putRaw(key, value);
		return 0;
	}

	public Object remove(Object key, int index) {
		return this.map.remove(key);
	}

	/**
	 * Builds a String[2][size] table: row 0 holds the keys in sorted order and row 1 the matching
	 * values as text, with missing values given as empty strings. For the map {a=1, b=null} it
	 * yields [[a, b], ["1", ""]]. An empty map yields null rather than an empty table.
	 */
	public String[][] getKeysAndValues() {
		int size = this.map.keySet().size();
		String[][] keysAndVals;
		if (size == 0) {
			keysAndVals = null;
		} else {
			keysAndVals = (String[][]) Array.newInstance(String.class, new int[] { 2, size });
			keysAndVals[0] = this.getKeys();
			keysAndVals[1] = this.getTextArray(keysAndVals[0]);
		}
		return keysAndVals;
	}

}
