package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.quickpay.CreditCardFragment;
import com.mividor.paybox.view.personal.quickpay.DebitCardFragment;
import com.mividor.paybox.view.personal.quickpay.SelectBankFragment;
import com.mividor.paybox.view.personal.quickpay.SetPayPwdFragment;

/**
* 开通快捷 所有的相关资料
* */
public class OpenQuickAct extends BaseFragmentActivity {
    /**
     * Holds a button only through setButton and getButton, and stays null until set.
     */
    private Button button;
    /**
     * Defaults to the class name and can be replaced through setTag.
     */
    private String tag = "OpenQuickAct";

    /**
     * The card, holder and agreement fields all start null and change only through their setters,
     * which store values without any checks.
     */
    private String bankCode;
    private String cardType;
    private String dfCard;
    private String depositName;
    private String depositCardNo;
    private String userIdCard;
    private String depositBankTel;
    private String validityYear;
    private String cvvNo;
    private String agreementId;

    public void setButton(Button button) {
        this.button = button;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public Button getButton() {
        return button;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTag() {
        return tag;
    }

    public void setDfCard(String dfCard) {
        this.dfCard = dfCard;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setDepositName(String depositName) {
        this.depositName = depositName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setDepositCardNo(String depositCardNo) {
        this.depositCardNo = depositCardNo;
    }

    public String getDfCard() {
        return dfCard;
    }

    public void setUserIdCard(String userIdCard) {
        this.userIdCard = userIdCard;
    }

    public String getDepositName() {
        return depositName;
    }

    public void setDepositBankTel(String depositBankTel) {
        this.depositBankTel = depositBankTel;
    }

    public String getDepositCardNo() {
        return depositCardNo;
    }

    public void setValidityYear(String validityYear) {
        this.validityYear = validityYear;
    }

    public String getUserIdCard() {
        return userIdCard;
    }

    public void setCvvNo(String cvvNo) {
        this.cvvNo = cvvNo;
    }

    public String getDepositBankTel() {
        return depositBankTel;
    }

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public String getValidityYear() {
        return validityYear;
    }

    public String getCvvNo() {
        return cvvNo;
    }

    public String getAgreementId() {
        return agreementId;
    }


    /**
     * Hosts the quick-pay opening flow across four fragments and shows the one at defaultSlot's
     * index. The fields above hold bank and card details through plain accessors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        // Slot order: 0 bank selection, 1 debit card, 2 credit card, 3 set payment password.
        fragments = new BaseFragment[]{new SelectBankFragment(), new DebitCardFragment(), new CreditCardFragment(), new SetPayPwdFragment()};
        BaseFragment fragment = fragments[defaultSlot.getIndex()];

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        // commit schedules the transaction, and the fragment attaches when the fragment manager
        // runs it.
        transaction.commit();
    }

}
