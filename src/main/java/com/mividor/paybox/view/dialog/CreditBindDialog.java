/*
 * Displays a title, a message and a picture, with a single cancel text that dismisses the dialog.
 * Callers fill it with setTitleAndContent and setImageRes before showing it, as InputPhoneDialog
 * does for its phone hint.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class CreditBindDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private TextView cancelText;
    private ImageView img;

    public CreditBindDialog(Context context) {
        super(context, R.style.style_bind_dialog);
        setContentView(R.layout.credit_bind_dialog);
        titleText = (TextView) findViewById(R.id.credit_dialog_title);
        contentText = (TextView) findViewById(R.id.credit_dialog_context);
        cancelText = (TextView) findViewById(R.id.credit_dialog_cancel);
        img = (ImageView) findViewById(R.id.credit_dialog_img);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The first argument goes to the title view and the second to the message view.
     */
    public void setTitleAndContent(String txt1, String txt2) {
        titleText.setText(txt1);
        contentText.setText(txt2);
    }

    public void setImageRes(int resId) {
        img.setImageResource(resId);
    }
}
