/*
 * Runs the transfer-in screen: the user types an amount, optionally picks a payment source
 * (account balance, a debit card or a credit card), fills in any card details the chosen path
 * needs, then enters a pay password. onCreate wires the views and starts requests for the balance
 * and the bound cards, and works out the settlement date it shows; the amount watcher keeps the
 * confirm button and the profit estimate in step with the typed text. Each payment path writes the
 * shared fields cardNo, mobile, cvv, expiryDate and verifyCode. verifyPayPwd reads them after a
 * correct password and passes them to submitTransferIn. Several steps parse balanceMoneyText back
 * into a number, so its text must stay a number followed by exactly one unit character.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.activity.withdrawal.WithdrawalBankManager;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.image.ImageLoader;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.CardInfoDialog;
import com.mividor.paybox.view.dialog.CreditBindDialog;
import com.mividor.paybox.view.dialog.PasswordDialog;
import com.mividor.paybox.view.dialog.PayMethodDialog;
import com.mividor.paybox.view.dialog.TradeConfirmDialog;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.DoneListener;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered with amountEdit through setInputListener(this), so ForkEditText calls onTextChanged2
 * and onFocusChanged on this activity.
 */
public class P2pTransferInAct extends BaseActivity implements ForkEditText.InputListener {
	public static final String PRODUCT_TAG ="daydayprofit_transferin";
	private ForkEditText amountEdit;
	private Button confirmButton;
	private TextView balanceText,completeDateText,titleText;
	private TextView protocolText,profitText,balanceMoneyText;
	private CheckBox agreementCheck;
	/**
	 * Starts false, so confirming works before the checkbox is touched; it becomes true only when
	 * the user unchecks the agreement box.
	 */
	private boolean agreementRejected;
	/**
	 * Holds the raw amount text from the watcher. It is null until the first edit, and once the
	 * field is cleared afterTextChanged stores "0.00" instead of an empty string.
	 */
	private String amount; 
	private View payMethodLayout,reminderLayout;
	private CaptchaCountDown countDownTimer;
	private PayMethodDialog paySelectDialog;
	
	private CardInfoDialog cardDialog;
	/**
	 * Set to 1 just before the result screen is launched and sent to it as the "transferFlag"
	 * extra.
	 */
	private static int transferFlag = 0; 
	/**
	 * Endpoint that sendSmsCode posts credit-card details to in order to get an SMS code.
	 */
	private static final String quickPaymentUrl = AppConfig.baseUrl + "client/quick/quickPayment.html";
	
	private TradeConfirmDialog hintDialog;
	
	/**
	 * Read from the "financId" intent extra and sent as "financ_id" by submitTransferIn.
	 */
	private String financeId;
	private String cardNo;
	private String mobile;
	private String cvv;
	private String expiryDate;
	private String verifyCode;
	/**
	 * Read from the "startPutFund" extra and parsed with Double.parseDouble when confirming and on
	 * each amount change. A missing extra leaves it null, and parseDouble then throws.
	 */
	private String minInvest; 
	
	/**
	 * One list instance, cleared and refilled by loadBankCards. Each CardAdapter built in the
	 * pay-method branch holds this same reference, so a reload in onResume changes what the
	 * adapter shows.
	 */
	private List<BankCard> bankCards;
	private CardAdapter cardAdapter;
	
	private String bankName;
	
