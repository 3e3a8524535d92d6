/*
 * Serializable withdrawal order: a succeed flag with error code and message, then order id, bank
 * id, bank card number, user name, amount, fee, remark, time, card number and city, all strings
 * stored by plain setters with no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 提现订单信息
 */
public class WithdrawInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String orderId;
	private String bankId;
	/**
	 * bankCardNo and cardNo are separate fields set independently; nothing here ties one to the
	 * other.
	 */
	private String bankCardNo;
	private String userName;
	private String amount;
	/**
	 * The fee is neither subtracted from nor checked against amount here.
	 */
	private String fee;
	private String remark;
	private String transTime;
	private String cardNo;
	private String city;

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

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
