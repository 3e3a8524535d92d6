/*
 * Lets the user bind a credit card. The card number, bank name and card type come from the
 * launching Intent, and the CVV and expiry date are typed in. The login mobile number is shown
 * masked. The captcha button sends an SMS code to that number and starts a 60-second countdown.
 * Next either runs the four-element card check first, when the Intent extra "checkResult" is
 * "false", or binds at once. A successful bind shows a toast and, 2 seconds later, opens
 * WithdrawalBankManager and closes this screen. The cached cvv, expiryDate and mobile fields are
 * shared between the text watcher, the click handler and the network callbacks.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.util2.CommonUtil;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.view.dialog.CreditBindDialog;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.dialog.DateDialog;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Every view field is looked up in onCreate, and the listeners are attached there too, so all
 * handlers assume onCreate has already run.
 */
public class BindCreditCardAct extends BaseActivity {
    /**
     * The three endpoints are built once from AppConfig.baseUrl when the class loads. bindCredit
     * posts to the bind URL, and the two quick-pay methods use the other two.
     */
    private static final String BIND_CREDIT_URL = AppConfig.baseUrl + "client/quick/bindingCredit.html";
    private static final String QUICK_PAY_URL = AppConfig.baseUrl + "client/quick/quickPayment.html";
    private static final String QUICK_PAY_SMS_URL = AppConfig.baseUrl + "client/quick/quickPaySMS.html";

