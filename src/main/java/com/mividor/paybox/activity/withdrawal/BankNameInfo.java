/*
 * Plain holder that pairs a bank branch name with a branch code, both strings. The setters store
 * values without any validation.
 */
package com.mividor.paybox.activity.withdrawal;

public class BankNameInfo {
	private String branchName;
	private String branchCode;
	
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	public String getBranchCode() {
		return branchCode;
	}
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
	
}
