/*
 * Serializable transfer record with payer and payee names and accounts, amount, time and note.
 * Names and accounts have getters and setters; amount, time and note can only be set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 转账信息
 */
public class TransferInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payerName;
	private String payeeName;
	private String payerAccount;
	private String payeeAccount;
	/**
	 * The amount is text; no currency or decimal handling happens in this class.
	 */
	private String transferAmount;
	private String transferTime;
	/**
	 * Free text with no length limit applied here.
	 */
	private String transferNote;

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

	public String getPayerAccount() {
		return payerAccount;
	}

	public void setPayerAccount(String payerAccount) {
		this.payerAccount = payerAccount;
	}

	public String getPayeeAccount() {
		return payeeAccount;
	}

	public void setPayeeAccount(String payeeAccount) {
		this.payeeAccount = payeeAccount;
	}

	public void setTransferAmount(String transferAmount) {
		this.transferAmount = transferAmount;
	}

	public void setTransferTime(String transferTime) {
		this.transferTime = transferTime;
	}

	public void setTransferNote(String transferNote) {
		this.transferNote = transferNote;
	}
}
