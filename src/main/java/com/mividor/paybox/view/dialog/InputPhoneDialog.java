/*
 * A fragment dialog that shows a masked bank card number and collects the phone number reserved
 * with that bank, then hands it to the host activity. The host must implement
 * OnPhoneInputListener, which onAttach checks. The card number comes from the "cardNo" argument,
 * and the views are bound in onActivityCreated. The confirm button is enabled only while the field
 * holds exactly 11 characters; pressing it passes the trimmed text to the host and dismisses the
 * dialog. The hint icon opens a CreditBindDialog.
 */
package com.mividor.paybox.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class InputPhoneDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

    private ImageView backImg;
    private TextView cardNoText;
    private EditText phoneEdit;
    private Button ensureButton;
    private ImageView phoneAttenImg;
    private OnPhoneInputListener listener;

    public static interface OnPhoneInputListener {

        public void onPhoneInput(String phone);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.style_define_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_phone_dialog_fragment, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, rather than at the first button press, if the host cannot receive
        // the result.
        if (activity instanceof OnPhoneInputListener) {
            listener = (OnPhoneInputListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    private void initViews(View view) {
        backImg = (ImageView) view.findViewById(R.id.dialog_back);
        phoneEdit = (EditText) view.findViewById(R.id.input_no);
        ensureButton = (Button) view.findViewById(R.id.ensure_btn);
        cardNoText = (TextView) view.findViewById(R.id.card_no);
        phoneAttenImg = (ImageView) view.findViewById(R.id.phone_atten_credit_img);

        // Requires a "cardNo" argument of at least four characters. The middle is replaced by six
        // asterisks whatever its length, so "1234567890123456" shows as "1234******3456".
        String bankCardNo = getArguments().getString("cardNo");
        String maskBankCard = bankCardNo.substring(0, 4) + "******" + bankCardNo.substring(bankCardNo.length() - 4);
        cardNoText.setText(maskBankCard);

        // The button starts disabled, and afterTextChanged is the only place that enables it.
        ensureButton.setEnabled(false);
        phoneAttenImg.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        ensureButton.setOnClickListener(this);
        backImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_back: {
                dismiss();
                break;
            }
            case R.id.ensure_btn: {
                // The text is trimmed here, but the length check counts the raw text, so
                // surrounding spaces count toward the 11.
                listener.onPhoneInput(phoneEdit.getText().toString().trim());
                dismiss();
                break;
            }
            case R.id.phone_atten_credit_img: {
                showPhoneTipDialog("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留、手机号忘记或者已停用，请联系银行客服更新处理", R.drawable.credit_attention_phone);
                break;
            }
            default:
                break;
        }
    }

    private void showPhoneTipDialog(String txt1, String txt2, int resId) {
        CreditBindDialog creditDialog = new CreditBindDialog(getActivity());
        creditDialog.setTitleAndContent(txt1, txt2);
        creditDialog.setImageRes(resId);
        creditDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = phoneEdit.getText().toString();
        int length = phone.length();
        // Exactly 11 characters turns the button green and enables it; 10 or 12 grey it out and
        // disable it again. Only the length is checked, not whether the characters are digits.
        if (length == 11) {
            ensureButton.setBackgroundResource(R.drawable.shape_green_bg);
            ensureButton.setEnabled(true);
        } else {
            ensureButton.setBackgroundResource(R.drawable.shape_gray);
            ensureButton.setEnabled(false);
        }
    }
}
