/*
 * Builds a two-button confirmation dialog from a fixed layout, and subclasses decide which of the
 * title, cancel and confirm views show and what each button does. The constructor inflates the
 * layout and looks up the views. It then asks the three visibility hooks once and wires both
 * buttons to one shared listener, which dismisses the dialog before calling onCancel or onConfirm.
 * The text setters only change view contents afterwards, so visibility is fixed at construction.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public abstract class BindBankAttentionDialog extends Dialog {

    private TextView titleText;
    private TextView contentText;
    private TextView cancelText;
    private TextView confirmText;
    private ImageView dividerImg;

    /**
     * Both buttons share this listener. It dismisses the dialog before running the hook, so the
     * hook always runs with this dialog already closing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_bind_dialog: {
                    dismiss();
                    onCancel();
                    break;
                }
                case R.id.com_bind_dialog: {
                     dismiss();
                    onConfirm();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public BindBankAttentionDialog(Context context) {
        super(context, R.style.style_bind_dialog);
         setContentView(R.layout.bind_bank_attention_dialog);
        titleText = (TextView) findViewById(R.id.title_bind_dialog);
        contentText = (TextView) findViewById(R.id.context_bind_dialog);
        cancelText = (TextView) findViewById(R.id.cancel_bind_dialog);
        confirmText = (TextView) findViewById(R.id.com_bind_dialog);
        dividerImg = (ImageView) findViewById(R.id.line_bettween_cancel_com);

        // These abstract hooks run inside the superclass constructor, before a subclass's own
        // field initialisers have run. Their results must therefore not depend on subclass
        // instance fields.
        if (isTitleVisible()) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (isConfirmVisible()) {
            confirmText.setVisibility(View.VISIBLE);
        }else {
            confirmText.setVisibility(View.GONE);
        }
        if (isCancelVisible()) {
            cancelText.setVisibility(View.VISIBLE);
        }else {
            cancelText.setVisibility(View.GONE);
        }
        cancelText.setOnClickListener(clickListener);
        confirmText.setOnClickListener(clickListener);
    }

    public void setContentTextSize(float txtSize) {
        contentText.setTextSize(txtSize);
    }

    public void setTitleTextRes(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String txt) {
        titleText.setText(txt);
    }

    public void setConfirmTextRes(int resId) {
        confirmText.setText(resId);
    }

    public void setContentText(String txt) {
        contentText.setText(txt);
    }

    public void setCancelTextRes(int resId) {
        cancelText.setText(resId);
    }

    public void setConfirmText(String txt) {
        confirmText.setText(txt);
    }

    public void setCancelText(String txt) {
        cancelText.setText(txt);
    }

    @Override
    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public abstract boolean isTitleVisible();
    public abstract boolean isCancelVisible();
    public abstract boolean isConfirmVisible();
    public abstract void onCancel();
    public abstract void onConfirm();

}