	/**
	 * Single click handler for the back button, the confirm button, the agreement link, the
	 * reminder layout and the pay-method layout; it picks the action from the view id.
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.btn_confirm_transferin://确认转入
				// The background changes before any check, so a rejected tap still leaves the
				// confirm drawable on the button.
				confirmButton.setBackgroundResource(R.drawable.confirm_after);
				if (agreementRejected) {
					ToastUtils.showToast(P2pTransferInAct.this, "请同意活期宝服务协议!");
					return;
				}
				if (TextUtils.isEmpty(amount)) {
					ToastUtils.showToast(P2pTransferInAct.this,
							"请输入转入金额!");
					return;
				}
				// Compares the amount numerically with the minimum, e.g. amount "50.5" against
				// minInvest "100": 50.5 < 100, so the toast appears and nothing is submitted.
				if (Double.parseDouble(amount) < Double
						.parseDouble(minInvest)) {
					ToastUtils
							.showToast(P2pTransferInAct.this,
									"输入的金额小于起投金额，请重新输入!");
					return;
				}
				// balanceText holds the label of the chosen payment source. Debit selections
				// contain "储蓄卡" and need a reserved mobile number before the password can be
				// entered.
				if(TextUtils.isEmpty(mobile) && balanceText.getText().toString().contains("储蓄卡")){
					ToastUtils.showToast(P2pTransferInAct.this, "选择银行卡支付请输入银行预留手机号码！");
					return;
				}
				
				// The password dialog opens when all four credit-card fields are filled, or when
				// the selected label does not contain "信用卡" (balance or debit). A credit card with
				// any field missing gets the toast instead.
				if((!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(expiryDate) && !TextUtils.isEmpty(verifyCode)) ||
						(!balanceText.getText().toString().contains("信用卡"))){
					final PasswordDialog pwdDialog = new PasswordDialog(P2pTransferInAct.this);
					pwdDialog.setPasswordListener(new DoneListener() {
						@Override
						public void onDone() {
							String payPwd = pwdDialog.getPassword();
							verifyPayPwd(payPwd);
						}
					});
					// Cancelling the password dialog opens a confirmation: its OK closes both
					// dialogs, and its cancel closes only the confirmation so password entry can
					// continue.
					pwdDialog.setCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							hintDialog = new TradeConfirmDialog(P2pTransferInAct.this);
							hintDialog.setOkClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hintDialog.dismiss();
									pwdDialog.dismiss();
								}
							});
							hintDialog.setCancelClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hintDialog.dismiss();
								}
							});
							hintDialog.show();
						}
					});
					pwdDialog.show();
				}else{
					ToastUtils.showToast(P2pTransferInAct.this, "请完善银行卡信息再进行交易！");
				}
				
				break;
			case R.id.tv_transferin_protocol:// 打开活期宝服务协议

				Intent intent = new Intent(P2pTransferInAct.this,
						P2pAgreementAct.class);
				// This activity finishes after starting the agreement screen, so coming back needs
				// a new launch with the intent extras.
				startActivity(intent);
				finish();
				break;

			case R.id.reminder_layout:// 浮层的使用提示
				Intent introIntent = new Intent(P2pTransferInAct.this,P2pIntroduceAct.class);
				// The "explain" extra set to 1 is passed to the introduction screen; this screen
				// finishes right after.
				introIntent.putExtra("explain", 1);
				startActivity(introIntent);
				finish();
				break;
			case R.id.pay_method_layout://支付方式选择
				// Only null or empty text is caught here. After any edit the watcher has replaced
				// empty text with "0.00", so the dialog can open with that value.
				if(TextUtils.isEmpty(amount)){
					ToastUtils.showToast(P2pTransferInAct.this, "请输入金额！");
					return;
				}
				
				paySelectDialog = new PayMethodDialog(P2pTransferInAct.this);
				
				// A new adapter over the shared bankCards list is built each time the dialog
				// opens, so it reflects the latest loadBindCards result.
				cardAdapter = new CardAdapter(bankCards);
				paySelectDialog.getCardList().setAdapter(cardAdapter);
				// Drops the last character (the unit) and parses the rest, e.g. "1234.50元" →
				// "1234.50" → 1234.5. Because a double is concatenated, the dialog then shows
				// "1234.5".
				double mBalance = Double.parseDouble(balanceMoneyText.getText().toString()
						.substring(0, balanceMoneyText.getText().toString().length()-1));
				paySelectDialog.setBalance(getResources().getString(R.string.account_last_money)+"(剩余￥"+mBalance+"元)");
				paySelectDialog.setNiufuAccountClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						paySelectDialog.dismiss();
						
						// Choosing the account balance clears every card field, so
						// submitTransferIn later sends nulls for the card parameters.
						cardNo = null;
						mobile = null;
						cvv = null;
						expiryDate = null;
						verifyCode = null;
						balanceText.setText(getResources().getString(R.string.account_last_money)+":"+balanceMoneyText.getText().toString());
						
						String balance1 = balanceMoneyText.getText().toString()
								.substring(0, balanceMoneyText.getText().toString().length()-1);
						
						double account = Double.parseDouble(balance1);
						
						// Disables confirm when the amount exceeds the balance, e.g. amount 300
						// against balance 200; an amount equal to the balance keeps it enabled.
						if(Double.parseDouble(amount)>account){
							confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
							confirmButton.setEnabled(false);
						}else{
							confirmButton.setBackgroundResource(R.drawable.confirm_clickable);
							confirmButton.setEnabled(true);
						}
					}
				});
				paySelectDialog.setCardItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						
						// loadBankCards stores the server fields in reused BankCard properties:
						// bankCode holds "yzf_signid", bankAddress holds "mobile", cardHolder
						// holds "cvv" and branchName holds "expiry_date".
						bankName = bankCards.get(index).getBankName();
						String bankAccount = bankCards.get(index).getAccountNo();
						String bankCardType = bankCards.get(index).getCardType();
						String signId = bankCards.get(index).getBankCode();
						String mPhoneNumber = bankCards.get(index).getBankAddress();
						String mCVV = bankCards.get(index).getCardHolder();
						String mExpiryDate = bankCards.get(index).getBranchName();
						
						String show = "";
						// Type "1" is labelled as a debit card and "2" as a credit card; any other
						// type leaves the label empty. The last four characters are shown, e.g.
						// "6222001234567890" → "7890", and an account shorter than four characters
						// makes substring throw.
						if(bankCardType.equals("1")){
							show = bankName+" 储蓄卡("+bankAccount.substring(bankAccount.length()-4, bankAccount.length())+")";
						}else if(bankCardType.equals("2")){
							show = bankName+" 信用卡("+bankAccount.substring(bankAccount.length()-4, bankAccount.length())+")";
						}
						paySelectDialog.dismiss();
						
						balanceText.setText(show);

						// Debit path. A card with a sign id is usable at once with its stored
						// mobile, or a preference value if none is stored. Without a sign id the
						// user must enter the reserved mobile in a CardInfoDialog.
						if(bankCardType!= null && bankCardType.equals("1")){
							
							if (!TextUtils.isEmpty(signId)) {
								// 为签约卡， 且有手机号，直接进行交易
								if(!TextUtils.isEmpty(mPhoneNumber)){
									mobile = mPhoneNumber;
								}else{
									// Falls back to a string read through PrefsHelper when the
									// bound card carries no mobile.
									mobile = PrefsHelper.getInstance().getString2("eeepay_login", P2pTransferInAct.this, "LoginAct");
								}
								cardNo = bankAccount;
								confirmButton.setBackgroundResource(R.drawable.confirm_clickable);
								confirmButton.setEnabled(true);
								
							} else {
								
								if(!TextUtils.isEmpty(amount)){
									cardDialog = new CardInfoDialog(P2pTransferInAct.this);
									cardDialog.setExtraFieldsVisible(false);
									
									StringBuilder sb = new StringBuilder();
									// Masks the account as the first six characters, six asterisks
									// and the last four, e.g. "6222001234567890" →
									// "622200******7890". Accounts of six characters or fewer are
									// shown whole.
									if (bankAccount.length() > 6) {
										sb.append(bankAccount.substring(0, 6));
										sb.append("******"
												+ bankAccount.substring(bankAccount
														.length() - 4));
									} else {
										sb.append(bankAccount);
									}
									cardNo = bankAccount;
									cardDialog.setAccount(sb.toString());
									cardDialog.setExtraFieldsVisible(false);
									
									cardDialog.setOkClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Only the mobile is collected for an unsigned debit
											// card. Once it is present the card dialog closes and
											// the same password and cancel-confirmation flow as
											// the confirm button starts.
											mobile = cardDialog.getMobile();
											
											if(!TextUtils.isEmpty(mobile)){
												cardDialog.dismiss();
												
												
												final PasswordDialog passwordDialog = new PasswordDialog(P2pTransferInAct.this);
												passwordDialog.setPasswordListener(new DoneListener() {
													@Override
													public void onDone() {
														String payPwd = passwordDialog.getPassword();
														verifyPayPwd(payPwd);
													}
												});
												passwordDialog.setCancelClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														hintDialog = new TradeConfirmDialog(P2pTransferInAct.this);
														hintDialog.setOkClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																hintDialog.dismiss();
																passwordDialog.dismiss();
															}
														});
														hintDialog.setCancelClickListener(new OnClickListener() {
															@Override
															public void onClick(View v) {
																hintDialog.dismiss();
															}
														});
														hintDialog.show();
													}
												});
												passwordDialog.show();
												
											}else{
												ToastUtils.showToast(P2pTransferInAct.this, "请输入银行预留手机号码!");
											}
										}
									});
									
									cardDialog.setBackClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											cardDialog.dismiss();
											
										}
									});
									cardDialog.setPhoneAttenClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											showHintDialog("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留、手机号忘记或者已停用，请联系银行客服更新处理", R.drawable.credit_attention_phone);
										}
									});
									cardDialog.show();
								}else{
									ToastUtils.showToast(P2pTransferInAct.this, "请输入金额!");
								}
							}	
						}else if(bankCardType!= null && bankCardType.equals("2")){
							// Credit path. Confirm is enabled immediately, and the dialog shows
							// the extra fields for CVV, expiry and SMS code; the fields are
							// checked later when the dialog's OK or captcha button is pressed.
							cardDialog = new CardInfoDialog(P2pTransferInAct.this);
							StringBuilder sb = new StringBuilder();
							if (bankAccount.length() > 6) {
								sb.append(bankAccount.substring(0, 6));
								sb.append("******"
										+ bankAccount.substring(bankAccount
												.length() - 4));
							} else {
								sb.append(bankAccount);
							}
							cardNo = bankAccount;
							
							confirmButton.setBackgroundResource(R.drawable.confirm_clickable);
							confirmButton.setEnabled(true);
							cardDialog.setAccount(sb.toString());
							
							cardDialog.setExtraFieldsVisible(true);
							
							cardDialog.setExpiryClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Calendar calendar = Calendar.getInstance();
									int curYear = calendar.get(Calendar.YEAR);
									int curMonth = calendar.get(Calendar.MONTH);
									int curDay = calendar.get(Calendar.DAY_OF_MONTH);
									// The picker opens on today's date; only the month and year of
									// the chosen date are used.
									new DatePickerDialog(
											P2pTransferInAct.this,
											AlertDialog.THEME_HOLO_LIGHT,
											new DatePickerDialog.OnDateSetListener() {
												@Override
												public void onDateSet(
														DatePicker view,
														int year, int monthOfYear,
														int dayOfMonth) {

													String month;
													// monthOfYear is zero-based, so one is added and
													// single digits get a leading zero. Index 2 gives
													// "03" and index 9 gives "10", and the year keeps
													// its last two digits, giving "MM/YY".
													if(String.valueOf(monthOfYear).length()==1&&monthOfYear<9){
														month="0"+String.valueOf(monthOfYear+1);
													}else{
														month=String.valueOf(monthOfYear+1);
													}
													
													String str="";
													String year1 = String.valueOf(year);
													str = month+"/"+year1.substring(2);
													cardDialog.setExpiry(str);

												}
											}, curYear, curMonth, curDay).show();
								}
							});
							cardDialog.setCaptchaClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The captcha button also stores the entered mobile, CVV and
									// expiry in the shared fields, even when the request is not
									// sent.
									mobile = cardDialog.getMobile();
									cvv = cardDialog.getCvv();
									expiryDate = cardDialog.getExpiry();

									if (!TextUtils.isEmpty(mobile)
											&& !TextUtils.isEmpty(cvv)
											&& !TextUtils.isEmpty(expiryDate)) {

										sendSmsCode(cardNo, expiryDate, cvv,
												mobile, amount);
									} else {
										ToastUtils.showToast(P2pTransferInAct.this,
												"请完善信息!");
									}

								}
							});
							cardDialog.setBackClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									cardDialog.dismiss();
								}
							});
							
							cardDialog.setCvvAttenClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showHintDialog("CVV(C)码说明", "CVV(C)码是在信用卡背面签名条内的后三位数字", R.drawable.credit_attention_cvv);
								}
							});
							cardDialog.setPhoneAttenClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showHintDialog("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留、手机号忘记或者已停用，请联系银行客服更新处理", R.drawable.credit_attention_phone);
								}
							});
							cardDialog.setYearAttenClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showHintDialog("有效期说明", "有效期是打印在信用卡正面卡号下方，标准格式为月份在前，年份在后的一串数字", R.drawable.credit_attention_year);
								}
							});
							// Prefills the dialog from the stored card when any one of the three
							// values exists. All three are copied, so missing ones become empty or
							// null in the shared fields.
							if(!TextUtils.isEmpty(mCVV) || !TextUtils.isEmpty(mExpiryDate) || !TextUtils.isEmpty(mPhoneNumber)){
								cvv = mCVV;
								expiryDate = mExpiryDate;
								mobile = mPhoneNumber;
								cardDialog.setMobile(mobile);
								cardDialog.setCvv(cvv);
								cardDialog.setExpiry(expiryDate);
							}
							// OK needs all four values, including the SMS code, before the
							// password dialog opens; the values are read from the dialog again, so
							// edits after the captcha request are used.
							cardDialog.setOkClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {

									mobile = cardDialog.getMobile();
									cvv = cardDialog.getCvv();
									expiryDate = cardDialog.getExpiry();
									verifyCode = cardDialog.getCaptcha();
									if (!TextUtils.isEmpty(mobile)
											&& !TextUtils.isEmpty(cvv)
											&& !TextUtils.isEmpty(expiryDate)
											&& !TextUtils.isEmpty(verifyCode)) {
										cardDialog.dismiss();
										
										final PasswordDialog passwordDialog = new PasswordDialog(P2pTransferInAct.this);
										passwordDialog.setPasswordListener(new DoneListener() {
											@Override
											public void onDone() {
												String payPwd = passwordDialog.getPassword();
												verifyPayPwd(payPwd);
											}
										});
										passwordDialog.setCancelClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												hintDialog = new TradeConfirmDialog(P2pTransferInAct.this);
												hintDialog.setOkClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														hintDialog.dismiss();
														passwordDialog.dismiss();
													}
												});
												hintDialog.setCancelClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														hintDialog.dismiss();
													}
												});
												hintDialog.show();
											}
										});
										passwordDialog.show();
										
									} else {
										ToastUtils.showToast(P2pTransferInAct.this,
												"请完善信息!");
									}
								}
							});
							cardDialog.show();
						}
					}
				});
				
				paySelectDialog.setNewCardClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens card management; onResume reloads the bound cards when the user
						// returns, and the next dialog opening builds a new adapter.
						Intent mIntent = new Intent(P2pTransferInAct.this, WithdrawalBankManager.class);
						startActivity(mIntent);
					}
				});
				
				paySelectDialog.setBackClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						paySelectDialog.dismiss();
					}
				});
				
				paySelectDialog.show();
				break;
			}

		}

	};

	/**
	 * Checks the pay password with a "c_checkUserPayPwd" request. Only a "succeed" header equal to
	 * "true" goes on to submitTransferIn, using whatever the shared card fields hold at that
	 * moment; any other answer shows the password error dialog.
	 */
	private void verifyPayPwd(final String payPwd) {
		Map<String, String> params = new HashMap<String, String>();
		final String tradeId = "c_checkUserPayPwd";
		params.put("tradeId", tradeId);
		params.put("payPwd", payPwd);

		HttpRequest.send(this, AppConfig.checkPayPwdUrl, params,
				new HttpCallback() {

					@Override
					public void onSuccess(StoreHolder holder, String rawMsg) {

						DialogManager.getInstance().dismissMainDialog();
						// Comparing from the literal side means a missing "succeed" header counts
						// as failure instead of throwing.
						if ("true".equals(holder.getRecord().getHeaderText(
								"succeed"))) {
							submitTransferIn(amount, payPwd, cardNo, cvv,
									mobile, expiryDate, verifyCode);
						} else {
							showPayPwdError();
						}
					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
						ToastUtils.showToast(P2pTransferInAct.this, "网络异常，请稍后重试");

					}
				});
	}

