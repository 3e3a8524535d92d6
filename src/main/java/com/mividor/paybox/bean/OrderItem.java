/*
 * Describes one order line: name, code, quantity and unit price. Quantity and unit price are text
 * with setters only, and nothing multiplies them, so no line total is held here. PaymentDetail
 * keeps a list of these in its items field.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 费率种类（订单项）
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemName;
	private String itemCode;
	private String quantity;
	private String unitPrice;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
}
