/*
 * Wraps a GridPasswordView in a dialog with a cancel image. The caller registers a DoneListener
 * for when entry finishes, reads the value with getPassword, and decides what cancel does, since
 * the dialog sets no handler of its own.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrenia.ddp.R;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.GridPasswordView;

public class PasswordDialog extends Dialog {

    private ImageView cancelImg;
    private GridPasswordView passwordView;

    public PasswordDialog(Context context) {
        super(context, R.style.style_define_dialog);
        initViews();
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.alert_pwd_dialog, null);
        cancelImg = (ImageView) inflate.findViewById(R.id.cancel_dialog);
        passwordView = (GridPasswordView) inflate.findViewById(R.id.gv_password);

        // Calls the superclass directly; the overrides below only delegate, so the effect would be
        // the same either way.
        super.setContentView(inflate);
    }

    public String getPassword() {
        return passwordView.getPassword();
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelImg.setOnClickListener(listener);
    }

    public void setPasswordListener(DoneListener listener){
        passwordView.setCompleteListener(listener);
    }

    @Override
    public void setContentView(int resID) {
        super.setContentView(resID);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View contentView,
                               ViewGroup.LayoutParams params) {
        super.setContentView(contentView, params);
    }


}
