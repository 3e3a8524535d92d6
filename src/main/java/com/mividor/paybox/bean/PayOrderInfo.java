/*
 * Holds a payment order reply as eleven strings: a success flag, an error code and message, a
 * partner name, order ID, amount, card number, payment time, transaction time, a page URL and a
 * page URL mark. Each has only a setter and none is validated. payTime and transTime are separate
 * fields set independently.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 支付订单信息
 */
public class PayOrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String partnerName;
	private String orderId;
	private String amount;
	private String cardNo;
	private String payTime;
	private String transTime;
	/**
	 * pageUrl and pageUrlMark are independent strings; the class neither builds nor checks the
	 * URL.
	 */
	private String pageUrl;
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

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setPageUrlMark(String pageUrlMark) {
		this.pageUrlMark = pageUrlMark;
	}
}
