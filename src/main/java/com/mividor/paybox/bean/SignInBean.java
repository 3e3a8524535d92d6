/*
 * Serializable result of a sign-in reply: a succeed flag with error code and message, plus key
 * strings and their check values, each stored as-is by its setter. The class has no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 签到结果（终端密钥）
 */
public class SignInBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * succeed is a string rather than a boolean, so whatever text the reply carried is kept
	 * unchanged.
	 */
	private String succeed;
	private String errCode;
	private String errMsg;
	/**
	 * Key material is held as plain strings with no format or length check.
	 */
	private String tmk;
	private String tmkTpk;
	private String tmkTak;
	private String chipKey;
	private String aid;
	private String signIn;
	private String tmkCv;
	private String tpkCv;
	private String takCv;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setTmk(String tmk) {
		this.tmk = tmk;
	}

	public void setTmkTpk(String tmkTpk) {
		this.tmkTpk = tmkTpk;
	}

	public void setTmkTak(String tmkTak) {
		this.tmkTak = tmkTak;
	}

	public void setChipKey(String chipKey) {
		this.chipKey = chipKey;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setSignIn(String signIn) {
		this.signIn = signIn;
	}

	public void setTmkCv(String tmkCv) {
		this.tmkCv = tmkCv;
	}

	public void setTpkCv(String tpkCv) {
		this.tpkCv = tpkCv;
	}

	public void setTakCv(String takCv) {
		this.takCv = takCv;
	}
}
