/*
 * Verifies a bank card by SMS code before binding it, using card number, expiry, CVV and phone
 * passed in the launching Intent. onCreate wires the views, reads those extras, masks the phone in
 * the hint and starts a countdown on the get-code button straight away. One shared click listener
 * routes each button: requesting a code posts the card data to the quick-payment endpoint, and
 * submitting the code posts it with values from the session's "login" PaymentDetail. A successful
 * bind marks that PaymentDetail and, after a pause, returns to PersonalAct.
 */
package com.mividor.paybox.activity.withdrawal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.net.http.client.HttpCallback;
import com.common.net.http.client.HttpRequest;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.personal.PersonalAct;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.base.StoreHolder;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.view.dialog.BindBankAttentionDialog;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.GuideButton;
import com.mividor.paybox.widget.CaptchaCountDown;

import java.util.HashMap;

/**
 * 验证短信激活银行账号
 */
public class QuickPayMsgAct extends Activity {

    private static final String QUICK_PAY_URL = AppConfig.baseUrl + "client/quick/quickPayment.html";// 快捷支付收短信接口

    private static final String QUICK_PAY_SMS_URL = AppConfig.baseUrl + "client/quick/quickPaySMS.html";// 短信验证提交结果接口

    private TextView titleText;

    private TextView unreceiveMsgText;

    private Button getMsgButton;

    private TextView hintText;

    private TextView nextMsgText;

    private GuideButton backButton;

    /** 短信验证码 */
    private String verifyCode;

    private ForkEditText msgEdit;

    /** 卡号 */
    private String cardNo;

    /** 有效期 */
    private String expiryDate;

    /** 验证码 */
    private String cvv;

    /** 手机号 */
    private String phoneNum;

    /** 获取短信验证码倒计时控件 */
    private CaptchaCountDown countDownTimer;

