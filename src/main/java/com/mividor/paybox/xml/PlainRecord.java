/*
 * A StoreBase subclass with no fields or behaviour of its own.
 */
package com.mividor.paybox.xml;

import com.mividor.paybox.bean.base.StoreBase;

public class PlainRecord extends StoreBase {

	public PlainRecord() {
		super();
	}
	
}
