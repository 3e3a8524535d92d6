/*
 * Last page of the flow, where the new login password is typed twice and submitted. The next
 * button is enabled only while both fields are non-empty. On click, each field's format is
 * checked, the two values are compared only when both formats pass, and a c_resetLoginPwd request
 * carrying the first field is sent with this fragment's tag. A success event with that tag closes
 * ForgetLoginPwdAct. The check icon flips passwordVisible, which picks both the transformation
 * method for the two fields and the icon drawable.
 */
package com.mividor.paybox.view.personal.forgetloginpwd;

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
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class NewLoginPwdFragment extends BaseFragment implements
        BaseFragment.ClickActionListener, ForkEditText.InputListener {
    private ForgetLoginPwdAct activity;
    private Button nextButton;
    private ForkEditText newPwdEdit;
    private ForkEditText newPwdAgainEdit;
    private ImageView remindCheckIcon;
    /**
     * The same string is passed to HostHelper.request and compared in onEventMainThread, so
     * success events with other tags are ignored here.
     */
    private final String tag = "NewLoginPwdFragment";
    /**
     * Applied through hidePassword when true and showPassword when false, so true shows the
     * characters as typed and false masks them.
     */
    private boolean passwordVisible = false;//密码是否可见


    @Override
    public void initView() {
        activity = (ForgetLoginPwdAct) context;
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        newPwdEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd);
        newPwdAgainEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);
        remindCheckIcon = (ImageView) rootView.findViewById(R.id.remind_account);
        addOnclickListener(nextButton);
        addOnclickListener(remindCheckIcon);
        setTitle(R.string.forget_pass_newpass);
        newPwdEdit.setIcons(R.drawable.lock_btn_bg, R.drawable.lock_e,
                R.drawable.lock_s);
        newPwdEdit.setInputListener(this);
        newPwdAgainEdit.setIcons(R.drawable.lock_btn_bg, R.drawable.lock_e,
                R.drawable.lock_s);
        newPwdAgainEdit.setInputListener(this);
        

        // Long presses are disabled on both password fields, which removes the usual way to open
        // the text selection menu on them.
        newPwdEdit.setLongClickable(false);
        newPwdAgainEdit.setLongClickable(false);
        // The icon and transformation come from the initial false value, so the page opens masked
        // with the hook_n icon.
        remindCheckIcon.setBackgroundResource(passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
        if(passwordVisible){
        	hidePassword();
        }else{
        	showPassword();
        }
        
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
        setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_login_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        if (event.tag.equals(tag)) {
            // getBooleanDefaultTrue treats a missing LoginActState entry as true.
            boolean isLoginComeInto = Boolean.valueOf(PrefsHelper.getInstance()
					.getBooleanDefaultTrue("eeepay_login", activity, "LoginActState"));
            if (isLoginComeInto) {
				PrefsHelper.getInstance().putString("eeepay_login", activity, "LoginPwd",
						newPwdAgainEdit.getText().toString());
            }
            // The activity finishes on success whether or not the flag was set.
            activity.finish();
        }
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            // Back here returns to the first fragment slot instead of finishing, unlike the
            // earlier pages.
            activity.replaceFragment(BaseFragmentActivity.FragmentSlot.FIRSTFRAGMENT);
            break;

        default:
            break;
        }
    }

    @Override
    public void beforeClick(View v) {
        switch (v.getId()) {
        case R.id.next_btn:
            String newPwdEditStr = newPwdEdit.getText().toString();
            String newPwdAgainEditStr = newPwdAgainEdit.getText().toString();

            boolean trueOrFalse1 = true;
            boolean trueOrFalse2 = true;
            boolean trueOrFalse3 = true;
            // Both format checks always run, so both fields can show their error state together.
            if (!Validator.isPasswordFormatValid(activity,
                    newPwdEditStr, true)) {
                trueOrFalse1 = false;
                newPwdEdit.showErrorState();
            }
            if (!Validator.isPasswordFormatValid(activity,
                    newPwdAgainEditStr, true)) {
                trueOrFalse2 = false;
                newPwdAgainEdit.showErrorState();
            }
            // isPasswordSame runs only when both formats pass. If the first field fails format,
            // the two values are never compared and nothing is sent.
            if (trueOrFalse1 && trueOrFalse2) {
                trueOrFalse3 = Validator.isPasswordSame(this.activity,
                        newPwdEditStr, newPwdAgainEditStr);
            }
            if (trueOrFalse1 && trueOrFalse2 && trueOrFalse3) {
                // Only newPwdEdit's text goes into the request; the second field exists to confirm
                // it.
                HostHelper.request(activity, AppConfig.resetLoginPwdUrl, tag, buildRequestParams());
            }
            break;
        case R.id.remind_account:
			passwordVisible = !passwordVisible;
			if(passwordVisible){
				hidePassword();
			}else{
				showPassword();
			}
            remindCheckIcon.setBackgroundResource(passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
            // resetInputs reruns each field's validity check after the transformation change.
            resetInputs();
			break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetInputs();
    }
    @Override
    public void onStart() {
    	super.onStart();
    }

	@Override
	public void onStop() {
		super.onStop();
	}

    /**
     * builder the http params Map
     */
    public g buildRequestParams() {
        // Only tradeId and new_pwd are put in the parameters; nothing from the earlier pages is
        // added here.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_resetLoginPwd");
        params.put("new_pwd", newPwdEdit.getText().toString());
        g rParams = new g(params);
        return rParams;
    }

    @Override
    public void onFocusChanged(View v, boolean hasFocus) {
        // 焦点变化事件
        if (v == newPwdEdit) {
            // false is passed here while the click check passes true; what that argument changes
            // lives in Validator.
            if (!Validator.isPasswordFormatValid(activity, newPwdEdit.getText().toString(), false)) {
                newPwdEdit.showErrorState();
            }
        } else if (v == newPwdAgainEdit) {
            if (!Validator.isPasswordFormatValid(activity, newPwdAgainEdit.getText().toString(), false)) {
                newPwdAgainEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText et) {
        // Only emptiness gates the button; format and equality wait for the click.
        if (Validator.isEmpty(newPwdEdit.getText().toString())
                || Validator.isEmpty(newPwdAgainEdit.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        }
    }

	public void resetInputs() {
    	// 初始化输入框状态
    	newPwdEdit.checkInputValidity();
    	newPwdAgainEdit.checkInputValidity();
	}
	
    /**
     * PasswordTransformationMethod masks every character in both fields.
     */
    public void showPassword(){
    	newPwdEdit.setTransformationMethod(PasswordTransformationMethod
    			.getInstance());
    	newPwdAgainEdit.setTransformationMethod(PasswordTransformationMethod
    			.getInstance());
    }
    
    
    /**
     * HideReturnsTransformationMethod only replaces line breaks, so the typed characters appear as
     * they are.
     */
    public void hidePassword(){
    	newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
    			.getInstance());
    	newPwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod
    			.getInstance());
    }
}
