/*
 * Runs the screen for moving money into a fixed-term product: the user types an amount, picks
 * account balance or a bound card, accepts the service agreement, enters the pay password, and the
 * transfer is sent. On start it reads product values from the intent, works out the expected
 * arrival date through a chain of holiday checks, and loads the payment-option flags and the bound
 * cards. The text watcher trims the amount, recomputes the expected income and enables the pay
 * button. Card selection fills the shared cardNo, mobile and verifyCode fields that
 * submitTransferIn sends, and the tag on payWayLayout records which channel is active; submission
 * only happens after the server accepts the password.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.person.paypwd.ModifyPayPwdActivity;
import com.mividor.paybox.activity.withdrawal.BankCard;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.InputCreditCardInfoDialog;
import com.mividor.paybox.view.dialog.InputPhoneDialog;
import com.mividor.paybox.view.dialog.TimeDepositTransferInDialog;
import com.mividor.paybox.view.dialog.TimeDepositTransferInWayDialog;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 定期宝转入界面
 */

public class TimeDepTraInActivity extends BaseActivity implements TextWatcher, View.OnClickListener, InputCreditCardInfoDialog.CardInfoListener, InputPhoneDialog.OnPhoneInputListener, TimeDepositTransferInDialog.OnPasswordInputListener, TimeDepositTransferInWayDialog.OnWaySelectedListener {

	private LinearLayout payWayLayout;
	private TextView moneyGotTV;
	private EditText moneyEdt;
	private Button payButton;
	private TextView userBalanceTV;
	private TextView payWayTV;
	/**
	 * Passed as the "modifyIntentData" extra when the password-error dialog opens
	 * ModifyPayPwdActivity.
	 */
	public static final String TIME_DEP_TAG = "timedeptrasferin";
	public static final String BALANCE_TAG = "balance";
	public static final String DEBIT_CARD_TAG = "debitCard";
	public static final String CREDIT_CARD_TAG = "creditCard";
	/**
	 * These two values are stored as the agreementImg tag; onClick flips between them and
	 * checkAgreement blocks the transfer while the tag holds the false value.
	 */
	private String agreementTagTrue = "true";
	private String agreementTagFalse = "false";
	private ImageView agreementImg;
	/**
	 * Sent as verify_code. It is empty for balance payment and for debit cards, and comes from the
	 * credit-card dialog otherwise.
	 */
	private String verifyCode;
	/**
	 * Read from intent extras in initViews and parsed with Double.parseDouble or Integer.parseInt
	 * for the minimum check, the income formula and the arrival date, so they must hold numeric
	 * text.
	 */
	private String paybackRate, financeId, limitedNumber, purchaseMin;

	/**
	 * cardNo and mobile stay empty strings for balance payment and are filled from the chosen
	 * card; submitTransferIn sends them as they are.
	 */
	private String cardNo;
	private String mobile;
	/**
	 * Card shown in the pay-way label; null means balance. It only changes once a card choice is
	 * complete.
	 */
	private BankCard selectedCard;
	/**
	 * Card picked in the way dialog but not yet confirmed; onPhoneInput and onCardInfoConfirmed
	 * promote it to selectedCard.
	 */
	private BankCard pendingCard;

    private TextView expectedTimeTV;
	private TextView profitTv;
	private TextView protocolTV;
    /**
     * Set only after the server accepts the password in onPasswordInput, and read by
     * submitTransferIn.
     */
    private String payPwd;

    /**
     * Expected arrival date; checkHoliday moves it forward in place.
     */
    private Calendar calendar;
	private PaymentDetail userInfo;
	
	private TimeDepositTransferInDialog transferInDialog;
	private TimeDepositTransferInWayDialog wayDialog;
	/**
	 * Filled by parseCardList from the bound-card response and handed to the way dialog; while it
	 * is null that dialog is not shown.
	 */
	private ArrayList<BankCard> cardList;
	
