/*
 * Lazily created, process-wide singleton that owns one session store, one item list and one config
 * store, all built together in the private constructor.
 */
package com.mividor.paybox.bean.cache;

import com.mividor.paybox.bean.base.ConfigStore;
import com.mividor.paybox.bean.base.ItemList;
import com.mividor.paybox.bean.base.SessionStore;

/**
 * 
 * 会话存储器 程序单例册对象
 * 
 */
public class SessionHolder {

	private static volatile SessionHolder instance = null; // SessionHolder唯一实例缓存

	private SessionStore session = null;

	private ItemList items = null;

	private ConfigStore config = null;

	private SessionHolder() {
		session = new SessionStore();
		items = new ItemList();
		config = new ConfigStore();
	}

	/**
	 * Uses double-checked locking. The volatile field lets the unlocked first check see a fully
	 * built instance, and the second check inside the lock stops two threads from each creating
	 * one.
	 */
	public static SessionHolder getInstance() {
		if (instance == null) {
			synchronized (SessionHolder.class) {
				if (instance == null) {
					instance = new SessionHolder();
				}
			}
		}
		return instance;
	}

	public SessionStore getSession() {
		return session;
	}

	public ConfigStore getConfig() {
		return config;
	}

	public ItemList getItems() {
		return items;
	}

}
