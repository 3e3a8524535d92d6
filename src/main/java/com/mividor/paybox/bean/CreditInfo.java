/*
 * Records a credit card repayment reply as strings: a success flag, an error code and message, an
 * order ID, creditNo, amount, cardNo and a transaction time. creditNo and cardNo are separate
 * fields filled by separate setters. The amount is text, so any arithmetic on it needs parsing by
 * the caller.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 信用卡还款结果
 */
public class CreditInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String orderId;
	private String creditNo;
	private String amount;
	private String cardNo;
	private String transTime;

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

	public void setCreditNo(String creditNo) {
		this.creditNo = creditNo;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
}
