/*
 * Lets the user change the pay password: the current password and a new one typed twice are
 * checked, then sent with HostHelper.request under this fragment's tag. The next button starts
 * gray and unclickable, and onTextChanged2 enables it only while all three fields are non-empty. A
 * click on it runs checkInputs and, if that passes, buildRequest. A SuccessEvent carrying the same
 * tag reloads user info and then closes the hosting ModifyPayPwdAct, which initView stores in
 * payActivity for every later call. passwordVisible is the only toggle state, and the
 * remind_account button flips it to show or mask all three fields together.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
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
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.activity.personal.ModifyPayPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 *
 * 模块: 修改支付密码
 */
public class ModifyPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {
	/**
	 * Passed to HostHelper.request and compared in onEventMainThread; only success events carrying
	 * this exact string are acted on.
	 */
	private final String tag = "ModifyPayPwdFragment";
	private Button nextButton, remindAccountButton, forgetPwdButton;
	private ForkEditText oldPwdInput, newPwdInput, newPwdAgainInput;
	private ModifyPayPwdAct payActivity;
	private ImageView logoImage;
	/**
	 * Tracks whether the three fields show plain text; only beforeClick changes it, together with
	 * the matching transformation and checkbox drawable.
	 */
	private boolean passwordVisible = false;
	
	/**
	 * Runs every check without stopping at the first failure, so every bad field gets its error
	 * state in one pass; the mismatch check marks no field itself. The boxed result is never null.
	 */
	private Boolean checkInputs() {		
		boolean result = true;
		String oldPwd = oldPwdInput.getText().toString();
		String newPwd = newPwdInput.getText().toString();
		String newPwdAgain = newPwdAgainInput.getText().toString();
		if(!Validator.isPasswordStrong(payActivity, oldPwd, true)) { oldPwdInput.showErrorState(); result = false; }
		if(!Validator.isPasswordStrong(payActivity, newPwd, true)) { newPwdInput.showErrorState(); result = false; }
		if(!Validator.isPasswordStrong(payActivity, newPwdAgain, true)) { newPwdAgainInput.showErrorState(); result = false; }
		if (!Validator.isPasswordSame(payActivity, newPwd, newPwdAgain)) {
			result = false;
		}
		return result;
	}

	public void hidePasswords() {
		// PasswordTransformationMethod draws each character as a dot; the text itself is
		// unchanged, so getText still returns what was typed.
		oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPwdAgainInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	@Override
	public void beforeClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Submission requires checkInputs to pass; a failure leaves the fields in error state
			// and sends nothing.
			if (checkInputs()) {
				HostHelper.request(payActivity, AppConfig.modifyPayPwdUrl, tag, buildRequest());
			}
			break;
		case R.id.remind_account:
			// The flag is flipped first, so it already holds the new state when choosing the
			// transformation and the hook_s (shown) or hook_n (masked) drawable; resetInputs then
			// re-runs each field's validity check.
			passwordVisible = !passwordVisible;
			if (passwordVisible) {
				showPasswords();
			} else {
				hidePasswords();
			}
			remindAccountButton.setBackgroundResource(passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
			resetInputs();
			break;
		case R.id.forget_pwd:
			Intent intent = new Intent();
			intent.setClass(payActivity, ForgetPayPwdAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		if (v == oldPwdInput) {
			String oldPwdValue = oldPwdInput.getText().toString();
			if (!Validator.isPasswordValid(payActivity, oldPwdValue, true)) {
				oldPwdInput.showErrorState();
			}
		} else if (v == newPwdInput) {
			String newPwdValue = newPwdInput.getText().toString();
			if (!Validator.isPasswordValid(payActivity, newPwdValue, true)) {
				newPwdInput.showErrorState();
			}
		} else if (v == newPwdAgainInput) {
			String newPwdAgainValue = newPwdAgainInput.getText().toString();
			if (!Validator.isPasswordValid(payActivity, newPwdAgainValue, true)) {
				newPwdAgainInput.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText input) {
		boolean enable = true;
		if (Validator.isEmpty(oldPwdInput.getText().toString())
				|| Validator.isEmpty(newPwdInput.getText().toString())
				|| Validator.isEmpty(newPwdAgainInput.getText().toString())) {
			enable = false;
		}
		if (enable) {
			nextButton.setBackgroundResource(R.drawable.shape_bg);
			nextButton.setClickable(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}
	}

	public void showPasswords() {
		// HideReturnsTransformationMethod displays the typed characters as they are and hides only
		// carriage returns, which reveals the passwords.
		oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		newPwdAgainInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}
	
	@Override
	public void afterClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				// Back from the header swaps the activity to its first fragment slot instead of
				// finishing it, unlike the success path, which finishes payActivity.
				payActivity.replaceFragment(BaseFragmentActivity.FragmentSlot.FIRSTFRAGMENT);
				break;
		default:
			break;
		}
	}

	public void resetInputs() {
		oldPwdInput.checkInputValidity();
		newPwdInput.checkInputValidity();
		newPwdAgainInput.checkInputValidity();
	}

	/**
	 * new_pwd is read from the confirmation field; on the submit path, checkInputs has already
	 * required isPasswordSame to accept both new fields before this runs.
	 */
	public g buildRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_modifyPayPwd");
        params.put("old_pwd", oldPwdInput.getText().toString());
        params.put("new_pwd", newPwdAgainInput.getText().toString());
        
        g requestParams = new g(params);
        return requestParams;
	}

	@Override
	public void initView() {
		// The host activity must be a ModifyPayPwdAct; any other host throws ClassCastException
		// here.
		payActivity = (ModifyPayPwdAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		remindAccountButton = (Button) rootView.findViewById(R.id.remind_account);
		forgetPwdButton = (Button) rootView.findViewById(R.id.forget_pwd);
		oldPwdInput = (ForkEditText) rootView.findViewById(R.id.old_pwd);
		newPwdInput = (ForkEditText) rootView.findViewById(R.id.new_pwd);
		newPwdAgainInput = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);
		oldPwdInput.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		oldPwdInput.setInputListener(this);
		newPwdInput.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		newPwdInput.setInputListener(this);
		newPwdAgainInput.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		newPwdAgainInput.setInputListener(this);
		// Turning off long clicks keeps the standard text-selection and copy/paste actions from
		// appearing on the password fields.
		oldPwdInput.setLongClickable(false);
		newPwdInput.setLongClickable(false);
		newPwdAgainInput.setLongClickable(false);

		addOnclickListener(nextButton);
		addOnclickListener(forgetPwdButton);
		addOnclickListener(remindAccountButton);
		setTitle(R.string.mp_modify_pay_pwd);
		setClickActionListener(this);
		// Starts disabled to match three empty fields; only onTextChanged2 turns it on.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs, and initView looks up all of its
		// child views through rootView.
		rootView = inflater.inflate(R.layout.fragment_modify_pay_pwd, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		// Success events for other tags are ignored; the activity finishes only after loadUserInfo
		// reports success.
		if (event.tag.equals(tag)) {
			AppStatus.getInstance().loadUserInfo(payActivity, new HostHelper.NoOpCallback() {
				@Override
				public void onSuccess(String responseString) {
					payActivity.finish();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs each field's validity check whenever the fragment comes back to the foreground,
		// for example after returning from ForgetPayPwdAct.
		resetInputs();
	}
}
