/*
 * Abstract sorted key-value container over a protected TreeMap that subclasses supply raw get,
 * put, remove and key lookup for. The typed getters all go through getRaw and then convert the
 * stored object. getString uses toString, while the numeric getters accept Integer, Long, Float,
 * Double or a numeric String. Single-argument getters pass index 0, and putAll, clear,
 * removeObject and getKeys work on the map directly rather than through the abstract methods.
 */
package com.mividor.paybox.bean.base;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 * 基类
 * 
 * 
 */
public abstract class SortedStore implements Serializable {

	/**
	 * The default map sorts by the keys' natural order, so keys must be comparable with one
	 * another, for example all Strings. A mix of key types makes the TreeMap throw
	 * ClassCastException on insert.
	 */
	protected SortedMap<Object, Object> map = new TreeMap<Object, Object>();

	private static final long serialVersionUID = 7519332060050091955L;

	abstract public SortedMap<Object, Object> getMap();

	abstract protected int compareKey(Object paramObject);

	abstract public Object getRaw(Object paramObject, int paramInt);

	abstract public void putRaw(Object paramObject1, Object paramObject2);

	public void putAll(Map<Object, Object> paramMap) {
		this.map.putAll(paramMap);
	}

	abstract public void putRaw(Object paramObject1, Object paramObject2, int paramInt);

	abstract public int put(Object paramObject1, Object paramObject2);

	abstract public Object remove(Object paramObject, int paramInt);

	/**
	 * A null key returns false without touching the map, since a naturally ordered TreeMap throws
	 * on a null lookup.
	 */
	public boolean containsKey(Object key) {
		return key == null ? false : this.map.containsKey(key);
	}

	public String getString(Object key) {
		return this.getString(key, 0);
	}

	/**
	 * Returns null when nothing is stored, otherwise the stored object's toString, so a stored
	 * Integer 5 yields "5".
	 */
	public String getString(Object key, int index) {
		Object raw = this.getRaw(key, index);
		String str;
		if ((raw != null) && ((raw instanceof Object))) {
			str = raw.toString();
		} else {
			str = null;
		}
		return str;
	}

	public void clear() {
		this.map.clear();
	}

	public int getInt(Object key) {
		return this.getInt(key, 0);
	}

	/**
	 * A missing value throws NullPointerException instead of returning a default. Float and Double
	 * values are truncated toward zero, so Double 3.9 gives 3. A String must parse as an integer:
	 * "12" gives 12, while "1.5" throws NumberFormatException. Any other type throws
	 * ClassCastException.
	 */
	public int getInt(Object key, int index) {
		Object raw = this.getRaw(key, index);
		if (raw == null)
			throw new NullPointerException();
		int val;
		if ((raw instanceof Integer))
			val = ((Integer) raw).intValue();
		else if ((raw instanceof Float))
			val = ((Float) raw).intValue();
		else if ((raw instanceof Long))
			val = ((Long) raw).intValue();
		else if ((raw instanceof Double))
			val = ((Double) raw).intValue();
		else if ((raw instanceof String))
			val = Integer.parseInt((String) raw);
		else {
			throw new ClassCastException();
		}
		return val;
	}

	/**
	 * Returns the keys in sorted map order. Every key must be a String, or the cast throws
	 * ClassCastException.
	 */
	public String[] getKeys() {
		String[] arr = new String[this.map.keySet().size()];
		Iterator<Object> it = this.map.keySet().iterator();
		int index = 0;
		while (it.hasNext()) {
			arr[index] = ((String) it.next());
			index++;
		}
		return arr;
	}

	public float getFloat(Object key) {
		return this.getFloat(key, 0);
	}

	/**
	 * Follows the same rules as getInt, but Long and Double values are narrowed to float, so large
	 * values can lose precision.
	 */
	public float getFloat(Object key, int index) {
		Object raw = this.getRaw(key, index);
		if (raw == null)
			throw new NullPointerException();
		float f;
		if ((raw instanceof Float))
			f = ((Float) raw).floatValue();
		else if ((raw instanceof Integer))
			f = ((Integer) raw).intValue();
		else if ((raw instanceof Long))
			f = ((Long) raw).floatValue();
		else if ((raw instanceof Double))
			f = ((Double) raw).floatValue();
		else if ((raw instanceof String))
			f = Float.parseFloat((String) raw);
		else {
			throw new ClassCastException();
		}
		return f;
	}

	public long getLong(Object key) {
		return this.getLong(key, 0);
	}

	/**
	 * Float and Double values are truncated toward zero, and a String must parse as a whole
	 * number.
	 */
	public long getLong(Object key,int index) {
		Object raw = this.getRaw(key, index);
		if (raw == null)
			throw new NullPointerException();
		long l;
		if ((raw instanceof Long))
			l = ((Long) raw).longValue();
		else if ((raw instanceof Float))
			l = ((Float) raw).longValue();
		else if ((raw instanceof Integer))
			l = ((Integer) raw).longValue();
		else if ((raw instanceof Double))
			l = ((Double) raw).longValue();
		else if ((raw instanceof String))
			l = Long.parseLong((String) raw);
		else {
			throw new ClassCastException();
		}
		return l;
	}

	public double getDouble(Object key) {
		return this.getDouble(key, 0);
	}

	public double getDouble(Object key, int index) {
		Object raw = this.getRaw(key, index);
		if (raw == null)
			throw new NullPointerException();
		double d;
		if ((raw instanceof Double))
			d = ((Double) raw).doubleValue();
		else if ((raw instanceof Long))
			d = ((Long) raw).doubleValue();
		else if ((raw instanceof Float))
			d = ((Float) raw).doubleValue();
		else if ((raw instanceof Integer))
			d = ((Integer) raw).doubleValue();
		else if ((raw instanceof String))
			d = Double.parseDouble((String) raw);
		else {
			throw new ClassCastException();
		}
		return d;
	}

	public Object getObject(Object key) {
		return this.getRaw(key, 0);
	}

	/**
	 * Turns a missing value into the empty string, so callers can skip null checks.
	 */
	public String getStringOrEmpty(Object key, int index) {
		String result = this.getString(key, index);
		return result == null ? "" : result;
	}

	public String getText(Object key) {
		return this.getStringOrEmpty(key, 0);
	}

	public Object removeObject(Object key) {
		return this.map.remove(key);
	}

	/**
	 * Clamps a negative compareKey result to 0, so with TreeStore a present key gives 1 and an
	 * absent one gives 0.
	 */
	public int indexOf(Object key) {
		int result = compareKey(key);
		if (result < 0)
			result = 0;
		return result;
	}

}
