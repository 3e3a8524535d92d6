/*
 * Serializable record of one settlement: number, time, status, gross amount, fee and net amount,
 * all strings stored by plain setters, with no getters.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 结算信息
 */
public class SettlementInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String settleNo;
	private String settleTime;
	private String settleStatus;
	private String settleAmount;
	private String fee;
	/**
	 * Stored as given, not derived from settleAmount minus fee here; keeping the three consistent
	 * is up to the caller.
	 */
	private String netAmount;

	public void setSettleNo(String settleNo) {
		this.settleNo = settleNo;
	}

	public void setSettleTime(String settleTime) {
		this.settleTime = settleTime;
	}

	public void setSettleStatus(String settleStatus) {
		this.settleStatus = settleStatus;
	}

	public void setSettleAmount(String settleAmount) {
		this.settleAmount = settleAmount;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}
}
