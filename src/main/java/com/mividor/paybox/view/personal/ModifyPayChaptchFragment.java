/*
 * Handles the SMS code step of changing or first setting the payment password. The user's
 * PaymentDetail comes from the session under "login"; whether its pay type equals "0" picks the
 * title and the fragment slot that follows. Tapping resend restarts a 60-second countdown on that
 * button and asks for a new code for the merchant name. Next is enabled once the code field holds
 * text; a click checks for a six-digit code and sends a c_toModifyPayPwd request tagged with TAG.
 * The matching SuccessEvent swaps in THREEFRAGMENT for pay type "0" and TWOFRAGMENT otherwise.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class ModifyPayChaptchFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.InputListener{

	private ModifyPayPwdAct activity;
	private ForkEditText captchaEdit;
	private TextView tipText;
	private Button nextButton;
	private Button cancelButton;
	private Button sendCodeButton;
	private PaymentDetail userInfo;
	private CaptchaCountDown countDownTimer;
	private String payStatus;
	private final String TAG = "ModifyPayChaptchFragment";

	public void refreshTitle(){
		captchaEdit.checkInputValidity();
		// Pay type "0" gets the set-password title; any other value gets the modify title.
		if(payStatus.equals("0")){
			setTitle(R.string.set_pay_pwd);
		}else{
			setTitle(R.string.mp_modify_pay_pwd);
		}
	}

	@Override
	public void beforeClick(View view) {
		switch (view.getId()) {
			case R.id.next_btn: // 下一步
				if (Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), true)) {
					HostHelper
							.request(activity, AppConfig.quickPaySmsUrl, TAG, buildParams());
				}

				break;
			case R.id.get_chaptch_btn: //重新获取验证码
				// Any earlier countdown resets its button before a new timer replaces it, running
				// 60000 ms with a tick every 1000 ms.
				if (countDownTimer != null) {
					countDownTimer.resetButton();
				}

				countDownTimer = new CaptchaCountDown(60000L, 1000L, activity, sendCodeButton);
				countDownTimer.start();
				// Both branches send the same SMS request.
				if(payStatus.equals("0")){
					SmsCodeSender.sendSmsCode(activity, userInfo.getMerchantName(), "c_regSendSms", "update_trade_password", AppConfig.sendSmsUrl);	//设置支付密码
				}else{
					SmsCodeSender.sendSmsCode(activity, userInfo.getMerchantName(), "c_regSendSms", "update_trade_password", AppConfig.sendSmsUrl);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		if (v == captchaEdit) {
			// On any focus change, gained or lost, a code that fails the six-digit check puts the
			// field into its error state.
			if (!Validator.isSixDigitCode(activity, captchaEdit.getText().toString(), false)) {
				captchaEdit.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText v) {
		// Next follows only whether the field is empty; the format is checked on click.
		if (Validator.isEmpty(captchaEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}


	public g buildParams(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("tradeId", "c_toModifyPayPwd");
		params.put("check_code", captchaEdit.getText().toString());
		return new g(params);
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
	public void initView() {
		activity = (ModifyPayPwdAct)context;
		// Requires a PaymentDetail stored under "login" in the session, since payStatus and the
		// tip text are both read from it.
		userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
		payStatus = userInfo.getPayType();
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		sendCodeButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
		tipText = (TextView) rootView.findViewById(R.id.tip_text);
		captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
		captchaEdit.setIcons(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);
		addOnclickListener(nextButton);
		addOnclickListener(sendCodeButton);
		tipText.setText(String.format(activity.getString(R.string.mp_modify_pay_chaptch),
				Validator.maskString(userInfo.getMerchantName(), 4,4)));
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_modify_pay_chaptch, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		// Events with other tags come from other requests and are ignored.
		if(event.tag.equals(TAG)) {
			if(payStatus.equals("0")){
				activity.replaceFragment(BaseFragmentActivity.FragmentSlot.THREEFRAGMENT);
			}else{
				activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshTitle();
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the fragment stops, the countdown resets the resend button.
		if (countDownTimer != null) {
			countDownTimer.resetButton();
		}
	}
}
