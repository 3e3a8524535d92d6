/*
 * Serializable list row with money, name, creation date, merchant number, mobile and ID number,
 * each a string with a plain getter and setter and no validation.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 投资记录
 */
public class WithdrawalRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Money is kept as text exactly as set; formatting for display is left to callers.
	 */
	private String money;
	private String name;
	private String createDate;
	private String merchantNo;
	private String mobile;
	/**
	 * ID number and mobile are returned unmasked by their getters.
	 */
	private String idNo;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
}
