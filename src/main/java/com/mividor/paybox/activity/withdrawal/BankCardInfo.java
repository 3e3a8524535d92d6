/*
 * Holds one bank's name and code as strings. ChooseBankDialog passes a list of these to
 * BankInfoAdapter for its rows.
 */
package com.mividor.paybox.activity.withdrawal;

public class BankCardInfo {
	private String bankName;
	private String bankCode;
	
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
}
