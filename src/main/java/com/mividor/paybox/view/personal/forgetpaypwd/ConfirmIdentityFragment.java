/*
 * Identity check screen for a forgotten payment password. It collects a bank card number, a name
 * and an ID number in three ForkEditText fields and checks them with Validator. Focus and text
 * events from each field come back to this fragment, which marks bad fields and enables the next
 * button only once all three are non-empty. Pressing next revalidates everything and, if all
 * checks pass, has the hosting ForgetPayPwdAct swap in the TWOFRAGMENT slot. No request is sent
 * from here.
 */
package com.mividor.paybox.view.personal.forgetpaypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.ForkEditText;

public class ConfirmIdentityFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.InputListener {

    private Button nextButton;

    private ForgetPayPwdAct activity;

    private ForkEditText bankNumEdit;
    private ForkEditText userNameEdit;
    private ForkEditText idNumEdit;

    /**
     * Runs all three checks without stopping at the first failure, so every bad field shows its
     * error state at once. For example, a wrong card number and a wrong ID both get marked, an
     * acceptable name does not, and false is returned.
     */
    private Boolean validateInputs() {
        boolean flag = true;

        if (!Validator.isBankCardNumber(activity, bankNumEdit.getText().toString())) {
            bankNumEdit.showErrorState();
            flag = false;
        }
        if (!Validator.isChinese(activity, userNameEdit.getText().toString(), true)) {
            userNameEdit.showErrorState();
            flag = false;
        }
        if (!Validator.isIdNumberValid(activity, idNumEdit.getText().toString())) {
            idNumEdit.showErrorState();
            flag = false;
        }
        if (flag) {
            return true;
        }
        return false;
    }

    @Override
    public void beforeClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                if (validateInputs()) {
                    activity.setCompleteText(getString(R.string.mp_complete_phone));
                    activity.replaceFragment(BaseFragmentActivity.FragmentSlot.TWOFRAGMENT);
                }
                break;
        }
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        if (view == bankNumEdit) {
            if (!Validator.isBankCardNumber(activity, bankNumEdit.getText().toString())) {
                bankNumEdit.showErrorState();
            }
        } else if (view == userNameEdit) {
            if (!Validator.isChinese(activity, userNameEdit.getText().toString(), false)) {
                userNameEdit.showErrorState();
            }
        } else if (view == idNumEdit) {
            if (!Validator.isIdNumberValid(activity, idNumEdit.getText().toString())) {
                idNumEdit.showErrorState();
            }
        }
    }

    @Override
    public void onTextChanged2(EditText editText) {
        if (!Validator.isEmpty(bankNumEdit.getText().toString()) && !Validator.isEmpty(userNameEdit.getText().toString()) && !Validator.isEmpty(idNumEdit.getText().toString())) {
            nextButton.setBackgroundResource(R.drawable.shape_bg);
            nextButton.setClickable(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setClickable(false);
        }
    }

    @Override
    public void afterClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                activity.finish();
                break;
        }
    }

    @Override
    public void initView() {
        // The cast requires the host context to be a ForgetPayPwdAct; any other host throws
        // ClassCastException. Each field gets its three icons and this fragment as its input
        // listener.
        activity = (ForgetPayPwdAct) context;
        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        bankNumEdit = (ForkEditText) rootView.findViewById(R.id.bank_num);
        userNameEdit = (ForkEditText) rootView.findViewById(R.id.user_name);
        idNumEdit = (ForkEditText) rootView.findViewById(R.id.id_num);
        bankNumEdit.setIcons(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
        bankNumEdit.setInputListener(this);
        userNameEdit.setIcons(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
        userNameEdit.setInputListener(this);
        idNumEdit.setIcons(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
        idNumEdit.setInputListener(this);

        addOnclickListener(nextButton);

        setTitle(R.string.mo_confirm_identity);
        setClickActionListener(this);

        //初始化时修改下一步的背景
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setClickable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container. rootView is set before super.onCreateView, so that call already sees
        // the inflated layout.
        rootView = inflater.inflate(R.layout.fragment_confirm_identity, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
