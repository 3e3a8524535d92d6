/*
 * Collects a new payment password twice, can show or mask both fields, and sends it in a request
 * chosen by the host. OpenQuickAct sends the full open-quick-pay request with the password added,
 * ModifyPayPwdAct sends only the password, and any other host sends nothing. Requests carry TAG,
 * and a matching SuccessEvent reloads user info through AppStatus. The activity finishes only when
 * that load reports success. buildOpenQuickPayWithPwdRequest reads the card details left on
 * OpenQuickAct by the earlier steps.
 */
package com.mividor.paybox.view.personal.quickpay;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * Reused by two host activities, so the host is held as BaseFragmentActivity and narrowed with
 * instanceof where it matters.
 */
public class SetPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {
    /** 新密码 */
    private ForkEditText newPwdEdit;

    private ForkEditText newPwdAgainEdit;

    private Button nextButton;

    private BaseFragmentActivity activity;

    private ImageView remindIcon;
    /**
     * False means masked; each tap on the icon flips it and applies the matching transformation to
     * both fields.
     */
    private boolean pwdVisible = false;
    /**
     * Sent with each request and matched in onEventMainThread.
     */
    private static final String TAG = "SetPayPwdFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_set_pay_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }



    @Override
    public void initView() {
        activity = (BaseFragmentActivity) context;

        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        newPwdEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd);
        newPwdAgainEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);

        newPwdEdit.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        newPwdEdit.setInputListener(this);
        newPwdAgainEdit.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e,R.drawable.pay_lock_s);
        newPwdAgainEdit.setInputListener(this);

        // Disabling long-press on both password fields blocks the text selection menu used for
        // copy and paste.
        newPwdEdit.setLongClickable(false);
        newPwdAgainEdit.setLongClickable(false);

        remindIcon = (ImageView) rootView.findViewById(R.id.remind_account);

        addOnclickListener(remindIcon);

        addOnclickListener(nextButton);

        setTitle(R.string.open_quick_pay);
        setClickActionListener(this);

        // Starts gray and unclickable until onTextChanged2 sees both fields filled.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public void beforeClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                if (validatePasswords() && validatePasswords()) {
                    // The host type picks both the URL and the request.
                    // buildOpenQuickPayWithPwdRequest casts to OpenQuickAct, so it is built only
                    // in this branch.
                    if(activity instanceof OpenQuickAct){
                        HostHelper.request(activity, AppConfig.openQuickPayUrl, TAG, buildOpenQuickPayWithPwdRequest());
                    }else if(activity instanceof ModifyPayPwdAct){
                        HostHelper.request(activity, AppConfig.setPayPwdUrl, TAG, buildSetPayPwdRequest());
                    }

                }
                break;
            case R.id.remind_account:
                pwdVisible = !pwdVisible;
                // HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it; both fields always switch together.
                if(pwdVisible){
                    showPasswords();
                }else{
                    maskPasswords();
                }
                remindIcon.setBackgroundResource(pwdVisible ? R.drawable.hook_s : R.drawable.hook_n);
                // Re-runs checkInputValidity on both fields after the switch.
                clearInputs();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent console){
        String tag = console.tag;
        if (tag.equals(TAG)) {
            // finish runs inside the reload's onSuccess, so the host closes only after the user
            // info load reports success.
            AppStatus.getInstance().loadUserInfo(activity, new HostHelper.NoOpCallback() {

                @Override
                public void onSuccess(String message) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * All three checks run, so each invalid field shows its error; the match check sets no field's
     * error state here.
     */
    private Boolean validatePasswords() {

        Boolean result = true;
        String pwdStr = newPwdEdit.getText().toString();
        String pwdAgain = newPwdAgainEdit.getText().toString();
        if(!Validator.isPasswordValid(activity, pwdStr, true)){
            result = false;
            newPwdEdit.showErrorState();
        }
        if(!Validator.isPasswordValid(activity, pwdAgain, true)){
            result = false;
            newPwdAgainEdit.showErrorState();
        }
        if(!Validator.isPasswordSame(activity, pwdStr, pwdAgain)){
            result = false;
        }

        return result;
    }


    /**
     * Re-checks whichever password field changed focus, on gain or loss alike, since hasFocus is
     * not read.
     */
    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        if (view == newPwdEdit) {
            if (!Validator.isPasswordValid(activity, newPwdEdit.getText().toString(), true)) {
                newPwdEdit.showErrorState();
            }
        } else if (view == newPwdAgainEdit) {
            if (!Validator.isPasswordValid(activity, newPwdAgainEdit.getText().toString(), true)) {
                newPwdAgainEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText){
        // Enabled only when both fields have text; for example, an empty second field keeps the
        // button gray.
        boolean isHaveUnfinish = !Validator.isEmpty(newPwdEdit.getText().toString()) && !Validator.isEmpty(newPwdAgainEdit.getText().toString());
        if(isHaveUnfinish) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        }else{
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    public void clearInputs(){
        newPwdEdit.checkInputValidity();
        newPwdAgainEdit.checkInputValidity();
    }

    public void maskPasswords(){
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void showPasswords(){
        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume re-runs the field checks.
        clearInputs();
    }

    /**
     * df_card is fixed at "0" here, unlike in DebitCardFragment. pay_pwd comes from the second
     * field, which validatePasswords compared with the first.
     */
    public g buildOpenQuickPayWithPwdRequest(){
        OpenQuickAct openQuickAct = (OpenQuickAct) activity;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_openQuickPay");
        map.put("deposit_bank_code", openQuickAct.getBankCode());
        map.put("card_type", openQuickAct.getCardType());
        map.put("df_card", "0");
        map.put("deposit_name", openQuickAct.getDepositName());
        map.put("deposit_card_no", openQuickAct.getDepositCardNo());
        map.put("user_id_card", openQuickAct.getUserIdCard());
        map.put("deposit_bank_tel", openQuickAct.getDepositBankTel());
        map.put("validity_year", openQuickAct.getValidityYear());
        map.put("cvvno", openQuickAct.getCvvNo());
        map.put("pay_pwd", newPwdAgainEdit.getText().toString());
        return new g(map);
    }

    public g buildSetPayPwdRequest(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_setPayPwd");
        // Sends only the password, again taken from the second field.
        map.put("user_pay_pwd", newPwdAgainEdit.getText().toString());
        return new g(map);
    }
}
