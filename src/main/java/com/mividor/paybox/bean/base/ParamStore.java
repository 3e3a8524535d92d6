package com.mividor.paybox.bean.base;

/**
 * 
 * 数据容器  存储机制 基于 TreeMap
 *
 */
public class ParamStore extends StoreBase {
	
	/**
	 * A fresh instance is created for each StoreHolder. Its keys are sorted like every StoreBase.
	 */
	private static final long serialVersionUID = -2762255625067422923L;

}
