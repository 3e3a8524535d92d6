/*
 * Holds one payment option for the charge list as four int resource ids (icon, title, tip text and
 * selection mark), each with a plain getter and setter and no other logic.
 */
package com.torrenia.ddp.wxapi;

public class PayMethod {
	private int icon;
	private int title;
	private int tips;
	private int selectIcon;

	public int getIcon() {
		return this.icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getTips() {
		return this.tips;
	}

	public void setTips(int tips) {
		this.tips = tips;
	}

	public int getTitle() {
		return this.title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getSelectIcon() {
		return this.selectIcon;
	}

	public void setSelectIcon(int selectIcon) {
		this.selectIcon = selectIcon;
	}
}
