/*
 * Shows a card-detail form whose account, mobile, CVV, expiry and captcha views the caller fills
 * and reads. The constructor inflates the layout and binds every view in initViews. The caller
 * then pre-fills values with the setters, shows or hides the CVV, validity and captcha rows
 * together, and attaches its own click handlers. It reads the entered strings back through the
 * getters. The dialog sets no handler of its own, so none of its views, including the back image,
 * dismiss it unless the caller's listeners do.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class CardInfoDialog extends Dialog {

    private TextView accountText;
    private EditText cvvEdit;
    private Button captchaButton;
    private EditText captchaEdit;
    private Button okButton;
    private EditText mobileEdit;
    private TextView expiryText;
    private ImageView backImg;
    private ImageView yearAttenImg;
    private ImageView cvvAttenImg;
    private ImageView phoneAttenImg;
    private View cvvLayout;
    private View validityLayout;
    private View captchaLayout;

    public CardInfoDialog(Context context) {
        super(context, R.style.style_define_dialog);
        initViews();
    }

    /**
     * This method is public but the constructor already calls it. A second call would inflate a
     * fresh layout and replace the content view, leaving every listener and value set earlier on
     * the discarded views.
     */
    public void initViews() {
        // The view is inflated with no parent, so the root's XML layout parameters are not applied
        // when it is handed to the superclass.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.card_info_dailog, null);
        accountText = (TextView) inflate.findViewById(R.id.account_edit);
        mobileEdit = (EditText) inflate.findViewById(R.id.mobile_edit);
        cvvEdit = (EditText) inflate.findViewById(R.id.cvv_edit);
        captchaEdit = (EditText) inflate.findViewById(R.id.edit_captcha);
        expiryText = (TextView) inflate.findViewById(R.id.expiry_edit);
        yearAttenImg = (ImageView) inflate.findViewById(R.id.year_atten_credit_img);
        cvvAttenImg = (ImageView) inflate.findViewById(R.id.cvv_atten_credit_img);
        phoneAttenImg = (ImageView) inflate.findViewById(R.id.phone_atten_credit_img);
        okButton = (Button) inflate.findViewById(R.id.btn_ok);
        captchaButton = (Button) inflate.findViewById(R.id.chaptch_btn);
        cvvLayout = inflate.findViewById(R.id.cvv_layout);
        validityLayout = inflate.findViewById(R.id.validity_layout);
        captchaLayout = inflate.findViewById(R.id.captch_layout);
        backImg = (ImageView) inflate.findViewById(R.id.head_back);

        super.setContentView(inflate);
    }

    /**
     * Each getter returns the field's current text, which is an empty string when nothing has been
     * entered; callers do any validation.
     */
    public String getExpiry() {
        return expiryText.getText().toString();
    }

    public String getCaptcha() {
        return captchaEdit.getText().toString();
    }

    public String getCvv() {
        return cvvEdit.getText().toString();
    }

    public String getMobile() {
        return mobileEdit.getText().toString();
    }

    public void setAccount(String account) {
        accountText.setText(account);
    }

    public void setMobile(String mobile) {
        mobileEdit.setText(mobile);
    }

    public void setCvv(String cvv) {
        cvvEdit.setText(cvv);
    }

    public void setExpiry(String expiry) {
        expiryText.setText(expiry);
    }

    /**
     * Passing true shows all three rows and false hides them with GONE, so they take no space; no
     * method toggles a single row.
     */
    public void setExtraFieldsVisible(boolean visibly){
        if (visibly){
            cvvLayout.setVisibility(View.VISIBLE);
            validityLayout.setVisibility(View.VISIBLE);
            captchaLayout.setVisibility(View.VISIBLE);
        }else {
            cvvLayout.setVisibility(View.GONE);
            validityLayout.setVisibility(View.GONE);
            captchaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other views, this button is exposed directly, so callers can change its state
     * beyond setting a click listener.
     */
    public Button getCaptchaButton() {
        return captchaButton;
    }

    public void setCaptchaClickListener(View.OnClickListener listener){
        captchaButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backImg.setOnClickListener(listener);
    }

    public void setExpiryClickListener(View.OnClickListener listener){
        expiryText.setOnClickListener(listener);
    }

    public void setYearAttenClickListener(View.OnClickListener listener) {
        yearAttenImg.setOnClickListener(listener);
    }

    public void setCvvAttenClickListener(View.OnClickListener listener) {
        cvvAttenImg.setOnClickListener(listener);
    }

    public void setPhoneAttenClickListener(View.OnClickListener listener) {
        phoneAttenImg.setOnClickListener(listener);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
