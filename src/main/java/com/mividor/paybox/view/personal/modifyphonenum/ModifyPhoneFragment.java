/*
 * First step of changing the phone number: it asks for an ID number, a bank card number and a
 * password, and checks them locally. When all three pass, it sets the activity's completion text
 * and switches the activity to the TWOFRAGMENT slot. No server request is made here. The next
 * button starts disabled and is enabled by onTextChanged2 only when all three fields are
 * non-empty.
 */
package com.mividor.paybox.view.personal.modifyphonenum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

public class ModifyPhoneFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.InputListener {

	/**
	 * Taken from context in initView, which means the host must be BindPhoneNumAct.
	 */
	private BindPhoneNumAct activity;
	private Button nextButton;
	private ForkEditText userIdEdit;
	private ForkEditText bankNumEdit;
	private ForkEditText pwdEdit;

	/**
	 * Runs all three checks so every failing field is marked at once. userIdEdit is checked with
	 * isIdNumberValid.
	 */
	private Boolean checkInput() {
		Boolean result = true;

		String userId = userIdEdit.getText().toString();
		String bankNum = bankNumEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		if (!Validator.isIdNumberValid(activity, userId)) {
			userIdEdit.showErrorState();
			result = false;
		}
		if (!Validator.isBankCardNumber(activity, bankNum)) {
			bankNumEdit.showErrorState();
			result = false;
		}
		// The password check passes true here but false from onFocusChanged.
		if (!Validator.isPasswordFormatValid(activity, pwd, true)) {
			result = false;
			pwdEdit.showErrorState();
		}

		return result;
	}

	@Override
	public void beforeClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn: {
			if (checkInput()) {
				// The completion text is set on the activity before the switch to the TWOFRAGMENT
				// slot; this is the only output of the step.
				activity.setCompleteText(getString(R.string.mp_complete_phone));
				activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
			}
			break;
		}
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		// hasFocus is not read, so a field is re-checked on every focus change. An invalid value
		// is marked but does not block anything until checkInput runs.
		if (v == userIdEdit) {
			if (!Validator.isIdNumberValid(activity, userIdEdit.getText()
					.toString())) {
				userIdEdit.showErrorState();
			}
		} else if (v == bankNumEdit) {
			if (!Validator.isBankCardNumber(activity, bankNumEdit.getText()
					.toString())) {
				bankNumEdit.showErrorState();
			}
		} else if (v == pwdEdit) {
			if (!Validator.isPasswordFormatValid(activity, pwdEdit.getText()
					.toString(), false)) {
				pwdEdit.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText edit) {
		// Example: if the ID and card number are filled but the password is empty, the button
		// stays gray and unclickable; it turns blue only when all three have text.
		if (Validator.isEmpty(userIdEdit.getText().toString())
				|| Validator.isEmpty(bankNumEdit.getText().toString())
				|| Validator.isEmpty(pwdEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}

	@Override
	public void afterClick(View v) {
		// head_back closes the whole activity rather than stepping back to an earlier slot.
		switch (v.getId()) {
		case R.id.head_back: {
			activity.finish();
			break;
		}
		}
	}

	@Override
	public void initView() {
		activity = (BindPhoneNumAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		userIdEdit = (ForkEditText) rootView.findViewById(R.id.user_id);
		bankNumEdit = (ForkEditText) rootView.findViewById(R.id.bank_num);
		pwdEdit = (ForkEditText) rootView.findViewById(R.id.pwd_edit);

		userIdEdit.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e,
				R.drawable.id_num_s);
		userIdEdit.setInputListener(this);

		bankNumEdit.setIcons(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		bankNumEdit.setInputListener(this);

		pwdEdit.setIcons(R.drawable.lock_btn_bg, R.drawable.lock_e,
				R.drawable.lock_s);
		pwdEdit.setInputListener(this);

		// Only the next button is registered, because this step has no captcha button.
		addOnclickListener(nextButton);

		setTitle(R.string.mp_modify_number);

		setClickActionListener(this);
		// Starts the button disabled, since onTextChanged2 has not yet run for empty fields.
		refreshUI();
	}
	
	private void refreshUI() {
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstance) {
		// Inflated without a parent; rootView is both stored and returned.
		rootView = inflater.inflate(R.layout.fragment_modify_phone, null);
		super.onCreateView(inflater, parent, savedInstance);
		return rootView;
	}

}
