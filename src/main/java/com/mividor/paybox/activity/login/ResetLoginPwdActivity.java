/*
 * Resets the login password by phone. The user requests an SMS code for a valid mobile number,
 * enters the code and the new password twice, and confirms. Confirming runs checkInput, then sends
 * the phone and code with tradeId c_findLoginPwd to AppConfig.findPwdUrl through HostHelper. Only
 * from that call's success callback does it send the new password with c_resetLoginPwd to
 * AppConfig.resetLoginPwdUrl. After the reset succeeds, the saved LoginPwd under eeepay_login is
 * updated when the remember flag is set, keeping the login screen's prefill in step, and the
 * activity finishes. The confirm button stays disabled until all four fields hold text, and the
 * phone field regroups its digits with spaces as the user types.
 */
package com.mividor.paybox.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.common.EventMessages;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.util2.PrefsHelper;
import com.mividor.paybox.util2.Validator;
import com.mividor.paybox.widget.CaptchaCountDown;
import com.mividor.paybox.widget.NormalEditText;

import java.util.HashMap;

/**
 * 找回密码界面
 */
public class ResetLoginPwdActivity extends BaseActivity implements View.OnClickListener,
        NormalEditText.EditTextListener {

    /**
     * 手机号
     */
    private NormalEditText phoneInput;
    /**
     * 验证码
     */
    private NormalEditText verifyCodeInput;
    /**
     * 新密码
     */
    private NormalEditText newPwdInput;
    /**
     * 确认密码
     */
    private NormalEditText confirmPwdInput;
    /**
     * 提示文字
     */
    private TextView tipView;
    /**
     * 获取验证码
     */
    private Button getCodeButton;
    /**
     * 下一步
     */
    private Button nextButton;
    /**
     * 密码提示图片
     */
    private ImageView visibleImage;
    /**
     * Tag passed with both HostHelper requests.
     */
    private final String TAG = "ResetLoginPwdActivity";
    /**
     * Countdown shown on the code button; it is replaced on each new code request and reset in
     * onStop.
     */
    private CaptchaCountDown countDownTimer;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_chaptch_btn:
                // The code button acts only for a number that passes the mobile check once spaces
                // are stripped. Otherwise a toast is shown and no countdown starts.
                if (Validator.isMobileValid(ResetLoginPwdActivity.this, phoneInput.getText()
                        .toString().replace(" ", ""))) {
                    // The previous countdown's button is reset before a new countdown is created.
                    if (countDownTimer != null) {
                        countDownTimer.resetButton();
                    }
                    // The countdown starts before SmsCodeSender is called, so the button enters
                    // its countdown regardless of how the send turns out.
                    countDownTimer = new CaptchaCountDown(60 * 1000L, 1000L
                            , ResetLoginPwdActivity.this, getCodeButton);
                    countDownTimer.start();
                    SmsCodeSender.sendSmsCode(ResetLoginPwdActivity.this, phoneInput.getText()
                                    .toString().replace(" ", ""), "c_regSendSms",
                            "forget_password", AppConfig.sendSmsUrl);
                } else {
                    ToastUtils.showToastFromResource(ResetLoginPwdActivity.this,
                            R.string.forget_pass_input_right_pwd);
                }
                break;
            case R.id.head_back:
                finish();
                break;
            case R.id.next_btn:
                if (checkInput()) {
                    // Nothing is requested unless checkInput passes. The reset request sits inside
                    // the first request's success callback, so a rejected code means no reset is
                    // sent.
                    HostHelper.request(ResetLoginPwdActivity.this, AppConfig.findPwdUrl,
                            TAG, new HostHelper.NoOpCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    super.onSuccess(s);
                                    //验证码接口通过了，才能做下面这步操作
                                    HostHelper.request(ResetLoginPwdActivity.this,
                                            AppConfig.resetLoginPwdUrl, TAG, new HostHelper
                                                    .NoOpCallback() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    super.onSuccess(s);
                                                    // The new password is saved only when the login
                                                    // screen's remember flag is set, which is also the
                                                    // only case in which LoginAct.onStart prefills from
                                                    // LoginPwd.
                                                    if (Boolean.valueOf(PrefsHelper
                                                            .getInstance().getBoolean2("eeepay_login",
                                                                    ResetLoginPwdActivity.this,
                                                                    "LoginActState"))) {
                                                        PrefsHelper.getInstance().putString
                                                                ("eeepay_login", ResetLoginPwdActivity
                                                                        .this, "LoginPwd",
                                                                        newPwdInput.getText()
                                                                                .toString());
                                                    }
                                                    ToastUtils.showToastFromResource
                                                            (ResetLoginPwdActivity.this,
                                                                    R.string
                                                                            .forget_pass_reset_success);
                                                    ResetLoginPwdActivity.this.finish();
                                                }
                                            }, buildResetPwdRequest());
                                }
                            }, buildCheckCodeRequest());
                }
                break;
            case R.id.visibale_img:
                // Each tap flips pwdHidden and swaps both the icon and the input type of the
                // new-password field; the confirm field's input type is not changed here.
                pwdHidden = !pwdHidden;
                if (pwdHidden) {
                    visibleImage.setBackgroundResource(R.drawable.pwd_invisiable_icon);
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visibleImage.setBackgroundResource(R.drawable.pwd_visiable_icon);
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
        }
    }

    /**
     * Empty handler for success events.
     */
    @Override
    public void onEventMainThread(EventMessages.SuccessEvent event) {
    }


    /**
     * Starts false, so onCreate shows the new password in visible form until the eye icon is
     * tapped.
     */
    private boolean pwdHidden;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd_by_phone);
        setTitle(ResetLoginPwdActivity.this, R.string.find_password);
        initViews();
        ActivityCollector.addStackedActivity(this);

        // Applies the initial pwdHidden state; with the default false, the visible-password type
        // and icon are set.
        if (pwdHidden) {
            visibleImage.setBackgroundResource(R.drawable.pwd_invisiable_icon);
            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                    .TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            visibleImage.setBackgroundResource(R.drawable.pwd_visiable_icon);
            newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen resets the code button whenever a countdown has been created.
        if (countDownTimer != null) {
            countDownTimer.resetButton();
        }
    }

    private void initViews() {
        setBackBtnOnClick(ResetLoginPwdActivity.this, this);
        // 提示文本
        tipView = (TextView) findViewById(R.id.input_phone_tip);
        tipView.setText(R.string.forget_pass_hint_input_phone_number);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setText(R.string.ok);
        getCodeButton = (Button) findViewById(R.id.get_chaptch_btn);
        phoneInput = (com.mividor.paybox.widget.NormalEditText) findViewById(R.id.phone);
        verifyCodeInput = (com.mividor.paybox.widget.NormalEditText) findViewById(R.id
                .verification_code);
        newPwdInput = (com.mividor.paybox.widget.NormalEditText) findViewById(R.id.new_pwd);
        confirmPwdInput = (com.mividor.paybox.widget.NormalEditText) findViewById(R.id
                .again_new_pwd);
        visibleImage = (ImageView) findViewById(R.id.visibale_img);
        visibleImage.setOnClickListener(this);
        // 为三个输入框增加事件监听
        verifyCodeInput.setEditTextListener(this);
        newPwdInput.setEditTextListener(this);
        confirmPwdInput.setEditTextListener(this);
        // 添加事件监听
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // The same space-grouping watcher as the login account field. Once the text passes three
        // characters the digits are regrouped 3-4-4, the cursor is shifted past any new spaces,
        // and the run toggle stops the re-entry that setText causes.
        phoneInput.addTextChangedListener(new TextWatcher() {
            int length = 0;
            boolean run = false;
            int location = 0;
            private StringBuffer buffer = new StringBuffer();
            int pre = 0;

            @Override
            public void afterTextChanged(Editable edit) {
                // The phone is checked with spaces removed, while the other three fields are
                // checked as typed; all four must be non-empty to enable the button.
                if (!Validator.isEmpty(phoneInput.getText().toString().replace(" ", ""))
                        && !Validator.isEmpty(verifyCodeInput.getText().toString())
                        && !Validator.isEmpty(newPwdInput.getText().toString())
                        && !Validator.isEmpty(confirmPwdInput.getText().toString())) {
                    int resId = 0;
                    if ("".indexOf(AppConfig.channelName) != -1) {
                        resId = R.drawable.shape_green_bg;
                    } else if ("".indexOf(AppConfig.channelName) != -1) {
                        resId = R.drawable.shape_blue_bg;
                    }
                    nextButton.setBackgroundResource(resId);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
                    nextButton.setEnabled(false);
                }
                // show cancel
                if (TextUtils.isEmpty(phoneInput.getText().toString().replace
                        (" ", ""))) {
                    phoneInput.hideClearIcon();
                } else {
                    phoneInput.showClearIcon(R.drawable.fork);
                }
                // The regroup pass is guarded by run as in LoginAct: the nested call from setText
                // flips run off, so only one level of re-entry happens.
                if (run) {
                    location = phoneInput.getSelectionEnd();
                    // 去掉空格后按 3-4-4 分组重新插入空格
                    int index = 0;
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                            continue;
                        }
                        index++;
                    }
                    // 判断新增位数
                    int cc = 0;
                    // Example: 15900001111 becomes 159 0000 1111, with cc = 2 from the spaces
                    // inserted at indexes 3 and 8.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i < 4) {
                            if (i == 3) {
                                buffer.insert(i, ' ');
                                cc++;
                            }
                        } else if ((i - 4) % 5 == 4) {
                            buffer.insert(i, ' ');
                            cc++;
                        }
                    }
                    // Typing a fourth digit after 159 gives 1590. pre is 0 and cc is 1, so the
                    // cursor at 4 moves to 5, just after "159 0".
                    if (cc > pre) {
                        location += (cc - pre);
                    }
                    String string = buffer.toString();
                    if (location > string.length()) {
                        location = string.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    phoneInput.setText(string);
                    Selection.setSelection(phoneInput.getText(), location);
                    run = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count,
                                          int after) {
                // Empties buffer; pre then counts the spaces in the text as it was before this
                // edit.
                if (buffer.length() > 0)
                    buffer.delete(0, buffer.length());
                pre = 0;
                for (int i = 0; i < cs.length(); i++) {
                    if (cs.charAt(i) == ' ')
                        pre++;
                }
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // For three characters or fewer run stays false, so short input is never
                // regrouped.
                length = cs.length();
                buffer.append(cs.toString());
                if (length > 3) {
                    if (!run) {
                        run = true;
                    } else {
                        run = false;
                    }
                } else {
                    run = false;
                }
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(((NormalEditText) view).getText()
                            .toString())) {
                        ((NormalEditText) view).showClearIcon(R.drawable.fork);
                    } else {
                        ((NormalEditText) view).hideClearIcon();
                    }
                } else {
                    ((NormalEditText) view).hideClearIcon();
                }
            }
        });
        // The confirm button starts gray and disabled until every field holds text.
        nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
        nextButton.setEnabled(false);
    }

    @Override
    public void onEditFocusChange(View view, boolean hasFocus) {
        // The clear icon shows only when the focused field holds text; losing focus always hides
        // it.
        if (hasFocus) {
            if (!TextUtils.isEmpty(((NormalEditText) view).getText()
                    .toString())) {
                ((NormalEditText) view).showClearIcon(R.drawable.fork);
            } else {
                ((NormalEditText) view).hideClearIcon();
            }
        } else {
            ((NormalEditText) view).hideClearIcon();
        }

    }

    @Override
    public void onEditTextChange(EditText editText) {
        if (!Validator.isEmpty(phoneInput.getText().toString().replace(" ", ""))
                && !Validator.isEmpty(verifyCodeInput.getText().toString())
                && !Validator.isEmpty(newPwdInput.getText().toString())
                && !Validator.isEmpty(confirmPwdInput.getText().toString())) {
            int resId = 0;
            if ("".indexOf(AppConfig.channelName) != -1) {
                resId = R.drawable.shape_green_bg;
            } else if ("".indexOf(AppConfig.channelName) != -1) {
                resId = R.drawable.shape_blue_bg;
            }
            nextButton.setBackgroundResource(resId);
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
            nextButton.setEnabled(false);
        }
        if (TextUtils.isEmpty(editText.getText().toString())) {
            ((NormalEditText) editText).hideClearIcon();
        } else {
            ((NormalEditText) editText).showClearIcon(R.drawable.fork);
        }
    }

    /**
     * Returns true only when every check passes, tested in order: a valid mobile number, a
     * six-digit code, both passwords in valid format, and the two passwords equal. Phone and code
     * failures show a toast here; format failures and a mismatch just return false.
     */
    private boolean checkInput() {
        boolean back = false;
        String phone = phoneInput.getText().toString().replace(" ", "");
        String checkCode = verifyCodeInput.getText().toString();
        String newPwd = newPwdInput.getText().toString();
        String confirmPwd = confirmPwdInput.getText().toString();
        if (!Validator.isMobileValid(this, phone)) {
            ToastUtils.showToastFromResource(ResetLoginPwdActivity.this,
                    R.string.forget_pass_input_right_pwd);
        } else if (!Validator.isSixDigitCode(this, checkCode, false)) {
            ToastUtils.showToastFromResource(ResetLoginPwdActivity.this,
                    R.string.forget_pass_input_six_number_code);
        } else if (Validator.isPasswordFormatValid(this, newPwd, true) &&
                Validator.isPasswordFormatValid(this, confirmPwd, true)) {
            // A mismatch leaves back false without a toast of its own.
            if (!Validator.isPasswordSame(this, newPwd, confirmPwd)) {

            } else {
                back = true;
            }
        }
        return back;
    }


    /**
     * 校验验证码的请求
     */
    public g buildCheckCodeRequest() {
        // The phone is sent without the grouping spaces, so 159 0000 1111 goes out as 15900001111;
        // the code is sent exactly as typed.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_findLoginPwd");
        params.put("mobile", phoneInput.getText().toString().replace(" ",
                ""));
        params.put("check_code", verifyCodeInput.getText().toString());
        return new g(params);
    }

    /**
     * 重设登录密码的请求
     */
    public g buildResetPwdRequest() {
        // Only the trade id and the untrimmed new password go into this request, which is sent
        // only after the code check succeeds.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeId", "c_resetLoginPwd");
        params.put("new_pwd", newPwdInput.getText().toString());
        return new g(params);
    }

}
