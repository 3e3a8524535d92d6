/*
 * Displays a signature bitmap in a dialog with a cancel icon. The constructor inflates the layout,
 * and the two setters fill the image and attach the caller's cancel action; closing the dialog on
 * cancel is left to that listener.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrenia.ddp.R;

public class SalesSlipDialog extends Dialog {

	private ImageView signImage;
	private LinearLayout imageLayout;
	private ImageView cancelButton;

	public SalesSlipDialog(Context context) {
		super(context, R.style.style_define_dialog);
		initViews();
	}

	public void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.sales_slip_dialog, null);
		signImage = (ImageView) view.findViewById(R.id.img_sign);
		imageLayout = (LinearLayout) view.findViewById(R.id.img_layout);
		cancelButton = (ImageView) view.findViewById(R.id.cancel_dialog);
		super.setContentView(view);
	}

	public void setSignBitmap(Bitmap bitmap) {
		// Replaces whatever image was shown before with the given bitmap.
		signImage.setImageBitmap(bitmap);
	}

	public void setCancelClickListener(View.OnClickListener clickListener) {
		cancelButton.setOnClickListener(clickListener);
	}
}
