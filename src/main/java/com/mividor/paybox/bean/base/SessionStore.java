/*
 * Session-wide store that adds no behaviour to StoreBase.
 */
package com.mividor.paybox.bean.base;

/**
 * 
 * 会话存储器
 * 
 */
public class SessionStore extends StoreBase {

	private static final long serialVersionUID = 2260838346308417058L;

}
