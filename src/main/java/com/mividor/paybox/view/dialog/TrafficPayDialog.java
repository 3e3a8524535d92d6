/*
 * A dialog showing a price and balance with a password field, whose recharge button either
 * forwards the password to PaymentCallback or, during the final two days of the current month,
 * opens TrafficAttentionDialog instead. The close and recharge buttons share one listener that
 * branches on view id. Each recharge tap recomputes the month's last two dates, so the check
 * follows the month in which the tap happens.
 */
package com.mividor.paybox.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrenia.ddp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrafficPayDialog extends Dialog {
	
	private ImageView closeButton;
	
	private TextView priceText, balanceText, rechargeButton;
	
	private EditText pwdEdit;
	
	private PaymentCallback payCallback;
	
	private SimpleDateFormat dateFormat;
	
	/**
	 * yyyy-MM-dd strings, refreshed by computeMonthDates on every recharge tap right before they
	 * are compared.
	 */
	private String monthEndDate, secondLastDate;
	
	/**
	 * Holds the text read on the last recharge tap.
	 */
	private String password;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.close_dialog_traffic:
				dismiss();
				break;
			case R.id.recharge_dialog_traffic:
				password = pwdEdit.getText().toString();
				// The dialog closes before the checks, so an empty password shows its toast with
				// the dialog already gone and onPay is not called.
				dismiss();
				computeMonthDates();
				// Today is formatted the same way, so the check is plain string comparison; in a
				// 30-day month, days 29 and 30 take the attention branch and days 1 to 28 go on to
				// payment.
				Date currentDate = new Date(System.currentTimeMillis());
				String todayStr = dateFormat.format(currentDate);
				// On the last two days of the month only the attention dialog is shown
				if(!todayStr.equals(monthEndDate) && !todayStr.endsWith(secondLastDate)){
					// Null and "" both count as empty; a password of only spaces passes.
					if(TextUtils.isEmpty(password)){
						Toast.makeText(TrafficPayDialog.this.getContext(), "请输入支付密码", Toast.LENGTH_SHORT).show();
						return;
					}
					payCallback.onPay(password);
				}else{
					TrafficAttentionDialog dialog = new TrafficAttentionDialog(TrafficPayDialog.this.getContext());
					Window window1 = dialog.getWindow();
				    // Places the attention dialog at the top of the screen.
				    window1.setGravity(Gravity.TOP);
					dialog.show();
				}
				break;
			}
		}
	};

	public TrafficPayDialog(Context context, PaymentCallback callback) {
		super(context, R.style.style_define_dialog);
		// The layout has to be set before initViews, which finds views in it, and initViews has to
		// run before the listeners are attached, since it assigns both buttons.
		setContentView(R.layout.traffic_pay_dialog);
		this.payCallback = callback;
		initViews();
		closeButton.setOnClickListener(clickListener);
		rechargeButton.setOnClickListener(clickListener);
	}
	
	private void initViews(){
		// The formatter is created here, so computeMonthDates relies on initViews having run; it
		// uses the default locale and time zone.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		closeButton = (ImageView) this.findViewById(R.id.close_dialog_traffic);
		priceText = (TextView) this.findViewById(R.id.price_dialog_traffic);
		balanceText = (TextView) this.findViewById(R.id.balance_dialog_traffic);
		rechargeButton = (TextView) this.findViewById(R.id.recharge_dialog_traffic);
		pwdEdit = (EditText) this.findViewById(R.id.pwd_dialog_traffic);
	}
	
	private void computeMonthDates() {
		Calendar current = Calendar.getInstance();
		// Uses the month's actual length, so in a 31-day month this is day 31 and in a 28-day
		// month day 28.
		current.set(Calendar.DAY_OF_MONTH, current.getActualMaximum(Calendar.DAY_OF_MONTH));
		monthEndDate = dateFormat.format(current.getTime());
		// A fresh Calendar is taken so the second date is built from today rather than from the
		// instance already moved to the month's end.
		current = Calendar.getInstance();
		current.set(Calendar.DAY_OF_MONTH, current.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
		secondLastDate = dateFormat.format(current.getTime());
	}
	
	public void setPrice(String price){
		priceText.setText(price);
	}
	
	public void setBalance(String balance){
		balanceText.setText(balance);
	}
	
	/**
	 * Receives the typed password only when it is non-empty and today is outside the month's last
	 * two days.
	 */
	public interface PaymentCallback{
		public void onPay(String pwd);
	}
}