	/**
	 * Caches the two row views of a card list item.
	 */
	static class ViewHolder {
		ImageView logoView;
		TextView nameView;
	}

	/**
	 * Renders each bound card as its logo plus "bank name, tab, card type (last four digits)",
	 * reading straight from the list passed in.
	 */
	private class CardAdapter extends BaseAdapter {

		List<BankCard> items;
		private ImageLoader imageLoader;
		private LayoutInflater inflater;

		public CardAdapter(List<BankCard> items) {
			this.items = items;
			imageLoader = new ImageLoader(P2pTransferInAct.this, R.drawable.yin_lin);
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int i) {
			return this.items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View cv, ViewGroup vg) {
			ViewHolder holder = null;
			// 每次都重新创建列表项视图
			if (holder == null) {
				holder = new ViewHolder();
				cv = inflater.inflate(R.layout.list_item_card, null);
				holder.logoView = (ImageView) cv.findViewById(R.id.bank_logo);
				holder.nameView = (TextView) cv
						.findViewById(R.id.bank__name_num);
			} else {
				holder = (ViewHolder) cv.getTag();
			}

			BankCard bank = this.items.get(i);
			// ImageLoader falls back to the yin_lin drawable given in the constructor; the logo
			// URL comes from the card's "logo" field.
			this.imageLoader.display(bank.getLogo(), holder.logoView);
			// Same last-four slicing as the selection handler; an account shorter than four
			// characters throws here while the list is drawn.
			String lastAccount = bank.getAccountNo().substring(bank.getAccountNo().length()-4, bank.getAccountNo().length());
			String bankCardType = bank.getCardType();

			String show = "";
			if(bankCardType!=null && bankCardType.equals("1")){
				show = bank.getBankName()+"\t储蓄卡(" + lastAccount + ")";
			}else if(bankCardType!=null && bankCardType.equals("2")){
				show = bank.getBankName()+"\t信用卡(" + lastAccount + ")";
			}
			holder.nameView.setText(show);
			return cv;
		}

	}
	/**
	 * Shows an explanation dialog with the given title, text and illustration; used by the CVV,
	 * phone and expiry help icons.
	 */
	private void showHintDialog(String title,String hint,int image){
		CreditBindDialog hintDialog = new CreditBindDialog(this);
		hintDialog.setTitleAndContent(title, hint);
		hintDialog.setImageRes(image);
		hintDialog.show();
	}
	/**
	 * Requests an SMS code for a credit-card payment with a "c_creditPay" request carrying the
	 * card, expiry, CVV, mobile and amount. On success it starts the countdown on the card
	 * dialog's captcha button; otherwise it shows the server's "errMsg".
	 */
	private void sendSmsCode(String accountNo,String expiryDate,String cvv,String phoneNo,String money) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_creditPay");
		params.put("card_no", accountNo);
		params.put("expiry_date", expiryDate);
		params.put("cvv", cvv);
		params.put("mobile", phoneNo);
		params.put("amount",money);

