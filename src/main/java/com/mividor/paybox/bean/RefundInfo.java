/*
 * Serializable holder for one refund: refund number, original order number, amount, reason,
 * operator and time, all kept as strings. Every field except the original order number has both a
 * getter and a setter; that one can be written but not read back here.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 退款信息
 */
public class RefundInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String refundNo;
	private String origOrderNo;
	/**
	 * The amount is kept as text, so no rounding or format check happens here; callers must parse
	 * it themselves.
	 */
	private String refundAmount;
	private String reason;
	private String operator;
	private String refundTime;

	public String getRefundNo() {
		return refundNo;
	}

	public void setRefundNo(String refundNo) {
		this.refundNo = refundNo;
	}

	public void setOrigOrderNo(String origOrderNo) {
		this.origOrderNo = origOrderNo;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}
}
