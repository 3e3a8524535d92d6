/*
 * Carries an account balance reply as strings: a success flag, an error code and message, and
 * three money figures for the total, available and locked amounts. The class does not check that
 * the three amounts add up, and each is stored exactly as set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 账户余额结果
 */
public class BalanceResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String accountMoney;
	private String accountAvailableMoney;
	private String accountLockMoney;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setAccountMoney(String accountMoney) {
		this.accountMoney = accountMoney;
	}

	public void setAccountAvailableMoney(String accountAvailableMoney) {
		this.accountAvailableMoney = accountAvailableMoney;
	}

	public void setAccountLockMoney(String accountLockMoney) {
		this.accountLockMoney = accountLockMoney;
	}
}
