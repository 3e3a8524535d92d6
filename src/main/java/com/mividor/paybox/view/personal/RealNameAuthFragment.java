/*
 * Collects a real name and an ID card number, validates them and submits them for identity
 * verification with HostHelper.request under this fragment's tag. The next button stays gray and
 * unclickable until both fields are non-empty. A click on it runs validateInputs and, when that
 * passes, buildRequest. A SuccessEvent with the same tag reloads user info and then finishes the
 * hosting RealNameAuthAct, which initView stores in authActivity for all later calls.
 */
package com.mividor.paybox.view.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.personal.RealNameAuthAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 *
 * 模块: 实名认证
 */
public class RealNameAuthFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {
	/**
	 * Serves as both the request tag and the event filter in onEventMainThread; only success
	 * events carrying this string are handled here.
	 */
	private final String tag = "DebitCardFragment";
	private Button nextButton;
	private CaptchaCountDown dialog;
	private ForkEditText nameInput, idNumInput; //姓名、身份证
	private RealNameAuthAct authActivity;

	/**
	 * Checks both fields without short-circuiting, so each invalid one gets its error state. The
	 * name check here passes true to isChinese, while the focus check passes false.
	 */
	private Boolean validateInputs() {
		boolean result = true;
		String idNum = idNumInput.getText().toString();
		String realName = nameInput.getText().toString();
		if(!Validator.isChinese(authActivity, realName, true)) { nameInput.showErrorState(); result = false; }
		if(!Validator.isIdNumberValid(authActivity, idNum)) { idNumInput.showErrorState(); result = false; }
		return result;
	}

	public void refreshInputs() {
		nameInput.checkInputValidity();
		idNumInput.checkInputValidity();
	}

	@Override
	public void beforeClick(View v) {
		// Only the next button is registered in initView, so this is the one case handled; a
		// failed validation sends nothing.
		switch (v.getId()) {
			case R.id.bind_card_next:
				if(validateInputs()){
					HostHelper.request(authActivity, AppConfig.verifyIdentityUrl, tag, buildRequest());
				}
				break;
		}
	}

	@Override
	public void onFocusChanged(View v, boolean hasFocus) {
		// Runs on focus gain and loss alike because hasFocus is not read; only the field whose
		// focus changed is checked and marked.
		if (v == idNumInput) {
			String cardNumValue = idNumInput.getText().toString();
			if (!Validator.isIdNumberValid(authActivity, cardNumValue)) {
				idNumInput.showErrorState();
			}
		} else if (v == nameInput) {
			String cardUserNameValue = nameInput.getText().toString();
			if (!Validator.isChinese(authActivity, cardUserNameValue, false)) {
				nameInput.showErrorState();
			}
		}
	}

	@Override
	public void onTextChanged2(EditText input) {
		boolean enable = true;
		if (Validator.isEmpty(nameInput.getText().toString()) || Validator.isEmpty(idNumInput.getText().toString())) {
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

	public g buildRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_verifyIdentity");
        // Both values are sent exactly as typed, with no trimming.
        params.put("user_real_name", nameInput.getText().toString());
        params.put("user_id_card", idNumInput.getText().toString());
        g requestParams = new g(params);
        return requestParams;

	}

	@Override
	public void afterClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				// Back from the header closes the whole activity rather than swapping fragments.
				authActivity.finish();
				break;
	
			default:
				break;
		}
	}

	@Override
	public void initView() {
		// The host activity must be a RealNameAuthAct, or this cast throws ClassCastException.
		authActivity = (RealNameAuthAct) context;
		nextButton = (Button) rootView.findViewById(R.id.bind_card_next);
		nameInput = (ForkEditText) rootView.findViewById(R.id.card_user_name);
		idNumInput = (ForkEditText) rootView.findViewById(R.id.user_id_num);
		nameInput.setIcons(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		nameInput.setInputListener(this);
		idNumInput.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
		idNumInput.setInputListener(this);
		setTitle(R.string.name_auth);
		addOnclickListener(nextButton);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs, and initView looks up its fields
		// through rootView.
		rootView = inflater.inflate(R.layout.fragment_real_name_auth, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		if (event.tag.equals(tag)) {
			// The activity finishes only after loadUserInfo reports success.
			AppStatus.getInstance().loadUserInfo(authActivity, new HostHelper.NoOpCallback() {
				@Override
				public void onSuccess(String responseString) {
					authActivity.finish();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs both fields' validity checks each time the fragment returns to the foreground.
		refreshInputs();
	}

	@Override
	public void onStop() {
		super.onStop();
		// resetButton is called only when dialog has been set.
		if (dialog != null) {
			dialog.resetButton();
		}
	}
}
