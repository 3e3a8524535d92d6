/*
 * Plain holder that pairs a card type with a card number, both strings. The setters store values
 * without any checks.
 */
package com.mividor.paybox.activity.withdrawal;

public class BankDetailInfo {
	private String cardType;
	private String cardNumber;
	
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
}
