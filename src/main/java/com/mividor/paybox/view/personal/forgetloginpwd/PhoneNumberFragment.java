/*
 * Mobile-number page for ForgetLoginPwdAct. The next button is enabled while the field is
 * non-empty. On click, a valid number is stored with setPhoneNumber before the activity moves to
 * the second fragment slot; an invalid one puts the field into its error state instead. Focus
 * changes on the field run the same mobile check before any click.
 */
package com.mividor.paybox.view.personal.forgetloginpwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

public class PhoneNumberFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.InputListener {
	private ForgetLoginPwdAct activity;
	private ForkEditText phoneEdit;
	private Button nextButton;

	@Override
	public void initView() {
		activity = (ForgetLoginPwdAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		phoneEdit = (ForkEditText) rootView.findViewById(R.id.phone_edit);
		phoneEdit.setIcons(R.drawable.phone_btn_bg, R.drawable.phone_e,
				R.drawable.phone_s);

		phoneEdit.setInputListener(this);

		// The button starts disabled; onTextChanged2 enables it once the field has text.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);

		addOnclickListener(nextButton);
		setTitle(R.string.not_login);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_phone_number, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void afterClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Back finishes the whole activity.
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
			String phoneNumber = phoneEdit.getText().toString();
			boolean isPhoneNumberValid = Validator.isMobileValid(
					activity, phoneNumber);
			if (isPhoneNumberValid) {
				// The number is stored on the activity before the fragment is replaced.
				activity.setPhoneNumber(phoneNumber);
				// 如果手机号正确，进入下一页
				activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
			} else {
				phoneEdit.showErrorState();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		// hasFocus is not consulted, so the check runs on every focus change reported for
		// phoneEdit.
		if (v == phoneEdit) {
			if (!Validator.isMobileValid(activity, phoneEdit.getText().toString())) {
				phoneEdit.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText et) {
		// Only emptiness is checked here. For example, a single typed digit enables the button,
		// and the full mobile check waits for the click.
		if (Validator.isEmpty(phoneEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}
}
