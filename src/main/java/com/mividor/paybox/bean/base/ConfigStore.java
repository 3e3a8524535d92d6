/*
 * Shared configuration store that adds no behaviour to StoreBase.
 */
package com.mividor.paybox.bean.base;

/**
 * 
 * 公共配置类
 *
 */
public class ConfigStore extends StoreBase {

	private static final long serialVersionUID = 1130274766833937162L;
	
}
