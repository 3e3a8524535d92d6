/*
 * Serializable row of a transaction list reply, carrying both the paging state of the query
 * (current page, total pages, total rows, next-page flag) and one transaction's type, amount,
 * time, status, card number, description and variable number, all strings stored by plain setters
 * with no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 交易记录
 */
public class TradeRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String succeed;
	private String errCode;
	private String errMsg;
	/**
	 * Paging values are strings, so comparing currPage with totalPage needs numeric parsing first;
	 * compared as text, "10" sorts before "9".
	 */
	private String currPage;
	private String totalPage;
	private String totalRow;
	private String nextPageFlag;
	private String transType;
	private String amount;
	private String transTime;
	private String transStatus;
	/**
	 * The card number is stored exactly as passed; no masking is applied here.
	 */
	private String payCardNo;
	private String transDesc;
	private String transVariableNo;

	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setCurrPage(String currPage) {
		this.currPage = currPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public void setTotalRow(String totalRow) {
		this.totalRow = totalRow;
	}

	public void setNextPageFlag(String nextPageFlag) {
		this.nextPageFlag = nextPageFlag;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public void setPayCardNo(String payCardNo) {
		this.payCardNo = payCardNo;
	}

	public void setTransDesc(String transDesc) {
		this.transDesc = transDesc;
	}

	public void setTransVariableNo(String transVariableNo) {
		this.transVariableNo = transVariableNo;
	}
}
