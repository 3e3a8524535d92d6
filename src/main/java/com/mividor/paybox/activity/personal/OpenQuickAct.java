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
     * The steps store what they collect in these fields through the public setters. The values
     * live on the activity, so they outlast any single step fragment.
     */
    private Button button;
    private String tag = "OpenQuickAct";

    private String bankName;
    private String cardNumber;
    private String cardHolder;
    private String idNumber;
    private String phoneNumber2;
    private String expireDate;
    private String cvv;
    private String bankBranch;
    private String smsCode;
    private String agreementId;

    public void setButton(Button button) {
        this.button = button;
    }

    /**
     * tag starts as "OpenQuickAct" and can be replaced with setTag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Button getButton() {
        return button;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getTag() {
        return tag;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getBankName() {
        return bankName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setPhoneNumber2(String phoneNumber2) {
        this.phoneNumber2 = phoneNumber2;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPhoneNumber2() {
        return phoneNumber2;
    }

    public void setBankBranch(String bankBranch) {
        this.bankBranch = bankBranch;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getCvv() {
        return cvv;
    }

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public String getBankBranch() {
        return bankBranch;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getAgreementId() {
        return agreementId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_layout);
        // The step indices follow this array: 0 bank selection, 1 debit card, 2 credit card, 3
        // payment password. defaultSlot picks which one is shown first.
        fragments = new BaseFragment[]{new SelectBankFragment(), new DebitCardFragment(), new CreditCardFragment(), new SetPayPwdFragment()};
        BaseFragment fragment = fragments[defaultSlot.getIndex()];

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.modify_fragment, fragment);
        transaction.commit();
    }

}
