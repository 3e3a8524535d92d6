/*
 * Identity-confirmation page of the forget-login-password flow. On next, the typed ID number is
 * checked with Validator.isIdNumberValid. If it is valid, ForgetLoginPwdAct gets its completion
 * text and moves to the second fragment slot. The number itself is not handed to the activity;
 * only the validation result decides whether the page advances.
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

public class IdNumberFragment extends BaseFragment implements BaseFragment.ClickActionListener {
    private ForgetLoginPwdAct activity;
    private Button nextButton;
    private EditText idEdit;

    @Override
    public void initView() {
        // The cast means this fragment can only be hosted by ForgetLoginPwdAct.
        activity = (ForgetLoginPwdAct) context;
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        idEdit = (EditText) rootView.findViewById(R.id.id_edit);
        addOnclickListener(nextButton);
        setTitle(R.string.mo_confirm_identity);
        setClickActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_id_number, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()) {
        // Back closes the whole activity instead of returning to an earlier fragment.
        case R.id.head_back:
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
            String idNumber = idEdit.getText().toString();
            // An invalid number leaves the page where it is; nothing here marks the plain
            // EditText.
            if (Validator.isIdNumberValid(activity, idNumber)) {
                // 如果身份证号正确，进入下一页
                activity.setCompleteText(getString(R.string.mp_complete_phone));
                activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
            }
            break;
        default:
            break;
        }
    }

}
