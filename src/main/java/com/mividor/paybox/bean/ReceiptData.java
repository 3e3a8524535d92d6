/*
 * Holds a transaction slip as strings: transaction IDs and numbers, merchant and terminal,
 * account, type, amount and timestamp, the reply flag and error fields, card and currency types,
 * fee and rate figures for the merchant and the acquirer, settlement dates and status, and a
 * signature image value. The first nine fields have both getters and setters, withdrawFlag has
 * only a getter, and the remaining twenty have only setters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 交易凭条（存于会话 "receipt"）
 */
public class ReceiptData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * transId, tradeNo and serialNo are three separate identifiers, each set on its own, and none
	 * is derived from another.
	 */
	private String transId;
	private String merchantName;
	private String merchantNo;
	private String terminalNo;
	private String accountNo;
	private String transType;
	private String transAmount;
	private String transTs;
	private String tradeNo;
	/**
	 * No setter exists for withdrawFlag, so within this class it only gains a value when Java
	 * deserialization restores it; otherwise getWithdrawFlag returns null.
	 */
	private String withdrawFlag;
	private String succeed;
	private String errCode;
	private String errMsg;
	private String serialNo;
	/**
	 * Codes and their display names sit in parallel fields (cardType and cardTypeName, transType
	 * and transTypeName, settleStatus and settleStatusName), and setting a code does not update
	 * its name.
	 */
	private String cardType;
	private String cardTypeName;
	private String currencyType;
	private String transTypeName;
	private String transStatus;
	/**
	 * Fee and rate pairs for the merchant and the acquirer are stored as text and never
	 * recalculated, so within this class a fee does not follow from its rate.
	 */
	private String merchantFee;
	private String merchantRate;
	private String acqMerchantFee;
	private String acqMerchantRate;
	private String acqSettleDate;
	private String merchantSettleDate;
	private String createTime;
	private String settleStatus;
	private String settleStatusName;
	private String settleTime;
	/**
	 * signImg holds the signature image as a string, and the class neither decodes nor checks it.
	 */
	private String signImg;

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantNo() {
		return merchantNo;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransAmount() {
		return transAmount;
	}

	public void setTransAmount(String transAmount) {
		this.transAmount = transAmount;
	}

	public String getTransTs() {
		return transTs;
	}

	public void setTransTs(String transTs) {
		this.transTs = transTs;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getWithdrawFlag() {
		return withdrawFlag;
	}

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardTypeName(String cardTypeName) {
		this.cardTypeName = cardTypeName;
	}

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	public void setTransTypeName(String transTypeName) {
		this.transTypeName = transTypeName;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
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
}