    String tag;
    /**
     * cardNumber is the Intent extra "card_num" and is the card_no that bindCredit sends. mobile
     * holds the full login number, while phoneText shows only the masked form.
     */
    private String cardNumber, cardName, bankName, mobile, isBind;
    /**
     * Stays null until the first captcha request, and is kept so that a later request can reset
     * the running timer before starting a new one.
     */
    private CaptchaCountDown countDown;
    private boolean agreed;
    private LinearLayout bindCardLayout;
    private TextView bankNameText, cardTypeText, cardNumText, phoneText, payText, agreeText,
            quickText, unreceiveText;
    private EditText cvvEdit, yearEdit, captchaEdit;
    private ImageView yearAttenImg, cvvAttenImg;
    private ImageView phoneAttenImg;
    /**
     * Trimmed copies of the two input fields. Both the text watcher and the captcha click refresh
     * them, and Next and the agree toggle read these cached values rather than the views.
     */
    private String cvv, expiryDate;
    private Button nextButton,captchaButton;
    private TextView titleText;
    private GuideButton backButton;
    /**
     * One watcher is attached to both the CVV and the expiry field, so an edit in either field
     * re-evaluates whether Next is usable.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are read on every change, not just the edited one, so the enable check
            // always sees the current value of each field.
            cvv = cvvEdit.getText().toString().trim();
            expiryDate = yearEdit.getText().toString().trim();
            if (!agreed && !TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(expiryDate)) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.shape_green_bg);
            } else {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            }

        }
    };

    /**
     * A single listener serves every clickable view, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the expiry field opens a date dialog seeded with today's year, month and
                // day, and the chosen date is written back as MM/YY.
                case R.id.year_credit_edit:
                    Calendar c = Calendar.getInstance();
                    int curYear = c.get(Calendar.YEAR);
                    int curMonth = c.get(Calendar.MONTH);//从0开始计数
                    int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                    DateDialog picker = new DateDialog(BindCreditCardAct.this, 3, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String curMonth;
                            // The month is zero-based, so one is added and single-digit results
                            // are padded. For example, monthOfYear 2 gives "03", and monthOfYear 9
                            // gives "10" with no padding.
                            int length = String.valueOf(monthOfYear).length(); //月份位数
                            if (length == 1 && monthOfYear < 9) {
                                curMonth = "0" + String.valueOf((monthOfYear + 1));
                            } else {
                                curMonth = String.valueOf((monthOfYear + 1));
                            }
                            // substring(2) drops the first two digits of the year. For example,
                            // 2027 with monthOfYear 2 is written as "03/27". Setting the text also
                            // fires the watcher.
                            yearEdit.setText(curMonth + "/" + String.valueOf(year).substring(2));
                        }
                    }, curYear, curMonth, dayOfMonth);
                    picker.show();
                    break;
                case R.id.year_atten_credit_img:
                    // The three help icons share showAttentionDialog and differ only in title,
                    // text and picture.
                    showAttentionDialog("有效期说明", "有效期是打印在信用卡正面卡号下方，标准格式为月份在前，年份在后的一串数字", R.drawable.credit_attention_year);
                    break;
                case R.id.cvv_atten_credit_img:
                    showAttentionDialog("CVV(C)码说明", "CVV(C)码是在信用卡背面签名条内的后三位数字", R.drawable.credit_attention_cvv);
                    break;
                case R.id.phone_atten_credit_img:
                    showAttentionDialog("手机号说明", "银行预留的手机号是办理该银行卡时所填写的手机号码。\n没有预留、手机号忘记或者已停用，请联系银行客服更新处理", R.drawable.credit_attention_phone);
                    break;
                case R.id.chaptch_btn:
                    // The fields are re-read here so the check does not depend on the watcher
                    // having run, and an empty field stops the request before any timer starts.
                    cvv = cvvEdit.getText().toString().trim();
                    expiryDate = yearEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(cvv) || TextUtils.isEmpty(expiryDate)) {
                        ToastUtils.showToast(BindCreditCardAct.this, "请填写完整信息");
                        return;
                    }
                    // A timer from an earlier request is reset before a new one replaces it.
                    if (countDown != null) {
                        countDown.resetButton();
                    }
                    // The number comes from the login session's merchant name, the same source
                    // onCreate uses for mobile. A null or empty value only shows a toast.
                    final String mobileNo = SessionAccessor.getLogin().getMerchantName();
                    if (mobileNo == null || mobileNo.equals("")) {
                        ToastUtils.showToast(BindCreditCardAct.this, "请输入手机号码");
                    } else {
                        //发送绑定信用卡类型（addCreditCardCode）的短信验证码
                        countDown = new CaptchaCountDown(60 * 1000, 1000, BindCreditCardAct.this, captchaButton);
                        // The countdown starts before the send call is made, so the button begins
                        // counting down as soon as it is tapped.
                        countDown.start();
                        SmsCodeSender.sendSmsCode(BindCreditCardAct.this, mobileNo, "c_regSendSms", "addCreditCardCode", AppConfig.sendSmsUrl);
                    }
                    break;
                case R.id.unrecieve_msg_text:
                    /**
                     * 这是提示信息dialog
                     */
                    BindBankAttentionDialog dialog = new BindBankAttentionDialog(BindCreditCardAct.this) {

                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public boolean isTitleVisible() {
                            return true;
                        }

                        @Override
                        public boolean isConfirmVisible() {
                            return false;
                        }

                        @Override
                        public boolean isCancelVisible() {
                            return true;
                        }
                    };
                    // The support phone number from string resources is appended to the last help
                    // line.
                    String telephone = getString(R.string.telephone);
                    dialog.setTitleText("收不到验证码");
                    dialog.setContentText("1、请确认是否使用银行预留的手机号;\n2、请检查短信是否被手机安全软件拦截;\n" +
                            "3、若预留号码已停用，请联系银行客服咨询;\n4、获取更多帮助，请拨打客服电话" + telephone);
                    dialog.setCancelText("知道了");
                    dialog.show();
                    break;
                case R.id.agree_credit_text:
                    // Each tap flips the flag. When it becomes true, Next is disabled with the
                    // gray background. When it becomes false, Next is re-enabled only if the CVV
                    // and expiry fields are filled. The text watcher keeps Next disabled while
                    // the flag is true.
                    agreed = !agreed;
                    if (agreed) {
                        // setCompoundDrawables draws a drawable using its bounds, so the bounds
                        // are set to the drawable's minimum size first.
                        Drawable left = getResources().getDrawable(R.drawable.bind_credit_unselect);
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        agreeText.setCompoundDrawables(left, null, null, null);
                        nextButton.setBackgroundResource(R.drawable.paybutton_pressed_gray);
                        nextButton.setEnabled(false);
                    } else {
                        Drawable left = getResources().getDrawable(R.drawable.bind_credit_select);
                        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                        agreeText.setCompoundDrawables(left, null, null, null);
                        nextButton.setBackgroundResource(R.drawable.pay_button_state);
                        // When the flag turns false, the cached values decide the button state, so
                        // Next stays disabled unless both fields were filled.
                        nextButton.setEnabled(!TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(expiryDate));
                    }
                    break;
                case R.id.quick_credit_text:
                    Intent intent2 = new Intent(BindCreditCardAct.this, QuickPayProtocolAct.class);
                    startActivity(intent2);
                    break;
                case R.id.next_credit_text:
                    // The captcha is read untrimmed, and an empty value only shows a toast.
                    String captcha = captchaEdit.getText().toString();
                    if (!CommonUtil.isEmpty(captcha)) {
                        // The Intent extras are read at tap time. checkResult decides whether the
                        // card check runs before binding.
                        Intent intent = getIntent();
                        String checkResult = intent.getStringExtra("checkResult");
                        String cardNum = intent.getStringExtra("card_num");
                        String name = intent.getStringExtra("name");
                        String idNo = intent.getStringExtra("id_no");
                        if ("false".equals(checkResult)) {
                            // Binding follows a successful check, with the typed captcha.
                            validateCardFour(captcha, cardNum, name, idNo, mobile);
                        } else {
                            // In this branch the bind is sent directly, with flag "1", the cached
                            // CVV and expiry, and the full mobile number.
                            bindCredit(cvv, expiryDate, mobile, captcha, "1");
                        }
                    } else {
                        ToastUtils.showToast(BindCreditCardAct.this, "请输入验证码");
                    }

