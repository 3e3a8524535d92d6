/*
 * Holds one notification entry as strings: remark, retry value, message, type and status, each
 * with a getter and setter. notifyRetry is text, so a retry count such as "3" must be parsed
 * before it is compared or incremented. A null value means the field was never set.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 支出记录
 */
public class NotifyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String notifyRemark;
	private String notifyRetry;
	private String notifyMsg;
	private String notifyType;
	private String notifyStatus;

	public String getNotifyRemark() {
		return notifyRemark;
	}

	public void setNotifyRemark(String notifyRemark) {
		this.notifyRemark = notifyRemark;
	}

	public String getNotifyRetry() {
		return notifyRetry;
	}

	public void setNotifyRetry(String notifyRetry) {
		this.notifyRetry = notifyRetry;
	}

	public String getNotifyMsg() {
		return notifyMsg;
	}

	public void setNotifyMsg(String notifyMsg) {
		this.notifyMsg = notifyMsg;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getNotifyStatus() {
		return notifyStatus;
	}

	public void setNotifyStatus(String notifyStatus) {
		this.notifyStatus = notifyStatus;
	}
}
