/*
 * Holds the outcome of a balance lookup as plain strings: a success flag, an error code and
 * message, a card number, a time, the balance and a bank name. Only setters are declared, and none
 * checks or converts its value.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 余额查询结果
 */
public class BalanceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String cardNo;
	private String inTime;
	private String balance;
	private String bankName;
	/**
	 * A second error code and description pair, kept apart from errCode and errMsg; each setter
	 * fills only its own field, so the two pairs can hold different values.
	 */
	private String errorCode;
	private String errorDesc;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
}
