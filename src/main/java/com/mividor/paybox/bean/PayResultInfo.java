/*
 * Holds payment result details: a success flag, an error code and message, an order ID, amount,
 * partner ID and name, expiry time, page URL, payment time and page URL mark. Every field is a
 * string with only a setter. expTime and payTime are separate and never compared here, so any pair
 * of times is stored as given.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 支付结果信息
 */
public class PayResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String orderId;
	private String amount;
	private String partnerId;
	private String expTime;
	private String pageUrl;
	private String payTime;
	private String partnerName;
	private String pageUrlMark;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setExpTime(String expTime) {
		this.expTime = expTime;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public void setPageUrlMark(String pageUrlMark) {
		this.pageUrlMark = pageUrlMark;
	}
}