		HttpRequest.send(this, quickPaymentUrl, params, new HttpCallback() {
			@Override
			public void onSuccess(StoreHolder holder, String rawMsg) {
				if (holder.getRecord().getHeaderText("succeed").equals("true")) {
					ToastUtils.showToast(P2pTransferInAct.this, "短信验证码已发送至您的手机");
					// 手机动态码开始倒计时
					if (countDownTimer != null) {
						countDownTimer.resetButton();
						countDownTimer = null;
						
					}
					// 60 * 1000 ms gives a 60-second countdown ticking every 1000 ms; it needs
					// cardDialog to be the dialog that asked for the code.
					countDownTimer = new CaptchaCountDown(60 * 1000, 1000,
							P2pTransferInAct.this, cardDialog.getCaptchaButton());
					countDownTimer.start();

				} else {
					String msg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(P2pTransferInAct.this, msg);
				}
			}
			@Override
			public void onFailure(Exception exception) {
			}
		});
	}
	
	//提交申请转入
	private void submitTransferIn(String amount,String payPwd,String cardNo,String cvv,String mobile,String expiryDate,String verifyCode) {
		// Shows the blocking main dialog; both callbacks below dismiss it.
		DialogManager.getInstance().showMainDialog(this);
		
		Map<String, String> params = new HashMap<String, String>();
		String tradeId = "c_dynamicIn";
		String p2pId = financeId;
		
		params.put("tradeId", tradeId);
		params.put("financ_id", p2pId);
		
		params.put("money", amount);
		params.put("payPwd", payPwd);
		params.put("card_no", cardNo);
		params.put("cvv", cvv);
		params.put("mobile", mobile);
		params.put("expiry_date", expiryDate);
		params.put("verify_code", verifyCode);

		HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {
			
			@Override
			public void onSuccess(StoreHolder holder, String arg1) {
				// "true" leads to the result screen and "false" to two toasts. Any other value,
				// including a missing header, only closes the progress dialog.
				String result = holder.getRecord().getHeaderText("succeed");
				
				DialogManager.getInstance().dismissMainDialog();
				if("true".equals(result)){
					ToastUtils.showToast(P2pTransferInAct.this, "转入成功");
					
					Intent intent = new Intent(P2pTransferInAct.this, P2pTransferResultAct.class);
					transferFlag = 1;
					intent.putExtra("transferFlag", transferFlag);
					// The parameter named amount shadows the field, so the field is named through
					// the outer instance here.
					intent.putExtra("mTransferInMoney", P2pTransferInAct.this.amount);
					startActivity(intent);
					finish();
					// Refreshes user info after finish() has been called on this screen.
					AppStatus.getInstance().refreshUserInfo(P2pTransferInAct.this);
				}
				if("false".equals(result)){
					ToastUtils.showToast(P2pTransferInAct.this, "转入失败");
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(P2pTransferInAct.this, errMsg);
				}
				
			}
			
			@Override
			public void onFailure(Exception exception) {
				DialogManager.getInstance().dismissMainDialog();
				ToastUtils.showToast(P2pTransferInAct.this, "网络异常，请稍后重试");
				
			}
		});
	}
	
	/**
	 * Turns server records into BankCard objects in the shared list. Keys are matched ignoring
	 * case, unknown keys are skipped, and a missing key leaves that property unset. Empty records
	 * give an empty list.
	 */
	private void loadBankCards(List<Map<String, String>> records){
		if(bankCards == null){
			bankCards = new ArrayList<BankCard>();
		}
		bankCards.clear();
		for (Map<String, String> map : records) {
			Iterator<String> it = map.keySet().iterator();
			BankCard bankCard = new BankCard();
			while(it.hasNext()){
				String key = it.next();
				if (key.equalsIgnoreCase("abname")) {
					bankCard.setBankName(map.get(key));
				}
			  	if (key.equalsIgnoreCase("account_no")) {
			  		bankCard.setAccountNo(map.get(key));
				}
				if (key.equalsIgnoreCase("account_card_type")) {
					bankCard.setCardType(map.get(key));
				}
				if (key.equalsIgnoreCase("bank_id")) {
					bankCard.setBankId(map.get(key));
				}
				if (key.equalsIgnoreCase("def_card_status")) {
					bankCard.setDefCardStatus(map.get(key));
				}
				if (key.equalsIgnoreCase("seq_id")) {
					bankCard.setSeqId(map.get(key));
				}
				if (key.equalsIgnoreCase("logo")) {
					bankCard.setLogo(map.get(key));
				}
				if (key.equalsIgnoreCase("yzf_signid")) {
					bankCard.setBankCode(map.get(key));
				}
				if (key.equalsIgnoreCase("mobile")) {
					bankCard.setBankAddress(map.get(key));
				}
				if (key.equalsIgnoreCase("expiry_date")) {
					bankCard.setBranchName(map.get(key));
				}
				if (key.equalsIgnoreCase("cvv")) {
					bankCard.setCardHolder(map.get(key));
				}
			}
			
			bankCards.add(bankCard);
		}
	}
	
	/**
	 * Fetches the available balance with a "c_userInfo" request keyed by the login's merchant
	 * name. The value gets a "元" suffix, which is the one character the parsing code strips; an
	 * empty value is written as "0.00元".
	 */
	private void loadUserBalance() {
		Map<String, String> params = new HashMap<String, String>();
		final String tradeId = "c_userInfo";
		params.put("tradeId", tradeId);
		params.put("user_mobile",  SessionAccessor.getLogin().getMerchantName());
		HttpRequest.send(this, AppConfig.userInfoUrl, params,
				new HttpCallback() {
					@Override
					public void onSuccess(StoreHolder holder, String rawMsg) {
						DialogManager.getInstance().dismissMainDialog();
						if ("true".equals(holder.getRecord().getHeaderText(
								"succeed"))) {
							String mBalance = (holder.getRecord().getBodyText("user_avail_money"));
							if(!TextUtils.isEmpty(mBalance)){
								balanceMoneyText.setText((mBalance+"元"));
								balanceText.setText(getResources().getString(R.string.account_last_money)+":"+mBalance+"元");
							}else{
								balanceMoneyText.setText("0.00元");
								balanceText.setText(getResources().getString(R.string.account_last_money)+":0.00元");
							}
						} else {
							String errMsg = holder.getRecord().getHeaderText("errMsg");
							ToastUtils.showToast(P2pTransferInAct.this, errMsg);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						
					}
				});
	}
	/**
	 * Reloads bound cards with "c_getBindCard". It runs from onCreate when card payment is enabled
	 * and again from every onResume, so the first start sends two requests.
	 */
	private void loadBindCards() {
		Map<String, String> params = new HashMap<String, String>();
		final String tradeId = "c_getBindCard";
		params.put("tradeId", tradeId);
		HttpRequest.send(this, AppConfig.withdrawPageUrl, params,
				new HttpCallback() {
					@Override
					public void onSuccess(StoreHolder holder, String rawMsg) {
						DialogManager.getInstance().dismissMainDialog();
						if ("true".equals(holder.getRecord().getHeaderText(
								"succeed"))) {
							List<Map<String, String>> records = holder.getRecord()
									.getItems();
							loadBankCards(records);
						}
						if ("false".equals(holder.getRecord().getHeaderText(
								"succeed"))) {
						}

					}

					@Override
					public void onFailure(Exception exception) {
						DialogManager.getInstance().dismissMainDialog();
					}
				});
	}

	
	/**
	 * Shows the wrong-password dialog without a title. Its confirm button, labelled "forgot
	 * password", opens ModifyPayPwdActivity, and cancel just closes it.
	 */
	private void showPayPwdError(){
		
		final BindBankAttentionDialog 	bindBankAttentionDialog = new BindBankAttentionDialog(P2pTransferInAct.this){

			@Override
			public void onConfirm() {
				Intent intent = new Intent(P2pTransferInAct.this, ModifyPayPwdActivity.class);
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

			@Override
			public boolean isTitleVisible() {
				return false;
			}};

			bindBankAttentionDialog.setContentText("支付密码错误，请重试");
			bindBankAttentionDialog.setConfirmText("忘记密码");
			bindBankAttentionDialog.show();
	}
	
	/**
	 * Estimates seven days of profit from "financ_payback", treated as an annual percentage: rate
	 * / 100 × amount / 365 × 7. E.g. 3.65 and 1000 give 0.1 a day and "0.70元". The amount field is
	 * read when the response arrives, not when the request is sent.
	 */
	private void loadProfitEstimate(){
		Map<String, String> params = new HashMap<String, String>();
		String tradeId = "c_dynamicInvestment";
		params.put("tradeId", tradeId);
		HttpRequest.send(this, AppConfig.p2pOperactionUrl, params, new HttpCallback() {
			
			@Override
			public void onSuccess(StoreHolder holder, String arg1) {
				String result = holder.getRecord().getHeaderText("succeed");
				
				if("true".equals(result)){
					double yesterdayProfit = (Double.parseDouble(holder.getRecord().getBodyText("financ_payback")))
							/100*Double.parseDouble(amount)/365;
					double profitAmount = yesterdayProfit*7;
					String profitAmountStr = String.format("%.2f", profitAmount);
					profitText.setText(profitAmountStr+"元");
				}
				if("false".equals(result)){
					String errMsg = holder.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(P2pTransferInAct.this, errMsg);
				}
				
			}
			
			@Override
			public void onFailure(Exception exception) {
				
			}
		});
	}
	
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the soft keyboard using the decor view's window token; nothing happens if the
		// service is unavailable.
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
					.getWindowToken(), 0);
		}

	}
	/**
	 * 检测金额输入框合法性
	 * @param editText
	 */
	@Override
	public void onTextChanged2(EditText editText) {
		if (editText == amountEdit) {
			String value = editText.getText().toString();
			// A leading dot is removed, e.g. ".5" becomes "5". setText triggers the listeners
			// again with the new text.
			if (value.startsWith(".")) {
				value = value.replaceFirst("\\.", "");
				editText.setText(value);
				if (value.length() == 0) {
					confirmButton.setEnabled(false);
				}
			}
			
			// 最多输入2位小数点
			if (value.contains(".")	&& (value.substring(value.indexOf('.'))).length() > 3) {

				editText.setText(value.substring(0,
						value.indexOf('.') + 3));
			}
			if (value.length() == 0) {
				confirmButton.setEnabled(false);
			} else {
				confirmButton.setEnabled(true);
			}
		}
		// Runs for every field reporting to this listener and reads amountEdit directly, so it
		// overrides the enabled state set above: any non-empty text turns confirm on with the
		// clickable background.
		if(!TextUtils.isEmpty(amountEdit.getText().toString())){
			confirmButton.setBackgroundResource(R.drawable.confirm_clickable);
			confirmButton.setEnabled(true);
		}else{
			confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onFocusChanged(View editText, boolean hasFocus) {
	}

	/**
	 *协议勾选框状态改变监听器
	 */
	private OnCheckedChangeListener agreementCheckListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

			// Swaps the checkbox background and keeps agreementRejected as the inverse of the
			// checked state.
			if (isChecked) {
				agreementCheck.setBackgroundResource(R.drawable.checked);
				agreementRejected = false;

			} else {
				agreementCheck.setBackgroundResource(R.drawable.no_checked);
				agreementRejected = true;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daydayprofit_transferin_layout);
		
		// Registers this screen in ActivityCollector's stack.
		ActivityCollector.addStackedActivity(this);
		
		setBackBtnOnClick(this, backClickListener);
		
		// Makes sure the list exists before the cards arrive, so opening the pay-method dialog
		// early shows an empty list.
		if(bankCards == null){
			bankCards = new ArrayList<BankCard>();
		}
		
		
		Intent intent = getIntent();
		financeId = intent.getStringExtra("financId");
		minInvest = intent.getStringExtra("startPutFund");
		// 标题、转入按钮、收益预估
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("转入");
		confirmButton = (Button) findViewById(R.id.btn_confirm_transferin);
		confirmButton.setOnClickListener(backClickListener);
		profitText = (TextView) findViewById(R.id.profit_money);
		balanceMoneyText = (TextView) findViewById(R.id.tv_account_balance_money);

		// 输入框
		amountEdit = (ForkEditText) findViewById(R.id.transferin_balance_edit);
		amountEdit.setHint("最低起投" + minInvest + "元以上的金额");
		amountEdit.setInputListener(this);
		
		

		// 其他
		agreementCheck = (CheckBox) findViewById(R.id.cb_agreement);
		// Confirm starts disabled and grey until the amount handlers enable it.
		confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
		confirmButton.setEnabled(false);
		agreementCheck.setOnCheckedChangeListener(agreementCheckListener);
		protocolText = (TextView) findViewById(R.id.tv_transferin_protocol);
		protocolText.setOnClickListener(backClickListener);
		completeDateText = (TextView) findViewById(R.id.transfer_complete_date);
		reminderLayout = findViewById((R.id.reminder_layout));
		reminderLayout.setOnClickListener(backClickListener);
		balanceText = (TextView) findViewById(R.id.show_account_money);
		payMethodLayout = findViewById(R.id.pay_method_layout);
		// Requests the balance right away, since the amount watcher and pay-method dialog parse
		// the balance text.
		loadUserBalance();

		amountEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 监听到输入框存在金额
				amount = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is turned into "0.00"; any other change sends a new profit-estimate
				// request.
				if(TextUtils.isEmpty(amount)){
					amount = "0.00";
				}else{
					
					loadProfitEstimate();
				}
				
				
				
					// Parses the balance on every change by dropping the last character, so the
					// text must already be a number plus the unit.
					double mBalance = Double.parseDouble(balanceMoneyText.getText().toString()
							.substring(0, balanceMoneyText.getText().toString().length()-1));
				
				
				if(amount.trim().isEmpty()){
					amount="0.00";
				}
				double amountMoney = Double.parseDouble(amount);
				// Only while the label contains "余额" (the balance option) does the amount limit
				// the button. E.g. with balance 200 and minimum 100, 150 enables it, while 250, 50
				// or 0 disable it. Card selections are left to the selection handlers.
				if(balanceText.getText().toString().contains("余额")){
					if(amountMoney>mBalance || amountMoney==0 || amountMoney<Double.parseDouble(minInvest)){
						confirmButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
						confirmButton.setEnabled(false);
					}else{
						confirmButton.setBackgroundResource(R.drawable.confirm_clickable);
						confirmButton.setEnabled(true);
					}
				}
			}
		});

		// Works out the settlement date: from tomorrow through the end date, it takes the first
		// day whose weekday name is not Saturday or Sunday. It then moves to that day's next day,
		// and if that falls on a weekend, on to AppUtils.getDayAfterTwo of it. The first five
		// characters of the date string are dropped and the weekday name is appended in brackets.
		String currentDate = AppUtils.getCurrentDate();
		// 获取起始日期
		String secondDate = AppUtils.getNextDay(currentDate);
		// 获取截止日期
		String endDate = AppUtils.getDayAfterTen(secondDate);
		// 获取两个日期之间的所有日期
		List<String> dates = AppUtils.getDatesBetween(secondDate, endDate);

		for(int i=0;i<dates.size();i++){
			System.out.println(dates.get(i)+":"+AppUtils.getWeekdayName(dates.get(i)));
			if(AppUtils.getWeekdayName(dates.get(i)).equals("星期六")
					|| AppUtils.getWeekdayName(dates.get(i)).equals("星期天")
					|| AppUtils.getWeekdayName(dates.get(i)).equals("星期六")
					|| AppUtils.getWeekdayName(dates.get(i)).equals("星期天")){
			}else{
				
				
				String twoDayAfter = AppUtils.getNextDay(dates.get(i));
				if(AppUtils.getWeekdayName(twoDayAfter).equals("星期六") || AppUtils.getWeekdayName(twoDayAfter).equals("星期天")){
					
					String dayAfterTwo = AppUtils.getDayAfterTwo(twoDayAfter);
					twoDayAfter = dayAfterTwo.substring(5)+"("+AppUtils.getWeekdayName(AppUtils.getDayAfterTwo(twoDayAfter))+")";
					Log.i("转入。。。。", "twoDayAfter"+twoDayAfter);
				}else{
					twoDayAfter = twoDayAfter.substring(5)+"("+AppUtils.getWeekdayName(AppUtils.getNextDay(dates.get(i)))+")";
					Log.i("转入。。。。", "twoDayAfter"+twoDayAfter);
				}
				completeDateText.setText(twoDayAfter);
				break;
			}
		}
		
		
		// Card payment depends on two session flags read from getIncludeDebitCard and
		// getReturnUrl.
		AppSession pubSession = SessionAccessor.getPubDataInfo();
		
		String debitstatus = pubSession.getIncludeDebitCard();
		String creditstatus = pubSession.getReturnUrl();
		
		// Only when either flag is "1" are cards loaded and the pay-method row made clickable;
		// otherwise the row has no listener and the balance stays the payment source.
		if(debitstatus.equals("1") || creditstatus.equals("1")){
			loadBindCards();
			payMethodLayout.setOnClickListener(backClickListener);
			Log.i("转入界面", "includeDebitCard:"+debitstatus);
			Log.i("转入界面", "includeCreditCard:"+creditstatus);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up cards added in WithdrawalBankManager once the user comes back to
		// this screen.
		loadBindCards();
	}
}
