/*
 * Describes an order with a merchant ID and name, order number, amount, currency, status, time and
 * remark, all strings set one at a time. Amount and currency are separate fields, so the amount
 * carries no unit of its own and has to be read together with currency.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 订单信息
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String merchantId;
	private String merchantName;
	private String orderNo;
	private String amount;
	private String currency;
	private String status;
	private String time;
	private String remark;

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
