/*
 * Serializable holder for one bound bank card as read from the server, plus a selection flag used
 * by the card list screen. All values are strings set through plain setters with no checks. The
 * card type is stored in accountCardType but read and written through getCardType and setCardType.
 * Status, yzfSignId, mobile, expiryDate and cvv have setters but no getters in this class.
 */
package com.mividor.paybox.activity.withdrawal;

import java.io.Serializable;

public class BankCard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after rebuilds, as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 8552601188712686689L;
	private String bankName;
	private String accountNo;
	/**
	 * WithdrawalBankManager refuses to make a card the default when this value is "2", "3" or "4".
	 */
	private String accountCardType;
	private String bankId;
	/**
	 * BankCardListAdapter shows the checked icon for "1" or "2". WithdrawalBankManager treats only
	 * "1" as already default.
	 */
	private String defCardStatus;
	/**
	 * Sent as seq_id when the card is deleted or made the default, so it identifies the card to
	 * the server.
	 */
	private String seqId;
	private String bankCode;
	private String bankAddress;
	private String branchName;
	private String cardHolder;
	private String iconUrl;

	/**
	 * Starts false for each new card. WithdrawalBankManager sets it on the card it treats as
	 * selected or default.
	 */
	private boolean selected = false;

	/**
	 * Passed as the image source to both adapters' image loaders to draw the bank icon.
	 */
	private String logo;
	private String status;
	private String yzfSignId;
	private String mobile;
	private String expiryDate;
	private String cvv;
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankAddress() {
		return bankAddress;
	}

	public void setBankAddress(String bankAddress) {
		this.bankAddress = bankAddress;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getCardType() {
		return accountCardType;
	}
	public void setCardType(String accountCardType) {
		this.accountCardType = accountCardType;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getDefCardStatus() {
		return defCardStatus;
	}
	public void setDefCardStatus(String defCardStatus) {
		this.defCardStatus = defCardStatus;
	}
	public String getSeqId() {
		return seqId;
	}
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public void setLogo(String logo){
		this.logo = logo;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getLogo() {
		return logo;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setYzfSignId(String yzfSignId) {
		this.yzfSignId = yzfSignId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}
}
