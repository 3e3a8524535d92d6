/*
 * Carries a fee lookup reply: a success flag, an error code and message, and the fee itself as
 * text. Each is written through a setter with no parsing or range check.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 手续费查询结果
 */
public class FeeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String fee;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
