/*
 * Sets the new payment password. Two ForkEditText fields take the password twice, a toggle icon
 * switches both between masked and plain text, and the next button stays gray until both are
 * filled. Next checks each password with Validator.isPasswordValid, checks that the two match,
 * then posts a c_resetPayPwd request tagged TAG. A SuccessEvent with that tag finishes the stacked
 * activities through ActivityCollector. Back returns the host to the FIRSTFRAGMENT slot instead of
 * closing it.
 */
package com.mividor.paybox.view.personal.forgetpaypwd;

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
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

public class NewPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {

    private final String TAG = "NewPayPwdFragment";

    private Button nextButton;

    private ImageView remindAccountIcon;

    private ForgetPayPwdAct activity;

    private ForkEditText newPwdEdit;
    private ForkEditText newPwdAgainEdit;
    /**
     * Starts false, so the first toggle shows plain text and sets the hook_s icon.
     */
    private boolean passwordVisible = false;

    /**
     * Both fields are checked and marked separately. A mismatch only makes the result false and
     * marks neither field, so two valid but different passwords return false with no field in
     * error state.
     */
    private Boolean validateInputs() {
        boolean flag = true;

        if (!Validator.isPasswordValid(activity, newPwdEdit.getText().toString(), true)) {
            newPwdEdit.showErrorState();
            flag = false;
        }
        if (!Validator.isPasswordValid(activity, newPwdAgainEdit.getText().toString(), true)) {
            newPwdAgainEdit.showErrorState();
            flag = false;
        }
        if (!Validator.isPasswordSame(activity, newPwdEdit.getText().toString(), newPwdAgainEdit.getText().toString())) {
            flag = false;
        }
        if (flag) {
            return true;
        }
        return false;
    }

    //重置控件的状态
    public void resetErrors() {
        newPwdEdit.checkInputValidity();
        newPwdAgainEdit.checkInputValidity();
    }

    @Override
    public void beforeClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validateInputs()) {
                    HostHelper.request(activity, AppConfig.resetPayPwdUrl, TAG, buildRequest());
                }
                break;
            case R.id.remind_account:
                // Flips the flag first, then applies the matching transformation to both fields
                // and the matching icon. Since this is the only place passwordVisible changes, the
                // icon always reflects it.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    showPassword();
                } else {
                    hidePassword();
                }
                remindAccountIcon.setBackgroundResource(passwordVisible ? R.drawable.hook_s : R.drawable.hook_n);
                break;
        }
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        // Only the field whose focus changed is checked. The first field passes true as the last
        // argument, the second passes false.
        if (view == newPwdEdit) {
            if (!Validator.isPasswordValid(activity, newPwdEdit.getText().toString(), true)) {
                newPwdEdit.showErrorState();
            }
        } else if (view == newPwdAgainEdit) {
            if (!Validator.isPasswordValid(activity, newPwdAgainEdit.getText().toString(), false)) {
                newPwdAgainEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText) {
        // The button turns blue and clickable only when neither field is empty, regardless of
        // which field changed.
        if (!Validator.isEmpty(newPwdEdit.getText().toString()) && !Validator.isEmpty(newPwdAgainEdit.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    public void hidePassword() {
        // PasswordTransformationMethod masks the characters in both fields.
        newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // Back goes to the FIRSTFRAGMENT slot rather than finishing the activity, unlike
                // the other two fragments.
                activity.replaceFragment(BaseFragmentActivity.FragmentSlot.FIRSTFRAGMENT);
                break;
        }
    }

    public void showPassword() {
        // HideReturnsTransformationMethod shows the text as typed, so both passwords become
        // readable.
        newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        newPwdAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * Only the second field is sent, as new_pwd. This runs only after validateInputs has confirmed
     * the two fields match, so either field gives the same value.
     */
    public g buildRequest() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeId", "c_resetPayPwd");
        map.put("new_pwd", newPwdAgainEdit.getText().toString());
        return new g(map);
    }

    @Override
    public void initView() {
        // The cast requires a ForgetPayPwdAct host. The toggle icon and the next button are both
        // registered with addOnclickListener, matching the ids that beforeClick handles.
        activity = (ForgetPayPwdAct) context;
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        remindAccountIcon = (ImageView) rootView.findViewById(R.id.remind_account);
        addOnclickListener(remindAccountIcon);
        newPwdEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd);
        newPwdAgainEdit = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);

        newPwdEdit.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        newPwdEdit.setInputListener(this);
        newPwdAgainEdit.setIcons(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
        newPwdAgainEdit.setInputListener(this);
        addOnclickListener(nextButton);

        setTitle(R.string.forget_pass_newpass);
        setClickActionListener(this);

        //初始化时修改下一步的背景
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is assigned before super.onCreateView, so the base class call already has the
        // inflated layout.
        rootView = inflater.inflate(R.layout.fragment_new_pay_pwd, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
        // On a matching tag, finishStackedActivities is called instead of switching fragments.
        if (event.tag.equals(TAG)) {
            ActivityCollector.finishStackedActivities();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks both fields each time the fragment resumes.
        resetErrors();
    }
}
