/*
 * Lets the user change the login password by entering the old password and the new one twice. Next
 * stays grey and unclickable until all three fields hold text. A click then checks each field's
 * format and that the two new entries match, and only then sends a c_modifyLoginPwd request tagged
 * with TAG. The SuccessEvent with that tag shows a toast and closes the activity. A tick icon
 * switches all three fields between masked and plain text, and each field shows its clear icon
 * only while it has focus and is not empty.
 */
package com.mividor.paybox.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.activity.personal.ModifyLoginPwdAct;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.NormalEditText;

import java.util.HashMap;

public class ModifyLoginPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		NormalEditText.EditTextListener{

	/**
	 * 输入旧密码
	 */
	private NormalEditText oldPwdEdit;

	/**
	 * 输入新密码
	 */
	private NormalEditText newPwdEdit;

	/**
	 * 再次输入新密码
	 */
	private NormalEditText confirmPwdEdit;

	private ModifyLoginPwdAct activity;

	private ImageView remindIcon;
	private Button nextButton;
	private Button forgetPwdButton;

	private final String TAG = "ModifyLoginPwdFragment";

	private boolean remindChecked = false;

	public void refreshState() {

	}

	/**
	 * Checks run in order and stop at the first failure: old, new and confirmation format, then
	 * whether the two new entries are the same.
	 */
	private Boolean validateInputs() {
		String oldPwd = oldPwdEdit.getText().toString();
		String newPwd = newPwdEdit.getText().toString();
		String confirmPwd = confirmPwdEdit.getText().toString();

		if (!Validator.isPasswordFormatValid(activity, oldPwd, true)) {
			return false;
		} else if (!Validator.isPasswordFormatValid(activity, newPwd, true)) {
			return false;
		} else if (!Validator.isPasswordFormatValid(activity, confirmPwd, true)) {
			return false;
		} else {
			if (Validator.isPasswordSame(activity, newPwd, confirmPwd)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void beforeClick(View view) {
		switch (view.getId()) {
			case R.id.next_btn: // 下一步
				if(validateInputs()) {
					// The completion text is set on the activity before the request is sent.
					activity.setCompleteText(getString(R.string.mp_complete_phone));
					HostHelper.request(activity, AppConfig.modifyLoginPwdUrl, TAG, buildParams());
				}
				break;
			case R.id.remind_account: // 显示/隐藏密码
				// The flag flips on each tap and drives both the masking of the fields and the
				// icon image.
				remindChecked = !remindChecked;
				if(remindChecked){
					showPasswords();
				}else{
					hidePasswords();
				}
				remindIcon.setBackgroundResource(remindChecked ? R.drawable.hook_s
						: R.drawable.hook_n);
				refreshState();
				break;
			case R.id.forget_pwd:
				Intent intent = new Intent();
				intent.putExtra("login_page", "forget_pwd");
				intent.setClass(activity, ForgetLoginPwdAct.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onEditFocusChange(View v, boolean hasFocus) {
		// A field that loses focus always hides its clear icon, even when it holds text.
		if(hasFocus){
			String text = ((NormalEditText)v).getText().toString();
			if(!TextUtils.isEmpty(text)){
				((NormalEditText)v).showClearIcon(R.drawable.fork);
			}else{
				((NormalEditText)v).hideClearIcon();
			}
		}else{
			((NormalEditText)v).hideClearIcon();
		}
	}

	@Override
	public void onEditTextChange(EditText v) {
		// Runs on every edit of any field, so Next is disabled or enabled as soon as one of the
		// three becomes empty or filled.
		if(Validator.isEmpty(oldPwdEdit.getText().toString())||Validator.isEmpty(newPwdEdit.getText().toString())||Validator.isEmpty(confirmPwdEdit.getText().toString())){
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}else{
			nextButton.setBackgroundResource(R.drawable.shape_green_bg);
			nextButton.setClickable(true);
		}
		// Only the field that changed has its clear icon updated.
		if(TextUtils.isEmpty(v.getText().toString())){
			((NormalEditText)v).hideClearIcon();
		}else{
			((NormalEditText)v).showClearIcon(R.drawable.fork);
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

	public void hidePasswords(){
		// PasswordTransformationMethod masks the characters; HideReturnsTransformationMethod, used
		// below, shows them as typed.
		oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void showPasswords(){
		oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}

	public g buildParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_modifyLoginPwd");
		params.put("old_pwd", oldPwdEdit.getText().toString());
		// new_pwd is read from the confirmation field.
		params.put("new_pwd", confirmPwdEdit.getText().toString());
		return new g(params);
	}

	@Override
	public void initView() {
		activity = (ModifyLoginPwdAct) context;
		setBackBtnVisible();
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		forgetPwdButton = (Button) rootView.findViewById(R.id.forget_pwd);
		oldPwdEdit = (NormalEditText) rootView.findViewById(R.id.old_pwd);
		newPwdEdit = (NormalEditText) rootView.findViewById(R.id.new_pwd);
		confirmPwdEdit = (NormalEditText) rootView.findViewById(R.id.new_pwd_again);
		oldPwdEdit.setEditTextListener(this);
		newPwdEdit.setEditTextListener(this);
		confirmPwdEdit.setEditTextListener(this);

		// Turning off long-click stops the long-press text actions from opening on the password
		// fields.
		oldPwdEdit.setLongClickable(false);
		confirmPwdEdit.setLongClickable(false);
		newPwdEdit.setLongClickable(false);

		remindIcon = (ImageView) rootView.findViewById(R.id.remind_account);
		addOnclickListener(remindIcon);
		addOnclickListener(nextButton);
		addOnclickListener(forgetPwdButton);
		setTitle(R.string.mo_login_pwd);
		setClickActionListener(this);
		// Next starts disabled until onEditTextChange sees all three fields filled.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_modify_login_pwd, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(EventMessages.SuccessEvent event) {
		// Success events from other requests carry other tags and are ignored.
		if (TAG.equals(event.tag)) {
			ToastUtils.showToastFromResource(getActivity(), R.string.mo_login_pwd_success);
			activity.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshState();
	}
}
