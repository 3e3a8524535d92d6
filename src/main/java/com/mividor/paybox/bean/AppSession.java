/*
 * Serializable holder of server-sent settings and user and card details. All fields are strings
 * except retryCount and three lists. Values are set one setter at a time, and some fields can be
 * set but not read back. The lists start empty, have no setters and are handed out live by their
 * getters, so callers fill them in place.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共数据信息（服务器下发的配置项，也用作银行列表等列表项）
 */
public class AppSession implements Serializable {

	/**
	 * Fixed serialVersionUID keeps serialized sessions loadable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No field is validated; each getter returns exactly what was last set, or null before that.
	 */
	private String version;
	private String charset;
	/**
	 * Created empty with the object and never reassigned in this class, so getCardList returns
	 * this same list every time.
	 */
	private List<String> cardList = new ArrayList<String>();
	private String bankName;
	private String cardHolder;
	private String cvv;
	private String merchantName;
	private String includeDebitCard;
	private String returnUrl;
	private String extra;
	private String bizType;
	private String signType;
	private String channelCode;
	/**
	 * A primitive int, so it reads 0 until set, while unset string fields read null.
	 */
	private int retryCount;
	private String merchantNo;
	private String terminalNo;
	private String department;
	private String company;
	private String realName;
	private String userId;
	private String phone;
	private String userName;
	private String email;
	private String sex;
	private String occupation;
	private String nation;
	private String address;
	private String idCard;
	private String bankBranch;
	private String batchNo;
	private String traceNo;
	private String authCode;
	/**
	 * orderList and logList, like cardList, start empty, have no setters and are filled through
	 * their getters.
	 */
	private List<String> orderList = new ArrayList<String>();
	private List<String> logList = new ArrayList<String>();
	private String channelName;
	private String signKey;
	private String payPassword;
	private String nickname;
	private String province;
	private String zipCode;
	private String cardNo;
	private String expiryDate;
	private String city;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Returns the live list, not a copy: a caller's additions stay in this session and are
	 * serialized with it.
	 */
	public List<String> getCardList() {
		return cardList;
	}

	/**
	 * bankName, like cardHolder, cvv, merchantName, extra and many fields below, can be set but
	 * not read back through this class.
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	/**
	 * Kept as a string, not a boolean; this class does not interpret its value.
	 */
	public String getIncludeDebitCard() {
		return includeDebitCard;
	}

	public void setIncludeDebitCard(String includeDebitCard) {
		this.includeDebitCard = includeDebitCard;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * No range check: zero or negative counts are stored as given.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setMerchantNo(String merchantNo) {
		this.merchantNo = merchantNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	/**
	 * userId, phone and userName have setters only, so they cannot be read back here.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setBankBranch(String bankBranch) {
		this.bankBranch = bankBranch;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public List<String> getOrderList() {
		return orderList;
	}

	public List<String> getLogList() {
		return logList;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * signKey and payPassword are set-only like most user fields, so once set they can be read
	 * back only from the serialized form.
	 */
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * zipCode and city are among the few address fields with getters; province has a setter only.
	 */
	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
