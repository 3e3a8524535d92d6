/*
 * SMS-code step for resetting the payment password. It shows the logged-in user's merchant name as
 * the phone number, sends a code there on request with a 60-second countdown on the button, and
 * collects that code plus an ID number. Field focus and text events come back here to mark errors
 * and gate the next button. Next validates both fields and posts a c_findPayPwd request tagged
 * with TAG; only a SuccessEvent carrying that tag moves the host to the TWOFRAGMENT slot. Error
 * states are rechecked on every resume, and the countdown button is reset on stop.
 */
package com.mividor.paybox.view.personal.forgetpaypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * 忘记密码短信验证码
 */
public class ForgetPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {

    /**
     * Used both as the request tag and as the filter in onEventMainThread, so the two uses must
     * stay equal.
     */
    private final String TAG = "ForgetPayPwdFragment";

    private Button nextButton;
    private Button getCodeButton;

    private ForgetPayPwdAct activity;

    private ForkEditText captchaEdit;
    private ForkEditText idNumEdit;
    private TextView phoneNumText;


    //按钮计时器
    private CaptchaCountDown countDownTimer;

    private PaymentDetail loginUser;

    /**
     * Checks both fields without short-circuiting, so each invalid one is marked; returns true
     * only if both pass.
     */
    private Boolean validateInputs() {
        boolean flag = true;

        if (!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), true)) {
            captchaEdit.showErrorState();
            flag = false;
        }
        if (!Validator.isIdNumberValid(activity, idNumEdit.getText().toString())) {
            idNumEdit.showErrorState();
            flag = false;
        }
        if (flag) {
            return true;
        }
        return false;
    }

    //重置控件的状态
    public void resetErrors() {
        captchaEdit.checkInputValidity();
        idNumEdit.checkInputValidity();
    }

    @Override
    public void beforeClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validateInputs()) {
                    HostHelper.request(activity, AppConfig.findPayPwdUrl, TAG, buildRequest());
                }
                break;
            // Any earlier timer's button is reset and its reference dropped before a new timer
            // starts. The new timer runs 60 * 1000 = 60000 ms and ticks every 1000 ms, giving 60
            // ticks. The SMS goes to the merchant name with purpose forget_trade_password.
            case R.id.get_chaptch_btn:
                if (countDownTimer != null) {
                    countDownTimer.resetButton();
                    countDownTimer = null;
                }
                countDownTimer = new CaptchaCountDown(60 * 1000, 1000, activity, getCodeButton);
                countDownTimer.start();
                SmsCodeSender.sendSmsCode(activity,loginUser.getMerchantName(), "c_regSendSms", "forget_trade_password", AppConfig.sendSmsUrl);
                break;
        }
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        if (view == captchaEdit) {
            if (!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), false)) {
                captchaEdit.showErrorState();
            }
        } else if (view == idNumEdit) {
            if (!Validator.isIdNumberValid(activity, idNumEdit.getText().toString())) {
                idNumEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText) {
        // Both fields must be non-empty for the button to turn blue and clickable; the editText
        // argument is not read.
        if (!Validator.isEmpty(captchaEdit.getText().toString()) && !Validator.isEmpty(idNumEdit.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    /**
     * Reads the field text at call time and is only called after validateInputs passes. The mobile
     * value is the session user's merchant name, and the map is wrapped in g for
     * HostHelper.request.
     */
    public g buildRequest() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeId", "c_findPayPwd");
        map.put("mobile", loginUser.getMerchantName());
        map.put("check_code", captchaEdit.getText().toString());
        map.put("id_card", idNumEdit.getText().toString());
        return new g(map);
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                activity.finish();
                break;
        }
    }

    @Override
    public void initView() {
        activity = (ForgetPayPwdAct) context;
        // Expects a PaymentDetail stored under the key login in the SessionHolder session. If that
        // entry is absent, the getMerchantName call below throws NullPointerException.
        loginUser = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");

        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        phoneNumText = (TextView) rootView.findViewById(R.id.phone_num);
        captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
        idNumEdit = (ForkEditText) rootView.findViewById(R.id.id_num);


        phoneNumText.setText(loginUser.getMerchantName());
        getCodeButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
        addOnclickListener(getCodeButton);
        captchaEdit.setIcons(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
        captchaEdit.setInputListener(this);
        idNumEdit.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
        idNumEdit.setInputListener(this);

        addOnclickListener(nextButton);

        setTitle(R.string.forget_pass_title);
        setClickActionListener(this);

        //初始化时修改下一步的背景
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_forget_pay_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        // Only a success whose tag equals TAG advances the flow; events with other tags are
        // ignored.
        if (event.tag.equals(TAG)) {
            activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        resetErrors();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only resets the button; the timer reference stays set. The next code request resets that
        // button again and replaces the timer.
        if (countDownTimer != null) {
            countDownTimer.resetButton();
        }
    }
}
