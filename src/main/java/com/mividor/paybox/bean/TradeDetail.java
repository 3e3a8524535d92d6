/*
 * Serializable transaction detail: a succeed flag with error code and message, then identifiers
 * (merchant, terminal, serial, account, transaction id), card and currency type, amount, type and
 * status codes with display names, merchant and acquirer fees and rates, settlement dates and
 * status, creation time and a signature image. Every field is a string stored by a plain setter,
 * and the class has no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 交易详情
 */
public class TradeDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The reply status is stored next to the detail fields, so an instance may carry an error with
	 * every detail field left null.
	 */
	private String succeed;
	private String errCode;
	private String errMsg;
	private String merchantNo;
	private String terminalNo;
	private String serialNo;
	private String accountNo;
	private String cardType;
	private String currencyType;
	/**
	 * Amount, fees and rates are all text; no arithmetic or format check happens here, so parsing
	 * and rounding belong to the reader.
	 */
	private String transAmount;
	/**
	 * Each code field has a companion Name field for display; they are set independently, so they
	 * can disagree if only one is set.
	 */
	private String transType;
	private String transTypeName;
	private String transStatus;
	private String transStatusName;
	private String merchantFee;
	private String merchantRate;
	private String acqMerchantFee;
	private String acqMerchantRate;
	/**
	 * Acquirer and merchant settlement dates are separate fields with no ordering enforced between
	 * them.
	 */
	private String acqSettleDate;
	private String merchantSettleDate;
	private String createTime;
	private String settleStatus;
	private String settleStatusName;
	private String settleTime;
	/**
	 * The image is held as a string, in whatever encoding the caller supplies.
	 */
	private String signImg;
	private String transId;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public void setTransStatusName(String transStatusName) {
		this.transStatusName = transStatusName;
	}

	public void setMerchantFee(String merchantFee) {
		this.merchantFee = merchantFee;
	}

	public void setMerchantRate(String merchantRate) {
		this.merchantRate = merchantRate;
	}

	public void setAcqMerchantFee(String acqMerchantFee) {
		this.acqMerchantFee = acqMerchantFee;
	}

	public void setAcqMerchantRate(String acqMerchantRate) {
		this.acqMerchantRate = acqMerchantRate;
	}

	public void setAcqSettleDate(String acqSettleDate) {
		this.acqSettleDate = acqSettleDate;
	}

	public void setMerchantSettleDate(String merchantSettleDate) {
		this.merchantSettleDate = merchantSettleDate;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSettleStatus(String settleStatus) {
		this.settleStatus = settleStatus;
	}

	public void setSettleStatusName(String settleStatusName) {
		this.settleStatusName = settleStatusName;
	}

	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}

	public void setSignImg(String signImg) {
		this.signImg = signImg;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}
}
