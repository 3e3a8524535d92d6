/*
 * Shows a dialog without a title bar and with a fixed message, which back presses and outside
 * touches cannot close; it has no close control, so the code that shows it must dismiss it.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.torrenia.ddp.R;

public class ProgressDialog2 extends Dialog{

	private TextView messageView;
	private String message;
	private Context context;
	
	public ProgressDialog2(Context context,String message) {
		super(context);
		this.context = context;
		this.message = message;
	}
	
	private void initViews() {
		messageView = (TextView) findViewById(R.id.dialog_progress_tv_message);
		messageView.setText(message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature is requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bracelet_dialog_progress);
		setCancelable(false);
		initViews();
	}
}
