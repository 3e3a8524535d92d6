/*
 * Builds a payment password dialog that shows an amount and an account, takes a password in a grid
 * input, and offers hooks for closing and for choosing a payment method. initViews inflates the
 * layout once in the constructor and keeps references to its views, and each setter then forwards
 * to one of them. The dialog attaches no behaviour of its own, so callers supply the close, method
 * and completion listeners.
 */
package com.mividor.paybox.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.GridPasswordView;

public class PasswordPayDialog extends Dialog {

	private GridPasswordView passwordView;

	private ImageView closeButton;

	private TextView amountText;

	private TextView accountText;

	private View payMethodLayout;

	public PasswordPayDialog(Context context) {
		super(context, R.style.style_define_dialog);
		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// Views are looked up on the inflated tree before it becomes the content view, so every
		// setter works as soon as the constructor returns.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.transfer_in_pwd_dialog, null);
		closeButton = (ImageView) view.findViewById(R.id.cancel_dialog);
		passwordView = (GridPasswordView) view.findViewById(R.id.gv_password);
		amountText = (TextView) view.findViewById(R.id.dialog_transfer_money);
		payMethodLayout = view.findViewById(R.id.pay_method_layout);
		accountText = (TextView) view.findViewById(R.id.final_pay_account);
		super.setContentView(view);
	}

	public String getAmount() {
		// Returns the displayed text, i.e. whatever setAmount last put there or the layout's
		// initial text.
		return amountText.getText().toString();
	}

	public void setPayMethodClickListener(View.OnClickListener clickListener) {
		payMethodLayout.setOnClickListener(clickListener);
	}

	public void setPasswordInputListener(DoneListener inputListener) {
		passwordView.setCompleteListener(inputListener);
	}

	public void setAmount(String amount) {
		amountText.setText(amount);
	}

	public String getPassword() {
		return passwordView.getPassword();
	}

	public void setCloseClickListener(View.OnClickListener clickListener) {
		closeButton.setOnClickListener(clickListener);
	}

	public void setAccount(String account) {
		accountText.setText(account);
	}
}
