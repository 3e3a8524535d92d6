/*
 * Gathers many payment and transaction fields into one Serializable object: merchant and bank
 * data, card number and type, amounts, signature fields, return and notify URLs, transaction ID,
 * type and time, settlement and trace numbers, and two lists, one of order items and one of string
 * tags. Fields are filled one setter at a time, and only some have getters. Nothing is computed or
 * checked, so the contents are whatever was last set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录用户信息（登录后存于会话 "login"）
 */
public class PaymentDetail implements Serializable {

	/**
	 * Keeping this value fixed lets serialized instances be read back after compatible field
	 * changes; altering it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String bankCode;
	private String merchantName;
	private String extra;
	private String cardType;
	private String bankName;
	/**
	 * Holds OrderItem entries; since OrderItem and ArrayList are both Serializable, the list goes
	 * through Java serialization with the rest of the object.
	 */
	private ArrayList<OrderItem> items;
	private String payType;
	private String channel;
	/**
	 * amount and money are two distinct fields with no link between them; setting one leaves the
	 * other unchanged.
	 */
	private String amount;
	private String sign;
	private String signType;
	private String returnUrl;
	private String expireDate;
	private String reserved;
	private String code;
	private String cardNo;
	private String txnId;
	private String txnType;
	private String txnTime;
	private String bankAccount;
	/**
	 * orderDate and orderTime are separate strings that the class never joins, so a full timestamp
	 * has to be assembled by whoever reads them.
	 */
	private String orderDate;
	private String orderTime;
	private String ref;
	private String desc;
	private String notifyUrl;
	/**
	 * tags has a setter but no getter, and setTags keeps the caller's list reference rather than a
	 * copy.
	 */
	private ArrayList<String> tags;
	private String version;
	private String encoding;
	private String ipAddr;
	private String holderName;
	private String memo;
	private String money;
	private String authCode;
	private String batchNo;
	private String traceNo;
	private String cardSeq;
	private String settleDate;
	private String pinBlock;
	private String channelCode;
	private String resultMsg;
	private String orderNo;
	private String remark;

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the result
	 * changes this object's items; returns null if setItems was never called.
	 */
	public ArrayList<OrderItem> getItems() {
		return items;
	}

	/**
	 * Keeps the passed reference, so later changes the caller makes to that list show up here as
	 * well.
	 */
	public void setItems(ArrayList<OrderItem> items) {
		this.items = items;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getTxnId() {
		return txnId;
	}

	public void setTxnId(String txnId) {
		this.txnId = txnId;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setCardSeq(String cardSeq) {
		this.cardSeq = cardSeq;
	}

	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}

	public void setPinBlock(String pinBlock) {
		this.pinBlock = pinBlock;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
