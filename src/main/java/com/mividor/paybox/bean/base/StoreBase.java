/*
 * Forwards each call to a replaceable SortedStore, which is a TreeStore by default. put goes
 * straight to putRaw, while set goes through the store's put; with TreeStore both end in the same
 * map insert. getMap exposes the store's live map, so changes made through it change this object.
 */
package com.mividor.paybox.bean.base;

import java.io.Serializable;
import java.util.SortedMap;

/**
 * 此处为一级数据字典
 *
 */
public abstract class StoreBase implements Serializable {

	private static final long serialVersionUID = 5210245313452874086L;

	public void put(Object key, Object value) {
		this.store.putRaw(key, value);
	}

	public void set(Object key, Object value) {
		this.store.put(key, value);

	}

	public String getString(Object key) {
		return this.store.getString(key);
	}

	public double getDouble(Object key) {
		return this.store.getDouble(key);
	}

	public float getFloat(Object key) {
		return this.store.getFloat(key);
	}

	public long getLong(Object key) {
		return this.store.getLong(key);
	}

	public Object get(Object key) {
		return this.store.getObject(key);
	}

	public int getInt(Object key) {
		return this.store.getInt(key);
	}

	public String getText(Object key) {
		return this.store.getText(key);
	}

	public void remove(Object key, int index) {
		this.store.remove(key, index);
	}

	public void delete(Object key) {
		this.store.removeObject(key);
	}

	public void clear() {
		this.store.clear();
	}

	public boolean contains(Object key) {
		return this.store.containsKey(key);
	}

	public SortedStore getStore() {
		return this.store;
	}

	public SortedMap<Object, Object> getMap() {
		return this.store.getMap();
	}

	/**
	 * Copies the other object's entries into this one, overwriting entries with equal keys.
	 */
	public void putAll(StoreBase other) {
		this.store.putAll(other.getMap());
	}

	/**
	 * After replacement, every getter and putter works only on the new store's entries.
	 */
	public void setStore(SortedStore store) {
		this.store = store;
	}

	SortedStore store = new TreeStore();

}