                    break;
                case R.id.head_back:
                    BindCreditCardAct.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 快捷支付短信验证
     *
     * @param captcha
     */
    private void verifyQuickPaySms(String captcha) {
        // A progress dialog is shown, then the sign and merchant name are read from the session
        // entry "login" and sent as merchant_no and mobile. Success requires header "succeed" to
        // be "true" and body "code" to be "1".
        DialogManager.getInstance().showMainDialog(BindCreditCardAct.this);
        PaymentDetail detail = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        String sign = detail.getSign();
        String mobile = detail.getMerchantName();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_quickPaySMS");
        params.put("verifyCode", captcha);
        params.put("merchant_no", sign);
        params.put("mobile", mobile);
        HttpRequest.send(BindCreditCardAct.this, QUICK_PAY_SMS_URL, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder holder, String result) {
                DialogManager.getInstance().dismissMainDialog();
                if (holder.getRecord().getHeaderText("succeed").equals("true")) {
                    if (holder.getRecord().getBodyText("code").equals("1")) {
                        ToastUtils.showToast(BindCreditCardAct.this, "银行卡绑定成功！");
                        ((PaymentDetail) SessionHolder.getInstance().getSession().get("login")).setReturnUrl("1");
                        // Navigation waits 2000 ms after the toast.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(BindCreditCardAct.this, WithdrawalBankManager.class);
                                // With CLEAR_TOP, if a WithdrawalBankManager is already in the
                                // task, the activities above it are finished instead of stacking a
                                // new copy on top.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                BindCreditCardAct.this.finish();
                            }
                        }, 2000);
                    } else {
                        ToastUtils.showToast(BindCreditCardAct.this, "失败！");
                    }
                } else {
                    ToastUtils.showToast(BindCreditCardAct.this, "失败！");
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }


    /**
     * Builds a CreditBindDialog with the given title, text and picture resource, and shows it.
     */
    private void showAttentionDialog(String title, String content, int imgId) {
        CreditBindDialog dialog = new CreditBindDialog(BindCreditCardAct.this);
        dialog.setTitleAndContent(title, content);
        dialog.setImageRes(imgId);
        dialog.show();
    }

    /**
     * Sends the card number, expiry, CVV and phone with a fixed amount of "0.1". On header
     * "succeed" equal to "true" it toasts that the SMS was sent and restarts the 60-second
     * countdown. Otherwise it shows the header errMsg.
     */
    private void requestQuickPay(String cvv, String expiryDate, String phone, String cardNum) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_quickPay");
        params.put("card_no", cardNum);
        params.put("expiryDate", expiryDate);
        params.put("cvv", cvv);
        params.put("mobile", phone);
        params.put("amount", "0.1");

        HttpRequest.send(BindCreditCardAct.this, QUICK_PAY_URL, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder holder, String result) {
                if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
                    //success
                    ToastUtils.showToast(BindCreditCardAct.this, "短信验证码已发送至您的手机");
                    // The old timer is reset and dropped before a fresh one is created on the same
                    // captcha button.
                    if (countDown != null) {
                        countDown.resetButton();
                        countDown = null;
                    }
                    countDown = new CaptchaCountDown(60 * 1000, 1000, BindCreditCardAct.this, captchaButton);
                    countDown.start();
                } else {
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(BindCreditCardAct.this, errMsg);
                }

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Sends card number, name, ID number and phone for the four-element check, with a progress
     * dialog shown until the reply or failure arrives. Only the captcha argument is carried on
     * into the bind.
     */
    private void validateCardFour(String captcha, String cardNum, String name, String idNo, String phone) {
        DialogManager.getInstance().showMainDialog(BindCreditCardAct.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_validateCardFour");
        params.put("card_no", cardNum);
        params.put("name", name);
        params.put("id_no", idNo);
        params.put("mobile", phone);

        HttpRequest.send(BindCreditCardAct.this, AppConfig.bankFourResultUrl, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder holder, String result) {
                DialogManager.getInstance().dismissMainDialog();
                com.e.a.f.a("信用卡验证四要素。。。。", new Object[]{result});
                if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
                    // Both header "succeed" equal to "true" and body "retCode" equal to "00" are
                    // needed. The bind then uses the cached cvv, expiryDate and mobile fields, not
                    // this method's arguments.
                    if ("00".equals(holder.getRecord().getBodyText("retCode"))) {
                        //success
                        bindCredit(cvv, expiryDate, mobile, captcha, "0");
                    } else {
                        // When the check itself fails, the body retMsg is shown. When the request
                        // fails, the header errMsg is shown instead.
                        String retMsg = holder.getRecord().getBodyText("retMsg");
                        ToastUtils.showToast(BindCreditCardAct.this, retMsg);
                    }
                } else {
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(BindCreditCardAct.this, errMsg);
                }

            }

            @Override
            public void onFailure(Exception e) {
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(BindCreditCardAct.this, "失败！");
            }
        });
    }

    /**
     * Posts the binding request with a progress dialog. The card number always comes from the
     * cardNumber field set in onCreate, while expiry, CVV, mobile and captcha come from the
     * arguments.
     */
    private void bindCredit(String cvv, String expiryDate, String mobile, String captcha, String flag) {
        DialogManager.getInstance().showMainDialog(BindCreditCardAct.this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_bindingCredit");
        params.put("card_no", cardNumber);
        params.put("expiryDate", expiryDate);
        params.put("cvv", cvv);
        params.put("mobile", mobile);
        params.put("validate_code", captcha);

        HttpRequest.send(BindCreditCardAct.this, BIND_CREDIT_URL, params, new HttpCallback() {

            @Override
            public void onSuccess(StoreHolder holder, String result) {
                DialogManager.getInstance().dismissMainDialog();
                // On success, a toast is shown and, after 2000 ms, the bank manager screen is
                // opened and this one finished, exactly as the quick-pay SMS path does.
                if ("true".equals(holder.getRecord().getHeaderText("succeed"))) {
                    //success
                    ToastUtils.showToast(BindCreditCardAct.this, "绑定成功");
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent1 = new Intent(BindCreditCardAct.this, WithdrawalBankManager.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            BindCreditCardAct.this.finish();
                        }
                    }, 2000);
                } else {
                    // On a failed bind, the header errMsg is shown as the toast.
                    String errMsg = holder.getRecord().getHeaderText("errMsg");
                    ToastUtils.showToast(BindCreditCardAct.this, errMsg);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // The progress dialog is dismissed on a network failure as well, so it never stays
                // on screen after the request ends.
                DialogManager.getInstance().dismissMainDialog();
                ToastUtils.showToast(BindCreditCardAct.this, "失败！");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_credit_card);
        bindCardLayout = (LinearLayout) findViewById(R.id.bind_card_layout);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        cardTypeText = (TextView) findViewById(R.id.tv_card_type_credit);
        cardNumText = (TextView) findViewById(R.id.card_num);
        phoneText = (TextView) findViewById(R.id.phone_credit_edit);
        cvvEdit = (EditText) findViewById(R.id.cvv_credit_edit);
        yearEdit = (EditText) findViewById(R.id.year_credit_edit);
        captchaEdit = (EditText) findViewById(R.id.edit_captcha);
        yearAttenImg = (ImageView) findViewById(R.id.year_atten_credit_img);
        cvvAttenImg = (ImageView) findViewById(R.id.cvv_atten_credit_img);
        phoneAttenImg = (ImageView) findViewById(R.id.phone_atten_credit_img);
        payText = (TextView) findViewById(R.id.pay_credit_text);
        agreeText = (TextView) findViewById(R.id.agree_credit_text);
        quickText = (TextView) findViewById(R.id.quick_credit_text);
        nextButton = (Button) findViewById(R.id.next_credit_text);
        titleText = (TextView) findViewById(R.id.head_title);
        unreceiveText = (TextView) findViewById(R.id.unrecieve_msg_text);
        backButton = (GuideButton) findViewById(R.id.head_back);
        captchaButton = (Button) findViewById(R.id.chaptch_btn);

        titleText.setText("填写银行卡信息");
        cvvEdit.addTextChangedListener(textWatcher);
        yearEdit.addTextChangedListener(textWatcher);
        // Next starts disabled with the gray background. The watcher enables it only once both CVV
        // and expiry hold text and agreed is false.
        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        setBackBtnOnClick(this, clickListener);
        yearAttenImg.setOnClickListener(clickListener);
        cvvAttenImg.setOnClickListener(clickListener);
        phoneAttenImg.setOnClickListener(clickListener);
        payText.setOnClickListener(clickListener);
        agreeText.setOnClickListener(clickListener);
        quickText.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        yearEdit.setOnClickListener(clickListener);
        captchaButton.setOnClickListener(clickListener);
        unreceiveText.setOnClickListener(clickListener);

        // isBind, card_num, bank_name and card_name are read once here. cardNumber is kept for
        // bindCredit.
        Intent intent = getIntent();
        isBind = intent.getStringExtra("isBind");
        cardNumber = intent.getStringExtra("card_num");
        bankName = intent.getStringExtra("bank_name");
        cardName = intent.getStringExtra("card_name");
        cardNumText.setText(cardNumber);
        bankNameText.setText(bankName);
        cardTypeText.setText(cardName);
        // The card type label is display-only, so it is disabled.
        cardTypeText.setEnabled(false);
        // The full number is kept in mobile for the requests, and only the label is masked.
        String mobileNo = SessionAccessor.getLogin().getMerchantName();
        mobile = mobileNo;
        // Numbers longer than 4 characters show the first 3 characters, then "****", then the last
        // 4. For example, "12345678901" becomes "123****8901". Numbers of 4 characters or fewer
        // are shown unchanged.
        if (mobileNo.length() > 4) {
            StringBuilder nowMobile = new StringBuilder();
            CharSequence subSequence = mobileNo.subSequence(0, 3);
            nowMobile.append(subSequence).append("****").append(mobileNo.substring(mobileNo.length() - 4));
            phoneText.setText(nowMobile.toString());
        } else {
            phoneText.setText(mobileNo);
        }
    }
}