	/**
	 * Flags from the public-data call; the pay-way dialog opens only when either of them equals
	 * "1".
	 */
	private String includeDebitCard;
	private String includeCreditCard;
	public static final String HOLIDAY_URL = AppConfig.baseUrl + "client/biz/isHoliday.html";
	
	
	/**
	 * The order matters: limitedNumber is read before initDefaultDate uses it, and payWayLayout
	 * gets its balance tag before the text watcher is added, because afterTextChanged reads that
	 * tag.
	 */
	private void initViews() {
		financeId = getIntent().getStringExtra("financId");
		paybackRate = getIntent().getStringExtra("payBack");
		limitedNumber = getIntent().getStringExtra("limitedNumber");
		purchaseMin = getIntent().getStringExtra("purchaseMin");
        setBackBtnOnClick(this, this);
        agreementImg = (ImageView) findViewById(R.id.consent_agreement);
        agreementImg.setTag(agreementTagTrue);
		userBalanceTV = (TextView) findViewById(R.id.user_balance);
		moneyGotTV = (TextView) findViewById(R.id.anticipated_day_income);
		moneyEdt = (EditText) findViewById(R.id.transfer_in_input_money);
		// The input hint shows the minimum purchase amount.
		moneyEdt.setHint(String.format(getString(R.string.time_deposits_transfer_in_input_money_tip), purchaseMin));
		payButton = (Button) findViewById(R.id.ensure_transfer_in);
		expectedTimeTV = (TextView) findViewById(R.id.expected_into_time);
		profitTv = (TextView) findViewById(R.id.how_to_profit);
        protocolTV = (TextView) findViewById(R.id.transfer_in_protocol);
		payWayLayout = (LinearLayout) findViewById(R.id.choose_pay_way);
		payWayLayout.setTag(BALANCE_TAG);
		payWayTV = (TextView) findViewById(R.id.pay_way_txt);

        // The button stays disabled until afterTextChanged or updatePayWayView finds a valid
        // amount.
        payButton.setEnabled(false);
        protocolTV.setOnClickListener(this);
        profitTv.setOnClickListener(this);
        moneyEdt.addTextChangedListener(this);
        payButton.setOnClickListener(this);
        agreementImg.setOnClickListener(this);
        payWayLayout.setOnClickListener(this);

        cardNo = "";
        mobile = "";
        selectedCard = new BankCard();

		initDefaultDate();
		loadPublicData();
		loadBoundCards();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_dep_trans_in);
        setTitleString(this, R.string.time_deposits_transfer_in);
        initViews();
        ActivityCollector.addStackedActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance shown matches the session after other
        // screens have run.
        refreshBalance();
    }

	/**
	 * 刷新余额
	 */
	private void refreshBalance() {
		userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
		if (userInfo != null){
			// getExtra holds the balance as text; for example "1234.5" is shown as "1234.50元".
			String balance = String.format("%.2f", Double.parseDouble(userInfo.getExtra()));
			userBalanceTV.setText(balance + "元");
		}
	}

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.head_back:
                finish();
                break;
            //选择支付账户
            case R.id.choose_pay_way:// 点击选择支付方式按钮，弹出支付账户和银行卡的弹窗
				// Checks run in order: an empty amount gets the empty-amount toast; an amount
				// below purchaseMin (50 with a minimum of 100) gets the minimum toast; only then
				// can the dialog open.
				if(TextUtils.isEmpty(moneyEdt.getText().toString().trim())){
					ToastUtils.showToast(this, String.format(getResources().getString(R.string.time_deposits_transfer_in_input_money_empty_tip), purchaseMin));
				} else if (Double.parseDouble(moneyEdt.getText().toString().trim()) < Double.parseDouble(purchaseMin)) {
					ToastUtils.showToast(this, String.format(getResources().getString(R.string.time_deposits_transfer_in_input_money_tip), purchaseMin));
				} else if ("1".equals(includeDebitCard) || "1".equals(includeCreditCard)) {
					// A trailing dot is removed, so "100." becomes "100". setText triggers the
					// text watcher again.
					if (moneyEdt.getText().toString().trim().endsWith(".")) {
						moneyEdt.setText(moneyEdt.getText().toString().trim().replace(".", ""));
					}
					wayDialog = new TimeDepositTransferInWayDialog();
					// The dialog is only shown once the bound-card list has loaded.
					if(cardList !=null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("dataSource", cardList);
                        wayDialog.setArguments(bundle);
						wayDialog.show(getSupportFragmentManager(), "TimeDepositTransferInWayDialog");
					}
				}
                break;

            //同意服务协议按钮
            case R.id.consent_agreement:
                // Switches the check image and the tag together, so the tag always matches what is
                // shown.
                if (agreementTagTrue.equals(agreementImg.getTag())) {
                    agreementImg.setTag(agreementTagFalse);
                    agreementImg.setImageResource(R.drawable.no_checked);
                } else if (agreementTagFalse.equals(agreementImg.getTag())) {
                    agreementImg.setTag(agreementTagTrue);
                    agreementImg.setImageResource(R.drawable.checked);
                }
                break;

            //查看协议文字
            case R.id.transfer_in_protocol:
                Intent intentProtocol = new Intent(this, TimeDepServiceProtocolActivity.class);
                startActivity(intentProtocol);
                break;

            // 转入金额
            case R.id.ensure_transfer_in:
                // The button can only be pressed once it is enabled, after the amount and channel
                // checks in the watcher or in updatePayWayView.
                if (checkAgreement()) {// 如果同意协议，下一步，转账
					if(moneyEdt.getText().toString().trim().endsWith(".")){
						moneyEdt.setText(moneyEdt.getText().toString().trim().replace(".", ""));
					}
                    // The dialog gets the amount, product id and term; it reports back through
                    // onPasswordInput.
                    transferInDialog = new TimeDepositTransferInDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("transferMoney", moneyEdt.getText().toString().trim());
					bundle.putString("financId", financeId);
					bundle.putString("limitedNumber", limitedNumber);
                    transferInDialog.setArguments(bundle);
                    transferInDialog.show(getSupportFragmentManager(), "TimeDepositTransferInDialog");
                }
                break;
            
			case R.id.how_to_profit:// 如何收益
				Intent intentProfit = new Intent(this, TimeDepositsHelpAct.class);
		        intentProfit.putExtra("switchType", "2");
		        intentProfit.putExtra("switchChild", "4");
		        startActivity(intentProfit);
		        break;

			default:
                break;
        }
    }

	/**
	 * Shown when the server rejects the pay password. Confirm opens the password-change screen;
	 * cancel only closes the dialog.
	 */
	private void showPayPwdError(){
		BindBankAttentionDialog benanceErrorDialog = new BindBankAttentionDialog(this){

			@Override
			public boolean isTitleVisible() {
				return false;
			}

			@Override
			public boolean isCancelVisible() {
				return true;
			}

			@Override
			public boolean isConfirmVisible() {
				return true;
			}

			@Override
			public void onConfirm() {
				Intent modifyPayPwdIntent = new Intent(TimeDepTraInActivity.this, ModifyPayPwdActivity.class);
				modifyPayPwdIntent.putExtra("modifyIntentData", TIME_DEP_TAG);
				startActivity(modifyPayPwdIntent);
			}

			@Override
			public void onCancel() {

			}

		};
		benanceErrorDialog.setCanceledOnTouchOutside(true);
		benanceErrorDialog.setContentText("支付密码错误，请重试");
		benanceErrorDialog.setConfirmText("忘记密码");
		benanceErrorDialog.show();
	}

	/**
	 * 提交转账
	 */
	private void submitTransferIn(){
		// Sends the shared payment fields as they stand. For balance payment card_no and mobile
		// are empty strings.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("tradeId", "c_regularIn");
		parameters.put("financ_id", financeId);
		parameters.put("payPwd", payPwd);
		parameters.put("money", moneyEdt.getText().toString().trim());
		parameters.put("card_no", cardNo);
		parameters.put("mobile", mobile);
		parameters.put("verify_code", verifyCode);
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Exception e) {
				// Closing the password dialog on failure lets the user start again from the pay
				// button.
				transferInDialog.dismiss();
			}

			@Override
			public void onSuccess(StoreHolder s, String o) {
				// On "true" it opens the result screen, refreshes the cached user info and
				// finishes this screen. On "false" it shows errMsg and closes the dialog.
				String success = s.getRecord().getHeaderText("succeed");
				if ("true".equals(success)) {
					Intent intent = new Intent(TimeDepTraInActivity.this, TimeDepositsTraInResultAct.class);
					intent.putExtra("transfer_money", moneyEdt.getText().toString().trim());
					intent.putExtra("limitedNumber", limitedNumber);
					startActivity(intent);
					AppStatus.getInstance().refreshUserInfo(TimeDepTraInActivity.this);
					finish();
				} else if ("false".equals(success)) {
					String errorMsg = s.getRecord().getHeaderText("errMsg");
					ToastUtils.showToast(TimeDepTraInActivity.this, errorMsg);
					transferInDialog.dismiss();
				}
			}
		};
		HttpRequest.send(TimeDepTraInActivity.this, AppConfig.regularTreasureOperactionUrl, parameters, httpCallback);

	}

	@Override
	public void onWaySelected(BankCard card, String tag) {
		// The dialog passes a null card when account balance is chosen.
		handleCardSelected(tag, card);
	}

	/**
	 * 校验支付密码，成功后提交转账
	 */
	@Override
	public void onPasswordInput(final String payPwd) {
        // The password is checked first and the transfer is sent only from the success callback,
        // because submitTransferIn reads the payPwd field stored there. The parameter has the same
        // name as the field, so the field is written through TimeDepTraInActivity.this.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("tradeId", "c_checkUserPayPwd");
        parameters.put("payPwd", payPwd);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                transferInDialog.dismiss();
            }

            @Override
            public void onSuccess(StoreHolder s, String o) {
                String success = s.getRecord().getHeaderText("succeed");
                if ("true".equals(success)) {
                	TimeDepTraInActivity.this.payPwd = payPwd;
					submitTransferIn();
				} else {
					// On rejection the transfer dialog stays open behind the error dialog.
					showPayPwdError();
                }
            }
        };
        HttpRequest.send(this, AppConfig.checkPayPwdUrl, parameters, httpCallback);
	}

	/**
	 * 提交银行卡信息
	 * @param mobile
	 * @param verifyCode
	 */
	@Override
	public void onCardInfoConfirmed(String mobile, String verifyCode) {
		// Called when the credit-card dialog is done; the pending card becomes the active one
		// together with the mobile and code entered there.
		selectedCard = pendingCard;
		cardNo = pendingCard.getAccountNo();
		this.mobile = mobile;
		this.verifyCode = verifyCode;
		updatePayWayView(CREDIT_CARD_TAG);
		Toast.makeText(this, "输入完成，请继续交易", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 更换支付渠道
	 * @param tag
	 */
	private void handleCardSelected(String tag, BankCard card) {
		// pendingCard is stored before any dialog opens, so the dialog callbacks can promote it.
		pendingCard = card;
		if (card != null) {// 如果选择了银行卡
			String cardType = card.getCardType();
			if (cardType != null && cardType.equals("1")) {// 判断卡的类型
				// A debit card ("1") with an empty bankCode (yzf_signid) or bankAddress (mobile)
				// needs a phone number through InputPhoneDialog. Otherwise the saved mobile is
				// used directly with no verify code.
				if (TextUtils.isEmpty(card.getBankCode()) || TextUtils.isEmpty(card.getBankAddress())) {// 如果自己没存过卡的信息，弹出窗口让用户输入
					InputPhoneDialog inputPhoneDialog = new InputPhoneDialog();
					Bundle bundle = new Bundle();
					bundle.putString("cardNo", card.getAccountNo());
					inputPhoneDialog.setArguments(bundle);
					inputPhoneDialog.show(getSupportFragmentManager(), "InputPhoneDialog");
				} else {// 如果自己保存了卡信息，直接更新支付方式
					selectedCard = card;
					cardNo = card.getAccountNo();
					mobile = card.getBankAddress();
					verifyCode = "";
					updatePayWayView(tag);
				}
			} else if (cardType != null && cardType.equals("2")) {
				// A credit card ("2") opens a dialog pre-filled with the amount and the mobile,
				// cvv and expiry stored in the card's reused fields. For other card types only
				// pendingCard changes.
				InputCreditCardInfoDialog inputCreditCardInfoDialog = new InputCreditCardInfoDialog();
				Bundle bundle = new Bundle();
				bundle.putString("cardNo", card.getAccountNo());
				bundle.putString("amount", moneyEdt.getText().toString().trim());
				bundle.putString("mobile", card.getBankAddress().toString());
				bundle.putString("cvv", card.getCardHolder().toString());
				bundle.putString("expiry_date", card.getBranchName().toString());
				inputCreditCardInfoDialog.setArguments(bundle);
				inputCreditCardInfoDialog.show(getSupportFragmentManager(), "InputCreditCardInfoDialog");
			}
		} else {// 如果选择了账户余额
			// Balance choice: the label and button are updated and the card fields are cleared, so
			// submitTransferIn sends empty card values.
			selectedCard = null;
			updatePayWayView(tag);
			cardNo = "";
			mobile = "";
			verifyCode = "";
		}
	}

	/**
	 * 从接口返回的数据里面解析出银行卡列表
	 */
	private void parseCardList(List<Map<String, String>> cardsList) {
		// New cards are appended to any list already built. Each response row becomes one
		// BankCard, and keys that are missing leave that field unset.
		if(cardList == null){
			cardList = new ArrayList<BankCard>();
		}
		for (Map<String, String> map : cardsList) {
			Iterator<String> key = map.keySet().iterator();
			BankCard c = new BankCard();
			while (key.hasNext()) {
				String k = key.next();
				// Keys match case-insensitively, and several server fields go into BankCard fields
				// with other names: status into iconUrl, yzf_signid into bankCode, mobile into
				// bankAddress, expiry_date into branchName, cvv into cardHolder.
				if (k.equalsIgnoreCase("abname")) {
					c.setBankName(map.get(k));
				}
				if (k.equalsIgnoreCase("account_no")) {
					c.setAccountNo(map.get(k));
				}
				if (k.equalsIgnoreCase("account_card_type")) {
					c.setCardType(map.get(k));
				}
				if (k.equalsIgnoreCase("bank_id")) {
					c.setBankId(map.get(k));
				}
				if (k.equalsIgnoreCase("def_card_status")) {
					c.setDefCardStatus(map.get(k));
				}
				if (k.equalsIgnoreCase("seq_id")) {
					c.setSeqId(map.get(k));
				}
				if (k.equalsIgnoreCase("logo")) {
					c.setLogo(map.get(k));
					
				}
				if (k.equalsIgnoreCase("status")) {
					c.setIconUrl(map.get(k));
				}
				if (k.equalsIgnoreCase("yzf_signid")) {
					c.setBankCode(map.get(k));
				}
				if (k.equalsIgnoreCase("mobile")) {
					c.setBankAddress(map.get(k));
				}
				if(k.equalsIgnoreCase("expiry_date")){
					c.setBranchName(map.get(k));
				}
				if(k.equalsIgnoreCase("cvv")){
					c.setCardHolder(map.get(k));
				}
			}
			cardList.add(c);
		}
		
	}

	/**
	 * 更新支付方式
	 * @param newTag
	 */
	private void updatePayWayView(String newTag) {
		// The tag is set first because getPayWayLabel and the checks below depend on the chosen
		// channel. wayDialog must already exist, since it is dismissed here.
		payWayLayout.setTag(newTag);
		payWayTV.setText(getPayWayLabel());
		wayDialog.dismiss();
		// An amount below the minimum disables the button. For balance payment the button is only
		// disabled when the amount exceeds the balance, and is otherwise left as it was. For a
		// card it is enabled.
		if (Double.parseDouble(moneyEdt.getText().toString()) < Double.parseDouble(purchaseMin)) {
			payButton.setBackgroundResource(R.drawable.shape_gray); // 更换背景色
			payButton.setEnabled(false);
		} else if (BALANCE_TAG.equals(payWayLayout.getTag())) {// 如果是余额支付
			// 添加 支付按钮状态切换的控制
			userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
			if (userInfo != null) {
    			if (Double.parseDouble(moneyEdt.getText().toString()) > Double.parseDouble(userInfo.getExtra())) {// 如果输入金额大于余额
    				payButton.setBackgroundResource(R.drawable.shape_gray); // 更换背景色
    				payButton.setEnabled(false);
    			}
			}
		} else {// 不是余额支付，是其他支付渠道
			int resid = 0;
			// AppConfig.channelName is searched as a substring of each comma-separated list, so
			// "ddp" matches the first list. If neither list contains it, resid stays 0.
			if ("ssf,ws,pay91,xpzf,tts,jzg,jzg_,ddp,ddp_m".indexOf(AppConfig.channelName) != -1) {
                resid = R.drawable.shape_green_bg;
            } else if ("gongfu,jsb,yzf,kfb".indexOf(AppConfig.channelName) != -1) {
                resid = R.drawable.shape_blue_bg;
            }
			payButton.setBackgroundResource(resid); // 更换背景色
			payButton.setEnabled(true);
		}
		
	}

	@Override
	public void onPhoneInput(String mobile) {
		// Called after the phone dialog for a debit card with no saved mobile; a typed phone needs
		// no verify code.
		selectedCard = pendingCard;
		cardNo = pendingCard.getAccountNo();
		this.mobile = mobile;
		verifyCode = "";
		updatePayWayView(DEBIT_CARD_TAG);
		Toast.makeText(this, "输入完成，请继续交易", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取显示转账账户的字符串
	 * @return
	 */
	private String getPayWayLabel() {
		// Balance payment uses the string resource. For a card, bank name "Bank" with type "1" and
		// account "6222001234567890" gives "Bank  借记卡(7890)". Type codes other than 1 to 4 are
		// shown raw.
		String paywayStr = getString(R.string.time_deposits_transfer_in_account_money);
		if (selectedCard != null) {
			String cardType = selectedCard.getCardType();
			if (cardType != null && cardType.equals("1")) {
				cardType = "借记卡";
			} else if (cardType != null && cardType.equals("2")) {
				cardType = "信用卡";
			} else if (cardType != null && cardType.equals("3")) {
				cardType = "贷记卡";
			} else if (cardType != null && cardType.equals("4")) {
				cardType = "准贷记卡";
			}
			String temp = selectedCard.getBankName();
			String temp2 = selectedCard.getAccountNo();
			paywayStr = temp + "  " + cardType + "(" + temp2.substring(temp2.length() - 4) + ")";
		}
		return paywayStr;
	}

	/**
	 * 检查有无同意用户协议
	 * @return
	 */
	private boolean checkAgreement() {
        // Shows a toast and returns false only while the tag holds the false value.
        if (agreementTagFalse.equals(agreementImg.getTag())) {
            ToastUtils.showToastFromResource(this, R.string.need_to_agree_agreement);
            return false;
        }
        return true;
    }
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//用于获取即将改变的edittext内容，start表示起始位置，count表示即将删除字符的个数，after表示新的长度
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//去掉开头的小数点，并限制小数点后最多两位
		if (s.toString().startsWith(".")) {
			moneyEdt.setText(s.toString().replace(".", ""));
		}
		// Keeps at most two decimals: "12.345" splits into "12" and "345", index is 1, and one
		// character is cut to give "12.34". The setText call runs this watcher again, and the
		// second pass finds nothing to trim.
		String[] moneyString = moneyEdt.getText().toString().split("\\.");
		if (moneyString.length > 1) {
			int index = moneyString[1].length() - 2;// 小数点后的位数超过2位就会大于0
			if (index > 0) {
				String changeString = moneyEdt.getText().toString().substring(0, moneyEdt.getText().toString().length() - index);
				moneyEdt.setText(changeString);
			}
		}
	}

	/**
	 *输入完成之后计算预计收益并更新转入按钮状态
	 */
	@Override
	public void afterTextChanged(Editable s) {
        //EditText字符改变之后回调方法，s表示改变之后的新的字符串内容
		if (CREDIT_CARD_TAG.equals(payWayLayout.getTag())) {
			payWayLayout.setTag(BALANCE_TAG);
			selectedCard = null;
			verifyCode = "";
            cardNo = "";
            mobile = "";
			payWayTV.setText(getPayWayLabel());
        }
		
		if (!Validator.isEmpty(moneyEdt.getText().toString().trim())) {
    		int resid = 0;
    		if ("ssf,ws,pay91,xpzf,tts,jzg,jzg_,ddp,ddp_m".indexOf(AppConfig.channelName) != -1) {
                resid = R.drawable.shape_green_bg;
            } else if ("gongfu,jsb,yzf,kfb".indexOf(AppConfig.channelName) != -1) {
                resid = R.drawable.shape_blue_bg;
            }

			Double amount = Double.parseDouble(moneyEdt.getText().toString());// 输入的金额
			// Income is amount × rate × (months / 12) / 100. With 10000, rate "6" and
			// limitedNumber "6", that is 10000 × 6 × 0.5 / 100 = 300.00元.
			Double income = (Double.parseDouble(moneyEdt.getText().toString()) * Double.parseDouble(paybackRate) * (Double.parseDouble(limitedNumber)/12)) / 100; // 预计收益
			moneyGotTV.setText(String.format("%.2f", income) + "元");// 把预计收益添加到界面

        	// Below the minimum the button is disabled. For balance payment it is enabled only if
        	// the amount is within the session balance, and left unchanged when there is no
        	// session. For a card it is always enabled.
        	if (amount < Double.parseDouble(purchaseMin)) {// 如果输入金额小于起购金额
				payButton.setBackgroundResource(R.drawable.shape_gray); // 更换背景色
				payButton.setEnabled(false);
        	} else if (BALANCE_TAG.equals(payWayLayout.getTag())) {// 如果是余额支付
        		// 添加 支付按钮状态切换的控制
        		SessionHolder.getInstance();
				userInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        		if (userInfo != null) {
        			if (amount > Double.parseDouble(userInfo.getExtra())) {// 如果输入金额大于余额
        				payButton.setBackgroundResource(R.drawable.shape_gray); // 更换背景色
        				payButton.setEnabled(false);
        			} else {
        				payButton.setBackgroundResource(resid); //更换背景色
        				payButton.setEnabled(true);
        			}
        		}
        	} else {// 不是余额支付，是其他支付渠道
        		payButton.setBackgroundResource(resid); //更换背景色
        		payButton.setEnabled(true);
        	}
        } else {// 当什么都不输入的时候
        	// Empty input resets the income to zero and disables the button.
        	moneyGotTV.setText("0.00元");
        	payButton.setBackgroundResource(R.drawable.shape_gray); // 更换背景色
        	payButton.setEnabled(false);
        }
	}

    /**
     * 加载公共接口数据
     */
    private void loadPublicData() {
        // Gets the two card-option flags that control whether the pay-way dialog can open. Failure
        // leaves them null, so the pay-way dialog cannot open.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("tradeId", "c_pubData");
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(StoreHolder s, String o) {
                String success = s.getRecord().getHeaderText("succeed");
                if ("true".equals(success)) {
					includeDebitCard = s.getRecord().getBodyText("include_debit_card");
					includeCreditCard = s.getRecord().getBodyText("include_credit_card");
					DialogManager.getInstance().dismissMainDialog();
				} else if ("false".equals(success)) {
                    String errorMsg = s.getRecord().getErrMsg();
                    ToastUtils.showToast(TimeDepTraInActivity.this, errorMsg);
                }
            }
        };
        HttpRequest.send(this, AppConfig.pubDataUrl, parameters, httpCallback);
    }
    
    /**
     * 获取绑定的银行卡
     */
	private void loadBoundCards() {
        // Gets the bound cards ("withdraw" = "0") and closes the main loading dialog whether the
        // call succeeds or fails.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("tradeId", "c_getBindCard");
        parameters.put("withdraw", "0");
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
            }

            @Override
            public void onSuccess(StoreHolder s, String o) {
                DialogManager.getInstance().dismissMainDialog();
                if ("true".equals(s.getRecord().getHeaderText("succeed"))) {
					List<Map<String, String>> cardsList = s.getRecord().getItems();
					TimeDepTraInActivity.this.parseCardList(cardsList);
				}
                if ("false".equals(s.getRecord().getHeaderText("succeed"))) {
                    String errorMsg = s.getRecord().getHeaderText("errMsg");
	                 ToastUtils.showToast(TimeDepTraInActivity.this, errorMsg);
                }
            }
        };
        HttpRequest.send(this, AppConfig.withdrawPageUrl, parameters, httpCallback);
	}
	
	/**
	 * 格式化日期为MM-dd
	 */
	private String formatDate(Calendar mCalendar) {
		// Builds "MM-dd" with zero padding; Calendar.MONTH counts from 0, hence the +1. The 5th of
		// March gives "03-05".
		StringBuffer time = new StringBuffer("");
		if (mCalendar.get(Calendar.MONTH) + 1 < 10) { // 月份数小于10，加0
			time.append("0" + (mCalendar.get(Calendar.MONTH) + 1));
		} else if (mCalendar.get(Calendar.MONTH) + 1 >= 10) {
			time.append("" + (mCalendar.get(Calendar.MONTH) + 1));
		}
		time.append("-");
		if (mCalendar.get(Calendar.DAY_OF_MONTH) < 10) {
			time.append("0" + mCalendar.get(Calendar.DAY_OF_MONTH)); // 日期小于10，加0
		} else if (mCalendar.get(Calendar.DAY_OF_MONTH) >= 10) {
			time.append(mCalendar.get(Calendar.DAY_OF_MONTH));
		}
		return time.toString();
	}
	
	
	/**
	 * 计算预计到账日期
	 */
	private void initDefaultDate() {
		// The arrival date is today plus limitedNumber months plus one day; checkHoliday then
		// moves it past holidays.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, Integer.parseInt(limitedNumber));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		checkHoliday(calendar);
	}
	
	/**
	 * 校验是否是法定节假日，是则顺延一天
	 * 
	 * @param calendar
	 * @return
	 */
	private boolean checkHoliday(final Calendar calendar) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("tradeId", "c_isHoliday");
		// The date is sent without zero padding, as year-month-day from the calendar fields.
		parameters.put("date", calendar.get(Calendar.YEAR)+"-"+ (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Exception e) {

			}

			@Override
			public void onSuccess(StoreHolder s, String o) {
				String success = s.getRecord().getHeaderText("succeed");
				if ("true".equals(success)) {
					String isHoliday = s.getRecord().getBodyText("isHoliday");
					if ("true".equals(isHoliday)) {
						// Each holiday adds one day and sends a new check, so consecutive holidays
						// mean one request per day until a working day is found.
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						checkHoliday(calendar);
					} else if ("false".equals(isHoliday)) {// 如果不是节假日,设置时间
						String[] WEEKDAY = getResources().getStringArray(R.array.day_of_week);
						// DAY_OF_WEEK runs from 1 for Sunday, so the day_of_week array must begin
						// with Sunday. If the request fails, the expected-time text is never set.
						expectedTimeTV.setText(formatDate(calendar) + "(" + WEEKDAY[calendar.get(Calendar.DAY_OF_WEEK) -1] +")18:00前");
					}
				} else if ("false".equals(success)) {
						String errorMsg = s.getRecord().getErrMsg();
					ToastUtils.showToast(TimeDepTraInActivity.this,
							errorMsg);
				}
			}
		};

		HttpRequest.send(TimeDepTraInActivity.this, HOLIDAY_URL,
				parameters, httpCallback);
		// The return value is always false; the result only arrives through the callback.
		return false;

	}
	
}
