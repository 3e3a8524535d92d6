/*
 * Collects an amount to transfer out of the time deposit product and confirms it with a password
 * before showing the result screen. Each edit runs afterTextChanged, which greys out and disables
 * the confirm button while the trimmed input is blank. Tapping confirm builds a new PasswordDialog
 * with this activity as its DoneListener. onDone then opens TimeDepositsTraInResultAct with a
 * ready-made transferred-out message and closes this screen. Cancelling the password dialog raises
 * a TradeConfirmDialog: its OK closes both dialogs, and its cancel closes only itself, returning
 * to password entry.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.view.dialog.TradeConfirmDialog;
import com.mividor.paybox.widget.DoneListener;

public class TimeDepTraOutActivity extends BaseActivity implements TextWatcher, View.OnClickListener, DoneListener {

	private EditText amountInput;
	private Button confirmButton;
	/**
	 * Created again on every confirm tap. The tip dialog's OK handler dismisses it, and that
	 * handler can run only after the password dialog's cancel button has opened the tip.
	 */
	private PasswordDialog confirmDialog;
	private TradeConfirmDialog tipDialog;

	private void initViews() {
		setTitleString(this, R.string.time_deposits_transfer_out);
		setBackBtnOnClick(this, this);
		amountInput = (EditText) findViewById(R.id.transfer_out_input);
		confirmButton = (Button) findViewById(R.id.transfer_out_ensure);
		confirmButton.setOnClickListener(this);
		amountInput.addTextChangedListener(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 输入金额时，调整button的背景颜色
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (Validator.isEmpty(amountInput.getText().toString().trim())) {
			confirmButton.setBackgroundResource(R.drawable.shape_gray);
			confirmButton.setClickable(false);
		} else {
			int bg = 0;
			// Channel lists are matched with indexOf on one comma-joined string, so any channel
			// name that appears inside that string matches. Channels in neither list leave bg at
			// 0.
			if ("ssf,ws,pay91,xpzf,tts,jzg,jzg_,ddp,ddp_m".indexOf(AppConfig.channelName) != -1) {

				bg = R.drawable.shape_green_bg;

			} else if ("gongfu,jsb,yzf,kfb".indexOf(AppConfig.channelName) != -1) {

				bg = R.drawable.shape_blue_bg;
			}
			confirmButton.setBackgroundResource(bg);
			confirmButton.setClickable(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	private void showTipDialog() {
		tipDialog = new TradeConfirmDialog(this);
		tipDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		tipDialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				confirmDialog.dismiss();
			}
		});
		tipDialog.show();
	}

	@Override
	public void onDone() {
		Intent intent = new Intent(this, TimeDepositsTraInResultAct.class);
		// The result screen shows this extra instead of its own transfer-in text; for example,
		// input " 200 " becomes 成功转出200元.
		intent.putExtra("transfer_in_out_money", "成功转出" + amountInput.getText().toString().trim() + "元");
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.transfer_out_ensure:
				confirmDialog = new PasswordDialog(this);
				confirmDialog.setPasswordListener(this);
				confirmDialog.setCancelClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTipDialog();
					}
				});
				confirmDialog.show();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_dep_trans_out);
		initViews();
		ActivityCollector.addStackedActivity(this);
	}
}
