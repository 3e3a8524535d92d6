/*
 * String-only holder for an account-funds reply: success flag, error code and message, mobile
 * number and three money amounts. It has setters and no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 账户资金信息
 */
public class AccountInfo2 implements Serializable {

	/**
	 * Fixed serialVersionUID keeps serialized copies loadable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String mobile;
	/**
	 * Amounts stay as text, so no parsing or rounding happens here.
	 */
	private String accountMoney;
	private String bonusMoney;
	private String giftMoney;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAccountMoney(String accountMoney) {
		this.accountMoney = accountMoney;
	}

	public void setBonusMoney(String bonusMoney) {
		this.bonusMoney = bonusMoney;
	}

	public void setGiftMoney(String giftMoney) {
		this.giftMoney = giftMoney;
	}
}
