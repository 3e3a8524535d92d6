/*
 * Shows a fixed warning layout whose only wired control is the OK text. The caller supplies its
 * handler through setOkClickListener, and the dialog does not dismiss itself.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class PayPwdWarningDialog extends Dialog {

    private TextView okText;

    public PayPwdWarningDialog(Context context) {
        super(context, R.style.style_bind_dialog);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and set through the superclass.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.alert_pay_pwd_warning, null);
        okText = (TextView) inflate.findViewById(R.id.tv_ok);

        super.setContentView(inflate);
    }

    public void setSecondaryClickListener(View.OnClickListener listener) {
    }

    public void setOkClickListener(View.OnClickListener listener) {
        okText.setOnClickListener(listener);
    }

}
