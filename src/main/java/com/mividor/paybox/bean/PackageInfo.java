/*
 * Wraps a processing reply: a success flag, an error code and message, and a title. succeed,
 * errCode and title can be read back, while errMsg has only a setter. The flag and code are
 * strings, so callers compare text rather than booleans or numbers.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 报文处理结果
 */
public class PackageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	private String title;

	public String getSucceed() {
		return succeed;
	}

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
