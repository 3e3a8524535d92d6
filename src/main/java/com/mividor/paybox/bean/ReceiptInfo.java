/*
 * Holds the text fields of a printed receipt (type, terminal, shop name and address, print count
 * and status, remark) as a serializable value object; each setter only stores its argument, and
 * the class has no getters, so values leave it only through serialization.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 小票打印信息
 */
public class ReceiptInfo implements Serializable {

	/**
	 * An explicit ID keeps Java from deriving one from the class shape, so compatible field
	 * changes do not by themselves break reading earlier serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	private String receiptType;
	private String terminal;
	private String shopName;
	private String shopAddress;
	private String printCount;
	private String printStatus;
	private String receiptRemark;

	public void setReceiptType(String receiptType) {
		this.receiptType = receiptType;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public void setPrintCount(String printCount) {
		this.printCount = printCount;
	}

	public void setPrintStatus(String printStatus) {
		this.printStatus = printStatus;
	}

	public void setReceiptRemark(String receiptRemark) {
		this.receiptRemark = receiptRemark;
	}
}
