/*
 * First page of the forget-login-password flow: it collects a mobile number and a six-digit SMS
 * code, then submits them. A valid number starts a 60-second countdown on the get-code button and
 * asks SmsCodeSender to send the code. The next button stays gray and unclickable until both
 * fields hold text. On next, both fields are validated and a c_findLoginPwd request goes out with
 * this fragment's tag. A success event with the same tag copies the number and code onto
 * ForgetLoginPwdAct and switches it to the second fragment slot.
 */
package com.mividor.paybox.view.personal.forgetloginpwd;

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
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class EnterChaptchFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, ForkEditText.InputListener {
    private ForgetLoginPwdAct activity;
    private ForkEditText phoneEdit;
    private ForkEditText captchaEdit;
    private Button nextButton;
    private Button getCaptchaButton;
    private CaptchaCountDown countDownTimer;
    /**
     * The same string is passed to HostHelper.request and compared in onEventMainThread, so
     * success events carrying any other tag are ignored.
     */
    private String tag = "EnterChaptchFragment";
    private TextView titleTop;
    private TextView titleTip;

    @Override
    public void initView() {
        // context is cast to ForgetLoginPwdAct, so hosting this fragment in any other activity
        // throws ClassCastException.
        activity = (ForgetLoginPwdAct) context;
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        titleTop = (TextView) rootView.findViewById(R.id.title_top);
        titleTip = (TextView) rootView.findViewById(R.id.title_tip);
        getCaptchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
        String edit_num = activity.getLoginPage();
        // When getLoginPage returns "do_not_login", both title lines are shown. Any other value
        // hides the top line and shows the forget_pwd tip.
        if (edit_num.equals("do_not_login")) {
            titleTop.setText(R.string.do_not_login_top);
            titleTip.setText(R.string.do_not_login_tip);
        } else {
            titleTop.setVisibility(View.GONE);
            titleTip.setText(R.string.forget_pwd);
        }
        addOnclickListener(nextButton);
        setTitle(R.string.mo_chaptch);
        phoneEdit = (ForkEditText) rootView.findViewById(R.id.phone_edit);
        phoneEdit.setIcons(R.drawable.phone_btn_bg, R.drawable.phone_e,
                R.drawable.phone_s);
        phoneEdit.setInputListener(this);
        captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
        captchaEdit.setIcons(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e,
                R.drawable.phone_msg_s);
        captchaEdit.setInputListener(this);
        addOnclickListener(getCaptchaButton);

        // The next button starts disabled; onTextChanged2 enables it once both fields are
        // non-empty.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
        setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enter_chaptch, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        if (event.tag.equals(tag)) {
            activity.setCompleteText(getString(R.string.mp_complete_phone));
            // The fields are read when the event arrives, not when the request was sent, so the
            // text present at that moment is what the activity receives.
            activity.setPendingValue(phoneEdit.getText().toString());
            activity.setPendingExtra(captchaEdit.getText().toString());
            // 设置页码
            activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
        }
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            activity.finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void beforeClick(View v) {

        switch (v.getId()) {
        case R.id.next_btn:
            // validateInputs checks both fields so each invalid one shows its error state; the
            // request is sent only when both pass.
            if (validateInputs()) {
                HostHelper.request(activity, AppConfig.findPwdUrl, tag,
                        buildRequestParams());
            }
            break;
        case R.id.get_chaptch_btn:
            boolean isMobileEnabled = Validator.isMobileValid(activity,
                    phoneEdit.getText().toString());
            if (isMobileEnabled) {
                // Any earlier countdown is reset before the reference is overwritten, because once
                // replaced it could no longer be reached to reset it.
                if (countDownTimer != null) {
                    countDownTimer.resetButton();
                }
                // 1000 * 60 gives 60000 ms in total with a 1000 ms tick, so the countdown on
                // getCaptchaButton runs for 60 ticks.
                countDownTimer = new CaptchaCountDown(1000 * 60, 1000, activity,
                        getCaptchaButton);
                countDownTimer.start();
                SmsCodeSender.sendSmsCode(activity, phoneEdit.getText().toString(), "c_regSendSms",
					"forget_password", AppConfig.sendSmsUrl);
            } else {
                // With an invalid number, no SMS is sent and no countdown starts.
                phoneEdit.showErrorState();
            }
           
            break;
        default:
            break;
        }
    }

    /**
     * Both checks always run, so both fields can be flagged at once. For example, a bad number and
     * a bad code mark both fields, and the method returns false.
     */
    private Boolean validateInputs() {

        Boolean returnValue = false;

        String phoneNumber = phoneEdit.getText().toString();
        String chaptch = captchaEdit.getText().toString();

        if (!Validator.isMobileValid(activity, phoneNumber)) {
            returnValue = false;
            phoneEdit.showErrorState();
        } else {
            returnValue = true;
        }
        // This check can only lower returnValue, so the result is true exactly when both
        // validators pass.
        if (!Validator.isSixDigitCode(activity, chaptch, true)) {
            returnValue = false;
            captchaEdit.showErrorState();
        }
        return returnValue;
    }

    public void resetInputs() {
        // 初始化输入框状态
        phoneEdit.checkInputValidity();
        captchaEdit.checkInputValidity();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetInputs();
    }

	@Override
	public void onStop() {
		super.onStop();
		// countDownTimer is still null if no code was ever requested, hence the guard.
		if (countDownTimer != null) {
			countDownTimer.resetButton();	
		}
	}

    /**
     * builder the http params Map
     */
    public g buildRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_findLoginPwd");
        params.put("mobile", phoneEdit.getText().toString());
        params.put("check_code", captchaEdit.getText().toString());
        g rParams = new g(params);
        return rParams;
    }

    /**
     * Only the field that fired is checked. isSixDigitCode gets false as its third argument here
     * but true in validateInputs.
     */
    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        // 焦点变化事件
        if (v == phoneEdit) {
            if (!Validator.isMobileValid(activity, phoneEdit.getText().toString())) {
                phoneEdit.showErrorState();
            }
        } else if (v == captchaEdit) {
            if (!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), false)) {
                captchaEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText et) {
        // Only emptiness gates the button; format is checked on click, so the button can be
        // enabled while the number is still invalid.
        if (Validator.isEmpty(phoneEdit.getText().toString())
                || Validator.isEmpty(captchaEdit.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        }

    }

}
