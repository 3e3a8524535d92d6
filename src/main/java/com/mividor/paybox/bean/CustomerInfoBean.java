/*
 * Holds a customer profile reply: a success flag, an error code and message, then email, ID type,
 * ID number, nickname and customer name. All fields are strings with setters only. None is
 * validated or normalised, so an ID number keeps whatever formatting it was given.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 客户信息
 */
public class CustomerInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String email;
	private String idType;
	private String idNumber;
	private String nickname;
	private String custName;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}
}
