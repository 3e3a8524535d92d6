/*
 * Gathers a bank card and its holder's details as strings: holder name, ID number, phone, card
 * number, card type, bank, expiry and CVV. Every field can only be written except the CVV, which
 * also has a getter. Java serialization writes all eight fields because none is transient.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 银行卡信息
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String holderName;
	private String idNo;
	private String phone;
	private String cardNo;
	private String cardType;
	private String bankName;
	private String validThru;
	private String cvv;

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setValidThru(String validThru) {
		this.validThru = validThru;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}
}
