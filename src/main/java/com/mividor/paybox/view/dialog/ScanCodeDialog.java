/*
 * Shows a QR bitmap with an amount and a close icon. The constructor inflates the layout and keeps
 * references; callers supply the bitmap, the amount text and the close action, and the dialog
 * itself attaches no close handling.
 */
package com.mividor.paybox.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class ScanCodeDialog extends Dialog {

	private ImageView closeButton;
	private TextView moneyText;
	private ImageView qrImage;

	public ScanCodeDialog(Context context) {
		super(context, R.style.style_define_dialog);
		initViews();
	}

	@SuppressLint("InflateParams")
	public void initViews() {
		// Views are found on the inflated tree before it becomes the content view, so the setters
		// work right after construction.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.scancode_dialog, null);
		closeButton = (ImageView) view.findViewById(R.id.close_bt);
		moneyText = (TextView) view.findViewById(R.id.tv_code_money);
		qrImage = (ImageView) view.findViewById(R.id.iv_code);
		super.setContentView(view);
	}

	public void setQrBitmap(Bitmap bitmap) {
		qrImage.setImageBitmap(bitmap);
	}

	public void setCloseClickListener(View.OnClickListener clickListener) {
		closeButton.setOnClickListener(clickListener);
	}

	public void setMoney(String money) {
		moneyText.setText(money);
	}
}
