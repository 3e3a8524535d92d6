/*
 * Holds invoice details as strings: number, title, tax number, amount, date, type, drawer,
 * reviewer and remarks. Only setters exist and none checks its value, so an amount such as "12.50"
 * and a date in any format are stored exactly as given. Drawer and reviewer are distinct fields
 * filled independently.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 发票信息
 */
public class InvoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String invoiceNo;
	private String invoiceTitle;
	private String taxNo;
	private String invoiceAmount;
	private String invoiceDate;
	private String invoiceType;
	private String drawer;
	private String reviewer;
	private String remarks;

	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public void setInvoiceAmount(String invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setDrawer(String drawer) {
		this.drawer = drawer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
