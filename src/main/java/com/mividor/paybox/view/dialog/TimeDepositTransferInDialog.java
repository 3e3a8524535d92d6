/*
 * A fragment dialog that shows a transfer amount and takes a payment password, passing it to the
 * host activity once the grid is complete. The host must implement OnPasswordInputListener;
 * onAttach stores it and onDetach clears it. The "transferMoney", "financId" and "limitedNumber"
 * arguments are read in onActivityCreated. The cancel image asks for confirmation through a
 * TradeConfirmDialog before closing.
 */
package com.mividor.paybox.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.GridPasswordView;

public class TimeDepositTransferInDialog extends DialogFragment implements View.OnClickListener, DoneListener {

    private TextView moneyText;
    private ImageView cancelImg;
    private GridPasswordView passwordView;
    private RelativeLayout payMethodLayout;
    private TextView accountText;

    private OnPasswordInputListener listener;
    private TradeConfirmDialog confirmDialog;
    private BankCard bankCard;
    private String financId;
    private String transferMoney;
    private String limitedNumber;
    private Context context;

    private String extraValue;
    private String extraText1;
    private String extraText2;
    private String extraText3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.style_define_dialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transfer_in_pwd_dialog, null);
    }

    public static interface OnPasswordInputListener {

        public void onPasswordInput(String password);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs before the fields below are filled and reads "transferMoney" straight
        // from the arguments, so that argument must be present or toString throws.
        initViews(getView());
        context = getActivity();

        financId = getArguments().getString("financId");
        transferMoney = getArguments().getString("transferMoney");
        limitedNumber = getArguments().getString("limitedNumber");
    }

    /**
     * Works only after onActivityCreated has bound accountText.
     */
    public void setAccountText(String type) {
        accountText.setText(type);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnPasswordInputListener) {
            listener = (OnPasswordInputListener) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void initViews(View view) {
        moneyText = (TextView) view.findViewById(R.id.dialog_transfer_money);
        cancelImg = (ImageView) view.findViewById(R.id.cancel_dialog);
        passwordView = (GridPasswordView) view.findViewById(R.id.gv_password);
        payMethodLayout = (RelativeLayout) view.findViewById(R.id.pay_method_layout);
        accountText = (TextView) view.findViewById(R.id.final_pay_account);

        moneyText.setText("￥" + getArguments().get("transferMoney").toString());
        cancelImg.setOnClickListener(this);
        passwordView.setCompleteListener(this);
        payMethodLayout.setOnClickListener(this);
    }

    @Override
    public void onDone() {
        listener.onPasswordInput(passwordView.getPassword().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_dialog: {
                // Each press builds a new confirm dialog. Its cancel closes only itself, while its
                // OK closes this fragment dialog and then itself.
                confirmDialog = new TradeConfirmDialog(getActivity());
                confirmDialog.setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setOkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
            }
            default:
                break;
        }
    }
}
