/*
 * Records a payment reply: a success flag, an error code and message, an order ID, a tenpayAcc
 * value, amount, transaction time and card number, all strings with setters only. No field is
 * derived from another and nothing is validated, so the object holds each value as it was set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 支付结果
 */
public class PayResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String orderId;
	private String tenpayAcc;
	private String amount;
	private String transTime;
	private String cardNo;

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

	public void setTenpayAcc(String tenpayAcc) {
		this.tenpayAcc = tenpayAcc;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
