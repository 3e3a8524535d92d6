/*
 * Screen for moving money out of a daily-profit balance. onCreate reads the finance id and frozen
 * amount from the launching Intent, starts loadAccountInfo, and shows an expected arrival date
 * found by scanning the coming days for a weekday. The amount box is gated by two listeners that
 * compare the input with the available amount loaded from the server. Confirm opens a password
 * dialog; its result goes to checkPayPwd, whose success calls transferOut, whose success opens
 * P2pTransferResultAct and closes this screen. availableMoney, inputMoney, transferOutMoney and
 * payPwd are fields shared by these callbacks.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.view.dialog.TradeConfirmDialog;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 功能说明：   每日盈转出页面
 */
public class P2pTransferOutAct extends BaseActivity implements ForkEditText.InputListener{
	/**
	 * Trimmed text of the amount box, captured when confirm is pressed; transferOut's success
	 * handler sends this field, not its own parameter, to the result screen.
	 */
	private String transferOutMoney;
	private ForkEditText balanceEdit;
	private Button confirmButton;
	private TextView headTitle;
	/**
	 * Passed to P2pTransferResultAct as the "transferFlag" extra; 0 makes that screen show the
	 * transfer-out wording, 1 the transfer-in wording.
	 */
	private static int transferFlag=0;
	private PasswordDialog payPwdDialog;
	private TradeConfirmDialog forgetPwdDialog;
	private TextView frozenMoney;
	private TextView incomeTime;
	/**
	 * Raw text from the TextWatcher's onTextChanged, read in afterTextChanged; replaced by "0.00"
	 * when blank.
	 */
	String inputMoney;
	private String payPwd;
	private String financeId;
	/**
	 * Null until loadAccountInfo succeeds; isWithinAvailable returns false while it is null, so
	 * onTextChanged2 keeps the button disabled until the figures arrive.
	 */
	private Double availableMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.daydayprofit_transferout_layout);// 转出界面布局
		ActivityCollector.addStackedActivity(this);
		// One listener serves both the back button and the confirm button, switching on the view
		// id.
		this.setBackBtnOnClick(this, clickListener);
		
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("转出");
		confirmButton=(Button)findViewById(R.id.btn_confirm_transferout);//确定按钮
		frozenMoney=(TextView)findViewById(R.id.show_frezze_money);//冻结金额
		confirmButton.setOnClickListener(clickListener);
		balanceEdit=(ForkEditText)findViewById(R.id.transferout_balance_edit);//输入转出金额
		balanceEdit.setInputListener(this);
		// The button starts grey and disabled; only the two text listeners enable it.
		confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
		confirmButton.setEnabled(false);
		Intent i = getIntent();
		// The value read under key "financId" is sent later as financ_id in transferOut.
		financeId=i.getStringExtra("financId");
		frozenMoney.setText(i.getStringExtra("frezzeMoney") + "元");
		incomeTime=(TextView)findViewById(R.id.income_time);
		
		
		// Asynchronous; the hint and the TextWatcher are attached only inside its success
		// callback.
		loadAccountInfo();//账户信息
		// Dates from tomorrow up to getDayAfterTen of tomorrow, as produced by AppUtils; the loop
		// picks the first that is neither 星期六 nor 星期天.
		List<String> holidays = AppUtils.getDatesBetween(AppUtils.getNextDay(AppUtils.getCurrentDate()),
				AppUtils.getDayAfterTen(AppUtils.getNextDay(AppUtils.getCurrentDate())));
		for (int i1=0;i1<holidays.size();i1++) {
			System.out.println(holidays.get(i1)+":"+AppUtils.getWeekdayName(holidays.get(i1)));
			// Example: if today is Friday, tomorrow is Saturday, Sunday is also skipped, and
			// Monday is the first date that passes.
			if (!AppUtils.getWeekdayName(holidays.get(i1)).equals("星期六")&& !AppUtils.getWeekdayName(holidays.get(i1)).equals("星期天")
					&& !AppUtils.getWeekdayName(holidays.get(i1)).equals("星期六")&& !AppUtils.getWeekdayName(holidays.get(i1)).equals("星期天")) {
				String twoDayAfter;
				// The arrival date is the day after the first weekday found.
				String twoDayAfter_xq = AppUtils.getNextDay(holidays.get(i1));
				if (!AppUtils.getWeekdayName(twoDayAfter_xq).equals("星期六") && !AppUtils.getWeekdayName(twoDayAfter_xq).equals("星期天") ){
					// substring(5) drops the first five characters of the date string before the
					// weekday name and the 18:00 cutoff are appended.
					twoDayAfter = twoDayAfter_xq.substring(5) + "(" + AppUtils.getWeekdayName(twoDayAfter_xq)+")"+"18:00前";
					Log.i("转入。。。。",("twoDayAfter"+twoDayAfter));
				}else{
					// When the day after falls on a weekend, getDayAfterTwo of it is used instead;
					// e.g. first weekday Friday gives Saturday, then getDayAfterTwo of Saturday.
					twoDayAfter = AppUtils.getDayAfterTwo(twoDayAfter_xq).substring(5) + "(" + AppUtils.getWeekdayName(AppUtils.getDayAfterTwo(twoDayAfter_xq))+")"+"18:00前";
					Log.i("转入。。。。",("twoDayAfter"+twoDayAfter));
				}
				
				incomeTime.setText(twoDayAfter);
				// Only the first weekday matters; if none is found the label keeps the layout's
				// text.
				break;
			}
		}
		
		
	}
	
	

	/*
	 * 获取余额
	 */
	private void loadAccountInfo() {
		// Posts tradeId c_dynamicAccountInfo to p2pOperactionUrl; the response header "succeed"
		// decides which branch runs.
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_dynamicAccountInfo");
		HttpRequest.send(this, AppConfig.p2pOperactionUrl, map, new HttpCallback() {

			@Override
			public void onSuccess(StoreHolder holder, String responseStr) {
				// A header value other than "true" or "false" leaves the hint and the button
				// untouched.
				String succeed = holder.getRecord().getHeaderText("succeed");
				if ("true".equals(succeed)) {

					/*充值到达后可用（超过可用天数）*/
					String dayRechargeTomorrow = holder.getRecord().getBodyText("usable_dynamic_temp_money").trim().isEmpty()?"0":holder.getRecord().getBodyText("usable_dynamic_temp_money");

					/*充值可用*/
					String dayRechargeFinal = holder.getRecord().getBodyText("usable_dynamic_money").trim().isEmpty()?"0":holder.getRecord().getBodyText("usable_dynamic_money");

					/*实时收益*/
					String dayRealTimeRevenue = holder.getRecord().getBodyText("usable_dynamic_revenue_money").trim().isEmpty()?"0":holder.getRecord().getBodyText("usable_dynamic_revenue_money");

					/*累计已转出*/
					String absoluteTotalOutMoney = holder.getRecord().getBodyText("not_out_accounted").trim().isEmpty()?"0":holder.getRecord().getBodyText("not_out_accounted");

					// Each blank field was replaced by "0" above so parseDouble gets a number.
					// Worked example: temp 100 + usable 50 + revenue 1.25 − not_out_accounted 20 =
					// 131.25 available.
					double tomorrowAndFinal  = Double.parseDouble(dayRechargeTomorrow)+Double.parseDouble(dayRechargeFinal);
					double tomorrowAndFinalAndIncome = tomorrowAndFinal + Double.parseDouble(dayRealTimeRevenue);
					double available = tomorrowAndFinalAndIncome - Double.parseDouble(absoluteTotalOutMoney);
					availableMoney = available;


					// Rounded to two decimals for the hint only; the watcher below compares
					// against the unrounded value.
					final String availableStr = String.format("%.2f",available);
					balanceEdit.setHint("本次最多可转出" + availableStr + "元");
					// Added on every successful response; loadAccountInfo is called once, from
					// onCreate.
					balanceEdit.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Stored here so afterTextChanged, which receives the Editable, can
							// read the same text.
							inputMoney=s.toString();
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							double inputMoneyNum;
							// Blank input counts as zero, which disables the button below.
							if(inputMoney.trim().isEmpty()){
								inputMoney="0.00";
								inputMoneyNum = 0;
							}else{
								inputMoneyNum = Double.parseDouble(inputMoney);
							}

							// With 131.25 available, 131.26 or 0 disables the button, while 131.25
							// enables it.
							if (inputMoneyNum>available || inputMoneyNum == 0) {
								confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
								confirmButton.setEnabled(false);
							}else{
								confirmButton.setBackgroundResource(R.drawable.confirm_clickable);// 确定提交按钮
								confirmButton.setEnabled(true);
							}
						}
					});



				}
				// The server's errMsg header is shown as a toast; the button stays disabled.
				if ("false".equals(succeed)) {
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(P2pTransferOutAct.this, errMsg);
				}
			}



			@Override
			public void onFailure(Exception e) {

			}
		});
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();

				break;
			case R.id.btn_confirm_transferout:
				// The pressed background is set before the amount is checked.
				confirmButton.setBackgroundResource(R.drawable.confirm_after);// 确定提交按钮
				transferOutMoney=balanceEdit.getText().toString().trim();
				
				// Only emptiness is checked here; the amount limit is enforced by the listeners
				// keeping the button disabled.
				if (!TextUtils.isEmpty(transferOutMoney)) {
						 // A new dialog is built on each press and kept in a field so onDone can
						 // read its password.
						 payPwdDialog = new PasswordDialog(P2pTransferOutAct.this);
						payPwdDialog.setPasswordListener(new DoneListener() {

							@Override
							public void onDone() {
								// The keyboard is hidden before the password check request is
								// sent.
								hideKeyboard();
								payPwd = payPwdDialog.getPassword();
								// An empty password is ignored and no request is made.
								if (!TextUtils.isEmpty(payPwd)) {
									checkPayPwd(payPwd);
								}
							}
						});
						// The dialog's cancel button opens a TradeConfirmDialog: its OK closes
						// both dialogs, its cancel closes only itself and returns to password
						// entry.
						payPwdDialog.setCancelClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								forgetPwdDialog = new TradeConfirmDialog(P2pTransferOutAct.this);
								forgetPwdDialog.setOkClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										forgetPwdDialog.dismiss();
										payPwdDialog.dismiss();
									}
								});
								forgetPwdDialog.setCancelClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										forgetPwdDialog.dismiss();
									}
								});
								forgetPwdDialog.show();
							}
						});
						payPwdDialog.show();
					
				}else{
					ToastUtils.showToast(P2pTransferOutAct.this, "请输入转出金额！");
				}
				
				break;

			}
		}
	};


	/**
	 * 验证支付密码
	 */
	private void checkPayPwd(final String payPwd) {
		// Posts tradeId c_checkUserPayPwd with the password to checkPayPwdUrl.
		HashMap<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("tradeId", "c_checkUserPayPwd");
		urlParam.put("payPwd", payPwd);
		HttpRequest.send(this, AppConfig.checkPayPwdUrl, urlParam, new HttpCallback() {
			@Override
			public void onSuccess(StoreHolder holder, String responseStr) {
				// The shared main dialog is closed before the result is handled.
				DialogManager.getInstance().dismissMainDialog();
				// Any header value other than "true" is treated as a wrong password and opens the
				// error dialog.
				boolean slocal = "true".equals(holder.getRecord().getHeaderText("succeed"));
				if (slocal) {
					/*跳转调转出接口*/
					transferOut(transferOutMoney,payPwd);
				} else {
					showPayPwdError();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		});
	}
	/*转出*/
	private void transferOut(String cash_out_money,String payPwd) {
		// Shows the shared main dialog, then posts tradeId c_dynamicOut with financ_id, money and
		// payPwd to p2pOperactionUrl.
		DialogManager.getInstance().showMainDialog(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_dynamicOut");
		map.put("financ_id",financeId);
		map.put("money", cash_out_money);
		map.put("payPwd", payPwd);

		HttpRequest.send(this, AppConfig.p2pOperactionUrl, map,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder holder, String responeStr) {
						String succeed = holder.getRecord().getHeaderText("succeed");
						if ("true".equals(succeed)) {
							ToastUtils.showToast(P2pTransferOutAct.this, "转出成功");
							Intent i=new Intent(P2pTransferOutAct.this,P2pTransferResultAct.class);
							// Flag 0 and the amount under key mTransferOutMoney are what
							// P2pTransferResultAct reads for its transfer-out case.
							transferFlag=0;
							i.putExtra("transferFlag", transferFlag);
							i.putExtra("mTransferOutMoney", transferOutMoney);
							startActivity(i);
							// This screen is finished before refreshUserInfo is called with it as
							// context.
							finish();
							AppStatus.getInstance().refreshUserInfo(P2pTransferOutAct.this);
						}
						if ("false".equals(succeed)) {
							// A failed transfer shows a generic toast followed by the server's
							// errMsg.
							ToastUtils.showToast(P2pTransferOutAct.this, "转出失败");
							String errMsg = holder.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(P2pTransferOutAct.this, errMsg);
						}
					}

					@Override
					public void onFailure(Exception e) {

					}
				});
	}
	/**
	 * 显示密码错误对话框
	 */
	private void showPayPwdError() {
		// The dialog hides its title and shows both buttons; the confirm button, labelled 忘记密码,
		// opens ModifyPayPwdActivity, and cancel adds no action of its own.
		BindBankAttentionDialog cashAttentionDialog = new BindBankAttentionDialog(this) {

			@Override
			public boolean isTitleVisible() {
				return false;
			}

			@Override
			public void onConfirm() {
				Intent intent = new Intent(P2pTransferOutAct.this, ModifyPayPwdActivity.class);
				startActivity(intent);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public boolean isConfirmVisible() {
				return true;
			}

			@Override
			public boolean isCancelVisible() {
				return true;
			}
		};
		cashAttentionDialog.setContentText("支付密码错误，请重试");
		cashAttentionDialog.setConfirmText("忘记密码");
		cashAttentionDialog.show();
	}
	
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// The decor view's token is used, so the keyboard is hidden whichever view holds
			// focus.
			inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		}
	}



	/**
	 * True only when availableMoney is loaded and the trimmed text parses to a number not above
	 * it; unparsable text gives false, and "0" gives true.
	 */
	private boolean isWithinAvailable(String text) {
		if (availableMoney == null) {
			return false;
		}
		try {
			return Double.parseDouble(text.trim()) <= availableMoney;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onFocusChanged(View hasFocusView, boolean hasFocus) {

	}

	@Override
	public void onTextChanged2(EditText mEditText) {
		if (mEditText == balanceEdit) {
			String content = mEditText.getText().toString();
			// A leading dot is removed, e.g. ".5" becomes "5".
			if ((content.startsWith("."))) {// 第一位不能是小数点

				content = content.replaceFirst("\\.", "");
				mEditText.setText(content);
				if (content.length() == 0) {
					confirmButton.setEnabled(false);
				}
			}
			// More than two decimals are cut: for "12.345" the part from the dot, ".345", has
			// length 4 > 3, so the text becomes "12.34".
			if (content.contains(".") && (content.substring(content.indexOf('.')).length()) > 3) {// 只能输入两位小数
				mEditText.setText(content.substring(0, content.indexOf('.') + 3));
			}

			if (content.length() == 0) { // 有输入时确定按钮才可点
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setEnabled(true);
				
			}
		}
		// This final check overrides the branch above and requires a non-empty amount within the
		// available balance loaded by loadAccountInfo.
		if (!(Validator.isEmpty(balanceEdit.getText().toString())) && isWithinAvailable(balanceEdit.getText().toString())) {
			confirmButton.setBackgroundResource(R.drawable.confirm_clickable);// 确定提交按钮
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
			confirmButton.setEnabled(false);
		}
	}
	


}
