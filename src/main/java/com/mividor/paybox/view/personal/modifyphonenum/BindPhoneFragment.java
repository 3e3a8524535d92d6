/*
 * Collects a phone number and a six-digit SMS code, checks them locally, and posts them to
 * AppConfig.clientBindMobileUrl under the fragment's tag. initView connects both ForkEditText
 * fields and both buttons to this fragment. It then picks the "modify" or "bind" wording from the
 * logged-in session's PaymentDetail. The next button starts gray and unclickable, and
 * onTextChanged2 enables it once both fields have text. The captcha button starts a 60-second
 * CaptchaCountDown and requests an SMS. A SuccessEvent carrying this tag reloads user info through
 * AppStatus and then closes the activity.
 */
package com.mividor.paybox.view.personal.modifyphonenum;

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
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class BindPhoneFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {

	private BindPhoneNumAct bindPhoneActivity;
	private PaymentDetail userInfo;
	/**
	 * The same tag is passed to HostHelper.request and compared in onEventMainThread, so both uses
	 * must match for this fragment to react to its own success.
	 */
	private final String tag = "NewPhoneFragment";
	private TextView titleText;
	private TextView tipText;
	private Button nextButton;
	/**
	 * Stays null until the first valid captcha click; onStop and the next captcha click call
	 * resetButton on it only when it is set.
	 */
	private CaptchaCountDown countDownTimer;
	private Button captchaButton;
	private ForkEditText phoneNumEdit;
	private ForkEditText captchaEdit;

	private void setupBindView() {
		setTitle(R.string.bind_phone);
		// phone_fragment_title
		titleText.setText(R.string.set_phone_num);
		// phone_fragment_tip
		tipText.setText(R.string.bind_phone_tip);
		// phone_num
		phoneNumEdit.setHint(R.string.input_phone_num);
		// next_btn
		nextButton.setText(R.string.as_complete);
	}

	private void setupModifyView() {
		setTitle(R.string.mp_modify_number);
		titleText.setText(R.string.mp_new_phone_number);
		tipText.setText(R.string.mp_new_login_number);
		phoneNumEdit.setHint(R.string.mp_enter_new_phone_num);
		nextButton.setText(R.string.pv_pwd_next);
	}

	/**
	 * Both checks always run, so an invalid phone number and an invalid code are marked together.
	 * The code check passes true here, while the focus check passes false.
	 */
	private Boolean checkInput() {
		Boolean result = true;

		String phoneNum = phoneNumEdit.getText().toString();
		if (!Validator.isMobileValid(bindPhoneActivity, phoneNum)) {
			phoneNumEdit.showErrorState();
			result = false;
		}

		String code = captchaEdit.getText().toString();
		if (!Validator.isSixDigitCode(bindPhoneActivity, code, true)) {
			captchaEdit.showErrorState();
			result = false;
		}

		return result;
	}

	/**
	 * Values are read from the fields when the method is called; beforeClick calls it only after
	 * checkInput has passed.
	 */
	public g buildBindRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_clientBindMobile");
		params.put("mobile", phoneNumEdit.getText().toString());
		params.put("check_code", captchaEdit.getText().toString());
		return new g(params);
	}

	@Override
	public void beforeClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn: {
			if (checkInput()) {
				HostHelper.request(bindPhoneActivity,
						AppConfig.clientBindMobileUrl, tag, buildBindRequest());
			}
			break;
		}
		case R.id.get_chaptch_btn: {
			if (Validator.isMobileValid(bindPhoneActivity,
					phoneNumEdit.getText().toString())) {
				// The previous countdown's button is reset before the field is overwritten with a
				// new timer.
				if (countDownTimer != null) {
					countDownTimer.resetButton();
				}
				// 1 * 60 * 1000 = 60000 ms in total with a 1000 ms tick, so 60 ticks. The timer
				// starts before sendSmsCode is called, whatever that request returns.
				countDownTimer = new CaptchaCountDown(1 * 60 * 1000, 1000,
						bindPhoneActivity, captchaButton);
				countDownTimer.start();
				SmsCodeSender.sendSmsCode(bindPhoneActivity, phoneNumEdit
						.getText().toString(), "c_regSendSms", "bind_mobile",
						AppConfig.sendSmsUrl);
			} else {
				phoneNumEdit.showErrorState();
			}
			break;
		}
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		// hasFocus is not read, so a field is re-checked each time its focus changes, whether
		// gained or lost.
		if (v == phoneNumEdit) {
			if (!Validator.isMobileValid(bindPhoneActivity,
					phoneNumEdit.getText().toString())) {
				phoneNumEdit.showErrorState();
			}
		} else if (v == captchaEdit) {
			if (!Validator.isSixDigitCode(bindPhoneActivity, captchaEdit
					.getText().toString(), false)) {
				captchaEdit.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText edit) {
		// The edit argument is ignored and both fields are re-read, so a change in either one
		// updates the button from the state of both.
		if (Validator.isEmpty(phoneNumEdit.getText().toString())
				|| Validator.isEmpty(captchaEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}

	@Override
	public void afterClick(View v) {
		switch (v.getId()) {
		case R.id.head_back: {
			bindPhoneActivity.finish();
			break;
		}
		}
	}

	@Override
	public void initView() {
		// The cast means this fragment can only be hosted by BindPhoneNumAct.
		bindPhoneActivity = (BindPhoneNumAct) context;
		// The "login" entry must be present, because getMerchantName is called on it below.
		userInfo = (PaymentDetail) SessionHolder.getInstance().getSession()
				.get("login");
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		phoneNumEdit = (ForkEditText) rootView.findViewById(R.id.phone_num);
		captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
		titleText = (TextView) rootView.findViewById(R.id.phone_fragment_title);
		tipText = (TextView) rootView.findViewById(R.id.phone_fragment_tip);
		captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);

		phoneNumEdit.setIcons(R.drawable.phone_btn_bg, R.drawable.phone_e,
				R.drawable.phone_s);
		phoneNumEdit.setInputListener(this);

		captchaEdit.setIcons(R.drawable.phone_msg_btn_bg,
				R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);

		addOnclickListener(nextButton);
		addOnclickListener(captchaButton);

		// A user who already has a number changes it, otherwise binds one
		if (!Validator.isEmpty(userInfo.getMerchantName())) {
			setupModifyView();
		} else {
			setupBindView();
		}
		
		setClickActionListener(this);
		// Forces the disabled state at start, since onTextChanged2 runs only after text changes.
		refreshUI();
	}
	
	private void refreshUI() {
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstance) {
		// Inflated with a null parent, so the layout is not attached here and the caller receives
		// rootView.
		rootView = inflater.inflate(R.layout.fragment_new_phone, null);
		super.onCreateView(inflater, parent, savedInstance);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		if (event.tag.equals(tag)) {
			// finish is called inside the callback, so the activity closes only after the
			// user-info reload reports a result.
			AppStatus.getInstance().loadUserInfo(bindPhoneActivity,
					new HostHelper.NoOpCallback() {
						@Override
						public void onResult(String result) {
							bindPhoneActivity.finish();
						}
					});
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Puts the captcha button back when the fragment stops, so a running countdown does not
		// carry over.
		if (countDownTimer != null) {
			countDownTimer.resetButton();
		}
	}
}
