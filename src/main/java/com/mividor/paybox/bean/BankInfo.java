/*
 * Stores a bank's name, code and branch name as strings. The name and code can be read back, while
 * the branch name can only be written within this class.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 银行信息
 */
public class BankInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankName;
	private String bankCode;
	private String branchName;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
}
