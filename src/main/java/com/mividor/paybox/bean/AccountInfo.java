/*
 * Serializable holder of card, identity, contact and profile fields, all strings. It has setters
 * but no getters, so values are written field by field and can be read back only from the
 * serialized form.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 套餐状态查询结果
 */
public class AccountInfo implements Serializable {

	/**
	 * Fixed serialVersionUID: streams written by other builds still load, provided the fields stay
	 * compatible. Change it when a field change breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field reads null until its setter runs. No setter checks, trims or formats its input.
	 */
	private String cardNo;
	private String holderName;
	private String bankName;
	private String cardType;
	private String expiryDate;
	private String cvv;
	private String phone;
	private String idNumber;
	private String address;
	private String province;
	private String city;
	private String postCode;
	private String email;
	private String nickname;
	private String avatar;

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
