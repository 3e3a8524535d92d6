/*
 * Lets a logged-in user change the payment password. The screen shows a masked number taken from
 * the session's "login" entry and sends an SMS code on request. It then checks the code and two
 * six-character entries and posts them through HostHelper. On success, handleIntentData uses the
 * "modifyIntentData" extra to decide whether to stay, close, or return home, and it ends with a
 * success toast. The countdown timer is the state shared by sendCaptcha and onStop.
 */
package com.mividor.paybox.activity.person.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.GridPasswordView;

import java.util.HashMap;

public class ModifyPayPwdActivity extends BaseActivity implements View.OnClickListener {
    EditText codeEditText;
    Button captchaButton;
    GridPasswordView payPwdInput, confirmPwdInput;
    Button ensureButton, backButton;
    TextView titleView;
    /**
     * Null until the first code request; each request replaces it with a new timer.
     */
    private CaptchaCountDown countDownTimer;
    /**
     * Read from the intent only after a successful change; it holds a marker for the screen that
     * opened this one.
     */
    String intentData;
    private TextView captchaTipView;

    private String tag = "ModifyPayPwdActivity";

    private void initViews() {
        setBackBtnOnClick(ModifyPayPwdActivity.this, this);
        captchaTipView = (TextView) findViewById(R.id.modify_pay_pwd_chapth);
        // Needs a "login" session entry of type PaymentDetail, or the cast fails.
        PaymentDetail paymentDetail = (PaymentDetail) SessionHolder.getInstance().getSession()
                .get("login");

        // Keeps characters 0 to 2 and 7 to 10 and masks the middle, so "abcdefghijk" becomes
        // "abc****hijk". The value needs at least 11 characters.
        String mobile = paymentDetail.getMerchantName().substring(0, 3) + "****"
                + paymentDetail.getMerchantName().substring(7, 11);

        // The masked number is placed between two resource strings to build the tip.
        String text = getResources().getString(R.string.modify_pay_pwd_chapth) + mobile
                + getResources().getString(R.string.modify_pay_pwd_chapth2);
        captchaTipView.setText(text);
        codeEditText = (EditText) findViewById(R.id.edit_captcha);
        captchaButton = (Button) findViewById(R.id.btn_chaptch);
        payPwdInput = (GridPasswordView) findViewById(R.id.input_pay_pwd);
        confirmPwdInput = (GridPasswordView) findViewById(R.id.reEntry_pay_pwd);
        ensureButton = (Button) findViewById(R.id.ensure_modify);
        backButton = (Button) findViewById(R.id.head_back);
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText(R.string.mp_modify_pay_pwd);
        // All three buttons route to onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
    }

    private void sendCaptcha() {
        // Sends the SMS request for the session's merchant name, using fixed trade and purpose
        // keys and the configured SMS URL.
        SmsCodeSender.sendSmsCode(this, ((PaymentDetail) SessionHolder.getInstance().getSession()
                .get("login")).getMerchantName(), "c_regSendSms", "update_trade_password",
                AppConfig.sendSmsUrl);

        // If a countdown exists, its button is reset before a new timer replaces it, so a repeated
        // tap restarts the countdown.
        if (null != countDownTimer) {
            countDownTimer.resetButton();
        }
        countDownTimer = new CaptchaCountDown(60000L, 1000L, this, captchaButton);

        countDownTimer.start();
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        //返回数据未做处理只是简单的返回
        intentData = (String) intent.getStringExtra("modifyIntentData");
        // With no extra, the home screen is started and ActivityCollector.finishAll is called.
        if (intentData == null) {
            startActivity(new Intent(this, FragmentHome.class));
            ActivityCollector.finishAll();
        } else if (intentData.equals("filter")) {
            // stays on the current screen
        } else if (intentData.equals("deviceManager")) {
            // stays on the current screen
        } else if (intentData.equals("settlement")) {
            // stays on the current screen
        } else if (intentData.equals("home")) {
            // The "home", "LOGIN_EXCEPTION", "daydayprofit", "timedeposits" and "timedeptrasferin"
            // values close this screen. The "filter", "deviceManager", "settlement" and
            // "trafficcharge" values leave it open.
            finish();
        } else if (intentData.equals("LOGIN_EXCEPTION")) {
            finish();
        } else if (intentData.equals("trafficcharge")) {
            // stays on the current screen
        } else if (intentData.equals("daydayprofit")) {
            finish();
        } else if (intentData.equals("timedeposits")) {
            finish();
        } else if (intentData.equals("timedeptrasferin")) {
            finish();
        } else if (intentData.equals("\u4e2a\u4eba\u754c\u9762\u91cd\u8bbe\u5bc6\u7801")) {
            // The two escaped-string values also close this screen, and any value that matches no
            // branch leaves it open.
            finish();
        } else if (intentData.equals("\u5fd8\u8bb0\u5e76\u91cd\u8bbe\u5bc6\u7801")) {
            finish();
        }
        // This runs on every path, including the null case and unmatched values.
        ToastUtils.showToastFromResource(this, R.string.mo_pay_pwd_success);
    }

    /**
     * Builds the request from the typed code and the first password entry only. The confirmation
     * entry is used just for the local check.
     */
    public g buildRequest() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_modifyPayPwd");
        map.put("check_code", codeEditText.getText().toString());
        map.put("new_pwd", payPwdInput.getPassword().toString());
        g rp = new g(map);
        return rp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chaptch:
                sendCaptcha();
                break;
            case R.id.ensure_modify:
                // Checks run in this order and stop at the first failure, each with its own toast.
                // The order is: code present, code six characters after trimming, first entry six
                // characters, second entry six characters, entries matching.
                if (TextUtils.isEmpty(codeEditText.getText())) {
                    ToastUtils.showToastFromResource(this, R.string.sms_auth_code);
                    return;
                } else if (!(codeEditText.getText().toString().trim().length() == 6)) {
                    ToastUtils.showToastFromResource(this, R.string.sms_auth_six_code);
                    return;
                }

                if (TextUtils.isEmpty(payPwdInput.getPassword()) || payPwdInput.getPassword().length() != 6) {
                    ToastUtils.showToastFromResource(this, R.string.correct_pay_pwd);
                    return;
                } else if (TextUtils.isEmpty(payPwdInput.getPassword()) || confirmPwdInput.getPassword().length() != 6) {
                    ToastUtils.showToastFromResource(this, R.string.set_pay_pwd_again);
                    return;
                } else if (!payPwdInput.getPassword().toString().endsWith(confirmPwdInput.getPassword().toString())) {
                    ToastUtils.showToastFromResource(this, R.string.pwd_same);
                    return;
                }

                // Only onSuccess is overridden, so every other outcome keeps NoOpCallback's
                // behaviour and handleIntentData runs only on success.
                HostHelper.request(ModifyPayPwdActivity.this, AppConfig.modifyPayPwdUrl, tag, new HostHelper.NoOpCallback() {
                    @Override
                    public void onSuccess(String content) {
                        handleIntentData();
                    }
                }, buildRequest());
                break;
            case R.id.head_back:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pwd);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the countdown's button when the screen stops; the timer object stays assigned and
        // is reset again on the next request.
        if (countDownTimer != null) {
            countDownTimer.resetButton();
        }
    }

}
