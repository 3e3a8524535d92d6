/*
 * Gathers credit card details for opening quick pay: card number, CVN2, validity, holder name, ID
 * number, bank phone and an SMS code. Once all checks pass, the values are copied onto
 * OpenQuickAct and an SMS-code request is posted to AppConfig.quickPaySmsUrl. The session's pay
 * type picks the path. For "1", the open-quick-pay request follows from the SMS request's callback
 * and a success event finishes the activity. For any other value, a success event moves the
 * activity to the FOURFRAGMENT slot. onResume re-checks every field and sets the button text to
 * match that path.
 */
package com.mividor.paybox.view.personal.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class CreditCardFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.InputListener {

	private OpenQuickAct quickPayActivity;
	private PaymentDetail userInfo;
	/**
	 * Used for every request this fragment sends and to filter SuccessEvents in onEventMainThread.
	 */
	private final String tag = "CreditCardFragment";
	private Button captchaButton;
	/**
	 * Null until the first valid captcha click; reset before it is replaced and in onStop.
	 */
	private CaptchaCountDown countDownTimer;
	private Button bindCardButton;
	private ForkEditText creditAccountEdit;
	private ForkEditText cvn2Edit;
	private ForkEditText limitTimeEdit;
	private ForkEditText cardUserNameEdit;
	private ForkEditText userIdNumEdit;
	private ForkEditText phoneNumEdit;
	private ForkEditText captchaEdit;

	/**
	 * All seven checks run without stopping early, so every bad field is marked in one pass. The
	 * captcha field is marked with applyErrorIcon rather than showErrorState.
	 */
	private Boolean checkInput() {
		Boolean result = true;

		String accuntNum = creditAccountEdit.getText().toString();
		if (!Validator.isBankCardNumber(quickPayActivity, accuntNum)) {
			creditAccountEdit.showErrorState();
			result = false;
		}

		String cvn2Num = cvn2Edit.getText().toString();
		if (!Validator.isFilled(quickPayActivity, cvn2Num,
				R.string.bc_card_user_name)) {
			cvn2Edit.showErrorState();
			result = false;
		}
		
		String limit = limitTimeEdit.getText().toString();
		// The validity field is checked with isFourDigitCode, passing true here and false from
		// onFocusChanged.
		if (!Validator.isFourDigitCode(quickPayActivity, limit, true)) {
			limitTimeEdit.showErrorState();
			result = false;
		}

		String userName = cardUserNameEdit.getText().toString();
		if (!Validator.isChinese(quickPayActivity, userName, true)) {
			cardUserNameEdit.showErrorState();
			result = false;
		}

		String userId = userIdNumEdit.getText().toString();
		if (!Validator.isIdNumberValid(quickPayActivity, userId)) {
			userIdNumEdit.showErrorState();
			result = false;
		}

		String phoneNum = phoneNumEdit.getText().toString();
		if (!Validator.isMobileValid(quickPayActivity, phoneNum)) {
			phoneNumEdit.showErrorState();
			result = false;
		}

		String captcha = captchaEdit.getText().toString();
		if (!Validator.isSixDigitCode(quickPayActivity, captcha, true)) {
			captchaEdit.applyErrorIcon();
			result = false;
		}

		return result;
	}

	/**
	 * Re-checks all seven fields and then labels the button. Pay type "1" shows the "complete"
	 * text because the flow ends after this screen; any other value shows "next step" because
	 * success leads to the FOURFRAGMENT slot.
	 */
	public void refreshState() {
		creditAccountEdit.checkInputValidity();
		cvn2Edit.checkInputValidity();
		limitTimeEdit.checkInputValidity();
		cardUserNameEdit.checkInputValidity();
		userIdNumEdit.checkInputValidity();
		phoneNumEdit.checkInputValidity();
		captchaEdit.checkInputValidity();
		if (userInfo.getPayType().equals("1")) {
			bindCardButton.setText(R.string.as_complete);
		} else {
			bindCardButton.setText(R.string.next_step);
		}
	}

	@Override
	public void beforeClick(View v) {
		switch (v.getId()) {
		case R.id.get_chaptch_btn: {
			if (Validator.isMobileValid(quickPayActivity, phoneNumEdit
					.getText().toString())) {
				if (countDownTimer != null) {
					countDownTimer.resetButton();
				}
				// 60000 ms in total with a 1000 ms tick. The SMS purpose is "quick_pay", and the
				// timer starts before the SMS request is made.
				countDownTimer = new CaptchaCountDown(1 * 60 * 1000, 1000,
						quickPayActivity, captchaButton);
				countDownTimer.start();
				SmsCodeSender.sendSmsCode(quickPayActivity, phoneNumEdit
						.getText().toString(), "c_regSendSms",
						"quick_pay", AppConfig.sendSmsUrl);
			} else {
				phoneNumEdit.showErrorState();
			}
			break;
		}
		case R.id.bind_card_next: {
			if (checkInput()) {
				// The values are stored on the activity first because buildOpenCardRequest reads
				// them back through the activity's getters, not from the fields.
				quickPayActivity.setDepositCardNo(creditAccountEdit.getText()
						.toString());
				quickPayActivity.setCvvNo(cvn2Edit.getText().toString());
				quickPayActivity.setValidityYear(limitTimeEdit.getText()
						.toString());
				quickPayActivity.setDepositName(cardUserNameEdit.getText()
						.toString());
				quickPayActivity.setUserIdCard(userIdNumEdit.getText()
						.toString());
				quickPayActivity.setDepositBankTel(phoneNumEdit.getText().toString());
				// Pay type "1": once the SMS code is accepted, open quick pay right away
				if (userInfo.getPayType().equals("1")) {
					// The open-quick-pay request is sent from the SMS request's onResult, so it
					// goes out only after that request has returned. Both calls share the same
					// tag.
					HostHelper.request(quickPayActivity,
							AppConfig.quickPaySmsUrl, tag, new HostHelper.NoOpCallback() {
								@Override
								public void onResult(String result) {
									HostHelper.request(
											quickPayActivity,
											AppConfig.openQuickPayUrl, tag,
											buildOpenCardRequest());
								}
							}, buildCaptchaRequest());
				} else {
					HostHelper.request(quickPayActivity,
							AppConfig.quickPaySmsUrl, tag,
							buildCaptchaRequest());
				}
			}
			break;
		}
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		// Each field is re-checked on focus change whatever hasFocus is; the captcha field again
		// uses applyErrorIcon.
		if (v == creditAccountEdit) {
			if (!Validator.isBankCardNumber(quickPayActivity, creditAccountEdit
					.getText().toString())) {
				creditAccountEdit.showErrorState();
			}
		} else if (v == userIdNumEdit) {
			if (!Validator.isIdNumberValid(quickPayActivity, userIdNumEdit
					.getText().toString())) {
				userIdNumEdit.showErrorState();
			}
		} else if (v == cardUserNameEdit) {
			if (!Validator.isChinese(quickPayActivity, cardUserNameEdit
					.getText().toString(), false)) {
				cardUserNameEdit.showErrorState();
			}
		} else if (v == phoneNumEdit) {
			if (!Validator.isMobileValid(quickPayActivity, phoneNumEdit
					.getText().toString())) {
				phoneNumEdit.showErrorState();
			}
		} else if (v == captchaEdit) {
			if (!Validator.isSixDigitCode(quickPayActivity, captchaEdit
					.getText().toString(), false)) {
				captchaEdit.applyErrorIcon();
			}
		} else if (v == cvn2Edit) {
			if (!Validator.isFilled(quickPayActivity, cvn2Edit.getText()
					.toString(), R.string.input_phone_num)) {
				cvn2Edit.showErrorState();
			}
		} else if (v == limitTimeEdit) {
			if (!Validator.isFourDigitCode(quickPayActivity, limitTimeEdit
					.getText().toString(), false)) {
				limitTimeEdit.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText edit) {
		// All seven fields must be non-empty. Example: with every field filled except CVN2, the
		// button stays gray and unclickable.
		if (Validator.isEmpty(creditAccountEdit.getText().toString())
				|| Validator.isEmpty(cardUserNameEdit.getText().toString())
				|| Validator.isEmpty(userIdNumEdit.getText().toString())
				|| Validator.isEmpty(phoneNumEdit.getText().toString())
				|| Validator.isEmpty(captchaEdit.getText().toString())
				|| Validator.isEmpty(cvn2Edit.getText().toString())
				|| Validator.isEmpty(limitTimeEdit.getText().toString())) {
			bindCardButton.setBackgroundResource(R.drawable.shape_gray_bg);
			bindCardButton.setClickable(false);
		} else {
			bindCardButton.setBackgroundResource(R.drawable.shape_bg);
			bindCardButton.setClickable(true);
		}
	}

	/**
	 * mobile is taken from the session PaymentDetail's getMerchantName, not from phoneNumEdit;
	 * only check_code comes from a field on this screen.
	 */
	public g buildCaptchaRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		PaymentDetail detail = (PaymentDetail) SessionHolder.getInstance()
				.getSession().get("login");
		params.put("tradeId", "c_quickPaySms");
		params.put("mobile", detail.getMerchantName());
		params.put("check_code", captchaEdit.getText().toString());
		return new g(params);
	}

	@Override
	public void afterClick(View v) {
		switch (v.getId()) {
		case R.id.head_back: {
			// Back returns the activity to the FIRSTFRAGMENT slot instead of finishing it.
			quickPayActivity.replaceFragment(BaseFragmentActivity.FragmentSlot.FIRSTFRAGMENT);
			break;
		}
		}
	}

	/**
	 * Bank code and card type are read from the activity as already set there, df_card is always
	 * "0", and the other values are the ones beforeClick copied onto the activity.
	 */
	public g buildOpenCardRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_openQuickPay");
		params.put("deposit_bank_code", quickPayActivity.getBankCode());
		params.put("card_type", quickPayActivity.getCardType());
		params.put("df_card", "0");
		params.put("deposit_name", quickPayActivity.getDepositName());
		params.put("deposit_card_no", quickPayActivity.getDepositCardNo());
		params.put("user_id_card", quickPayActivity.getUserIdCard());
		params.put("deposit_bank_tel", quickPayActivity.getDepositBankTel());
		params.put("validity_year", quickPayActivity.getValidityYear());
		params.put("cvvno", quickPayActivity.getCvvNo());
		return new g(params);
	}

	@Override
	public void initView() {
		// The host must be OpenQuickAct. The "login" session entry is read once here and used
		// later for the pay type.
		quickPayActivity = (OpenQuickAct) context;
		userInfo = (PaymentDetail) SessionHolder.getInstance().getSession()
				.get("login");
		bindCardButton = (Button) rootView.findViewById(R.id.bind_card_next);
		creditAccountEdit = (ForkEditText) rootView
				.findViewById(R.id.credit_account);
		cvn2Edit = (ForkEditText) rootView.findViewById(R.id.credit_cvn2);

		limitTimeEdit = (ForkEditText) rootView
				.findViewById(R.id.credit_limit_time);
		captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
		cardUserNameEdit = (ForkEditText) rootView
				.findViewById(R.id.card_user_name);
		userIdNumEdit = (ForkEditText) rootView.findViewById(R.id.user_id_num);
		phoneNumEdit = (ForkEditText) rootView.findViewById(R.id.phone_num);
		captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);

		creditAccountEdit.setIcons(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);		
		creditAccountEdit.setInputListener(this);
		
		// The CVN2 and validity fields reuse the bank card icons.
		cvn2Edit.setIcons(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e,
				R.drawable.bank_card_s);
		cvn2Edit.setInputListener(this);
		
		limitTimeEdit.setIcons(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		limitTimeEdit.setInputListener(this);

		cardUserNameEdit.setIcons(R.drawable.user_edit_bg, R.drawable.user_e,
				R.drawable.user_s);
		cardUserNameEdit.setInputListener(this);

		userIdNumEdit.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e,
				R.drawable.id_num_s);
		userIdNumEdit.setInputListener(this);

		phoneNumEdit.setIcons(R.drawable.phone_btn_bg, R.drawable.phone_e,
				R.drawable.phone_s);
		phoneNumEdit.setInputListener(this);

		captchaEdit.setIcons(R.drawable.phone_msg_btn_bg,
				R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);

		setTitle(R.string.open_quick_pay);
		addOnclickListener(bindCardButton);
		setClickActionListener(this);
		addOnclickListener(captchaButton);
		// Starts the button disabled until onTextChanged2 sees all seven fields filled.
		refreshUI();
	}
	
	private void refreshUI() {
		bindCardButton.setBackgroundResource(R.drawable.shape_gray_bg);
		bindCardButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstance) {
		// Inflated without a parent; rootView is stored for initView and then returned.
		rootView = inflater.inflate(R.layout.fragment_credit_card, null);
		super.onCreateView(inflater, parent, savedInstance);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		if (event.tag.equals(tag)) {
			// Mirrors the two request paths: pay type "1" finishes the activity, and any other
			// value moves it to the FOURFRAGMENT slot.
			if (userInfo.getPayType().equals("1")) {
				quickPayActivity.finish();
			} else {
				quickPayActivity.replaceFragment(BaseFragmentActivity.FragmentSlot.FOURFRAGMENT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-checks each time the screen returns, so error states and the button label match the
		// current fields and pay type.
		refreshState();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Resets the captcha button on stop so a countdown does not stay running across screens.
		if (countDownTimer != null) {
			countDownTimer.resetButton();
		}
	}
}