    /**
     * One listener serves all four clickable views and branches on the view id, so a new button
     * needs both a case here and a setOnClickListener call in onCreate.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
            case R.id.unrecieve_msg_text:
                // The anonymous subclass shows the title and only the confirm button, and both
                // callbacks are empty, so the dialog only displays help text and closes on its own
                // terms.
                BindBankAttentionDialog dialog = new BindBankAttentionDialog(QuickPayMsgAct.this) {

                    @Override
                    public boolean isTitleVisible() {
                        return true;
                    }

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public boolean isCancelVisible() {
                        return false;
                    }

                    @Override
                    public boolean isConfirmVisible() {
                        return true;
                    }

                };
                // The support number comes from string resources and is appended to the fourth
                // help line.
                String telephone = getString(R.string.telephone);
                dialog.setTitleText("收不到验证码");
                dialog.setContentText(
                        "1、请确认是否使用银行预留的手机号;" + "\n"
                                + "2、请检查短信是否被手机安全软件拦截;" + "\n"
                                + "3、若预留号码已停用，请联系银行客服咨询;" + "\n"
                                + "4、获取更多帮助，请拨打客服电话" + telephone);
                dialog.setConfirmText("知道了");
                dialog.show();
                break;
            case R.id.get_quick_msg_btn:
                // A new code is requested only when all four Intent extras are non-empty; if any
                // is missing, the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(cardNo) && !TextUtils.isEmpty(expiryDate)
                        && !TextUtils.isEmpty(cvv) && !TextUtils.isEmpty(phoneNum)) {
                    requestQuickPay(cvv, expiryDate, phoneNum, cardNo);
                }
                break;
            case R.id.next_quick_msg_text:
                // The text is read again and trimmed here, because the TextWatcher stores the raw
                // text, which may have surrounding spaces that count toward its length check.
                verifyCode = msgEdit.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(QuickPayMsgAct.this, "请填写短信验证码");
                    return;
                }
                submitVerifyCode(verifyCode);
                break;
            case R.id.head_back:
                finish();
                break;
            }
        }
    };

    /**
     * Sends the SMS code to confirm the binding. It reads the session entry before the request, so
     * the "login" PaymentDetail must exist before this is called.
     */
    private void submitVerifyCode(String verifyCode) {
        // Requires a PaymentDetail stored under "login" in the current session. merchant_no is filled
        // from its sign and mobile from its merchant name.
        PaymentDetail paymentDetail = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
        String sign = paymentDetail.getSign();
        String merchantName = paymentDetail.getMerchantName();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_quickPaySMS");
        params.put("verifyCode", verifyCode);
        params.put("merchant_no", sign);
        params.put("mobile", merchantName);
        HttpRequest.send(QuickPayMsgAct.this, QUICK_PAY_SMS_URL, params,
                new HttpCallback() {

                    @Override
                    public void onSuccess(StoreHolder response, String result) {
                        // Success is decided only by the response header "succeed" being "true";
                        // any other value, including an empty one, shows a generic failure toast.
                        String ddpResult = response.getRecord().getHeaderText("succeed");
                        if (ddpResult.equals("true")) {
                            ToastUtils.showToast(QuickPayMsgAct.this, "银行卡绑定成功！");
                            PaymentDetail paymentDetail = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
                            // The same session PaymentDetail object gets return URL "1" before
                            // navigation, so later screens that read the session see the change.
                            paymentDetail.setReturnUrl("1");
                            // The 2000 ms delay leaves the success toast visible before the screen
                            // changes; the Handler is built on the callback's thread and posts to
                            // that thread's Looper.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                    // PersonalAct in the back stack, and finish() also closes this
                                    // screen.
                                    Intent intent = new Intent(
                                            QuickPayMsgAct.this,
                                            PersonalAct.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);
                        } else {
                            ToastUtils.showToast(QuickPayMsgAct.this, "失败！");
                        }
                    }

                    @Override
                    public void onFailure(Exception arg0) {
                        ToastUtils.showToast(QuickPayMsgAct.this, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * 快速激活绑定银行卡
     * 
     * @param cvv 卡验证码
     * @param date 有效期
     * @param phoneNum 手机号
     * @param cardNum 卡号
     */
    private void requestQuickPay(String cvv, String date,
            String phoneNum, String cardNum) {
        // The request carries the card details from the Intent plus a fixed tradeId and amount;
        // the phone goes under "mobile", the same key that submitVerifyCode fills from the
        // merchant name.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_quickPay");
        params.put("card_no", cardNum);
        params.put("expiryDate", date);
        params.put("cvv", cvv);
        params.put("mobile", phoneNum);
        params.put("amount", "0.1");
        HttpRequest.send(QuickPayMsgAct.this, QUICK_PAY_URL,
                params, new HttpCallback() {

                    @Override
                    public void onSuccess(StoreHolder response, String result) {
                        String ddpResult = response.getRecord().getHeaderText("succeed");
                        // The constant-first comparison treats a missing header as failure. A
                        // success header with a body code other than "1" shows nothing at all.
                        if ("true".equals(ddpResult)) {
                            String respCode = response.getRecord().getBodyText("code");
                            if (respCode.equals("1")) {
                                ToastUtils.showToast(QuickPayMsgAct.this,
                                        "短信验证码已发送至您的手机");
                            }
                        } else {
                            // On a failed header the server's own errorMsg text is shown as is.
                            String errorMsg = response.getRecord().getBodyText(
                                    "errorMsg");
                            ToastUtils.showToast(QuickPayMsgAct.this, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(Exception arg0) {
                        ToastUtils.showToast(QuickPayMsgAct.this, "网络异常，请稍后重试");
                    }
                });
    }

    /**
     * Views are bound before any listener is attached, and the Intent extras are read last, so the
     * click handler's card fields stay null until onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay_msg);
        titleText = (TextView) findViewById(R.id.head_title);
        nextMsgText = (TextView) findViewById(R.id.next_quick_msg_text);
        unreceiveMsgText = (TextView) findViewById(R.id.unrecieve_msg_text);
        hintText = (TextView) findViewById(R.id.head_quick_text);
        msgEdit = (ForkEditText) findViewById(R.id.quick_msg_edit);
        getMsgButton = (Button) findViewById(R.id.get_quick_msg_btn);
        backButton = (GuideButton) findViewById(R.id.head_back);
        titleText.setText("验证手机号");
        nextMsgText.setOnClickListener(clickListener);
        unreceiveMsgText.setOnClickListener(clickListener);
        getMsgButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // The next button starts disabled and grey; only the TextWatcher below enables it.
        nextMsgText.setEnabled(false);
        nextMsgText.setBackgroundResource(R.drawable.paybutton_pressed_gray);
        // 短信输入框监听
        msgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Each change stores the full current text in verifyCode, and afterTextChanged
                // then reads it. This is why verifyCode is not null by the time the length is
                // checked.
                verifyCode = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on at three characters or more: "12" keeps it grey, while "123"
                // sets pay_button_state and enables it.
                if (verifyCode.length() >= 3) {
                    nextMsgText
                            .setBackgroundResource(R.drawable.pay_button_state);
                    nextMsgText.setEnabled(true);
                } else {
                    nextMsgText.setEnabled(false);
                    nextMsgText
                            .setBackgroundResource(R.drawable.paybutton_pressed_gray);
                }
            }
        });

        // The extra keys must match those used by the launching activity. A missing key returns
        // null, and that null then blocks the get-code request.
        Intent intent = getIntent();
        cardNo = intent.getStringExtra("mCardNum");
        expiryDate = intent.getStringExtra("mExpiry");
        cvv = intent.getStringExtra("mCvv");
        phoneNum = intent.getStringExtra("mPhoneNum");
        if (!TextUtils.isEmpty(phoneNum)) {
            // The hint keeps characters 0 to 2, writes four asterisks, then shows everything from
            // index 7 on. For an 11-digit number this hides four middle digits, and the phone must
            // have at least seven characters.
            hintText.setText("绑定银行卡需要获取短信验证，验证码已发送至您的手机:"
                    + phoneNum.substring(0, 3)
                    + "****"
                    + phoneNum.substring(7, phoneNum.length()) + "，请按提示进行操作！");
        }
        // 倒计时
        if (countDownTimer != null) {
            countDownTimer.resetButton();
            countDownTimer = null;
        }
        // The countdown is given a 60-second total, 1-second ticks and the get-code button, and it
        // starts as soon as the screen opens, even though the first request is sent only when the
        // button is tapped.
        countDownTimer = new CaptchaCountDown(60000L, 1000L, this, getMsgButton);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // resetButton is called before the reference is dropped, so the timer is stopped and its
        // button released when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.resetButton();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
