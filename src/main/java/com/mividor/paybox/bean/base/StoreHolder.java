/*
 * Bundles per-request data: a response record, plus params and result stores created fresh with
 * each holder. The session, item list and config fields are taken from the SessionHolder singleton
 * when the holder is built. All holders therefore share them, and a change made through one is
 * seen by all.
 */
package com.mividor.paybox.bean.base;

import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util.XmlResponse;

/**
 * 
 * 数据字典掌握类
 *
 */
public class StoreHolder {
	
	
	public SessionStore getSession() {
		return session;
	}

	public void setRecord(XmlResponse record) {
		this.record = record;
	}

	public ItemList getItems() {
		return items;
	}

	public ConfigStore getConfig() {
		return config;
	}

	public ParamStore getParams() {
		return params;
	}

	public XmlResponse getRecord() {
		return record;
	}

	private XmlResponse record; // 一次请求数据记录类
	
	private ParamStore params = new ParamStore();//参数类
	
	private ResultInfo result = new ResultInfo(); //返回结果信息

	public ResultInfo getResult() {
		return result;
	}

	private SessionStore session = SessionHolder.getInstance().getSession();
	
	private ItemList items = SessionHolder.getInstance().getItems();
	
	private ConfigStore config = SessionHolder.getInstance().getConfig();

}
