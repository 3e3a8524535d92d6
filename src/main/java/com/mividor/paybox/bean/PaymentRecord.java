/*
 * Records one payment as strings: amount, payer and payee names, type, status, time, bank code,
 * bank account and memo. Payer, payee, type, time, account and memo can be read back, while
 * amount, status and bank code have setters only. No value is checked, so status holds whatever
 * text was set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 定期理财交易记录
 */
public class PaymentRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * payAmount is text, so summing records means parsing each one first, for example "10.00" plus
	 * "2.50" giving 12.50.
	 */
	private String payAmount;
	private String payerName;
	private String payeeName;
	private String payType;
	private String payStatus;
	private String payTime;
	private String bankCode;
	private String bankAccount;
	private String memo;

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
