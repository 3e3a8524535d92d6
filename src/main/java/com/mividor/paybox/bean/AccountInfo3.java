/*
 * Serializable record of one earnings entry: amount, log date, account name and account number,
 * all strings.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 理财账户收益记录
 */
public class AccountInfo3 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String money;
	private String logDate;
	private String accountName;
	private String accountNo;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	/**
	 * logDate has a setter but no getter, so it is stored and serialized but cannot be read
	 * through this class.
	 */
	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
}
