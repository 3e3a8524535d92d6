/*
 * Lets the user set a payment password by typing it twice. After the local checks pass, it posts
 * the first entry through HostHelper. On success it shows a toast, closes the screen, posts a
 * ValueHolder("1") event on the default EventBus and asks AppStatus to refresh user info. The
 * header back button and the hardware back key both call goHome, which opens the home screen and
 * closes this one.
 */
package com.mividor.paybox.activity.person.paypwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.bean.value.ValueHolder;
import com.mividor.paybox.widget.GridPasswordView;
import com.mividor.paybox.widget.GuideButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {

    private GridPasswordView payPwdInput, confirmPwdInput;
    private Button confirmButton;
    private TextView titleView;
    private GuideButton backButton;

    private String tag = "SetPayPwdActivity";

    /**
     * Sends only the first entry; the confirmation entry is used just for the local match check.
     */
    public g buildRequest() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeId", "c_setPayPwd");
        map.put("user_pay_pwd", payPwdInput.getPassword().toString());
        g rp = new g(map);
        return rp;
    }

    private void initViews() {
        initHeader();
        payPwdInput = (GridPasswordView) findViewById(R.id.set_input_pay_pwd);
        confirmPwdInput = (GridPasswordView) findViewById(R.id.reEntry_set_input_pay_pwd);
        confirmButton = (Button) findViewById(R.id.set_pwd_ensure);
        confirmButton.setOnClickListener(this);

    }

    private void initHeader() {
        titleView = (TextView) findViewById(R.id.head_title);
        titleView.setText(R.string.set_pay_pwd);
        // Registers this activity as the back button's listener, and onClick handles that button
        // in its head_back case.
        setBackBtnOnClick(SetPayPwdActivity.this, this);
    }

    public void goHome() {

        Intent intent = new Intent(this, FragmentHome.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set_pwd_ensure:

                // Checks run in order and stop at the first failure with its toast: first entry
                // six characters, second entry six characters, then the two must match.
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
                HostHelper.request(SetPayPwdActivity.this, AppConfig.setPayPwdUrl, tag, new HostHelper.NoOpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        ToastUtils.showToastFromResource(SetPayPwdActivity.this, R.string.set_pay_pass_success);
                        finish();
                        // The event is posted before the user info refresh is requested;
                        // subscribers receive a ValueHolder carrying "1".
                        EventBus.getDefault().post(new ValueHolder("1"));
                        finish();
                        AppStatus.getInstance().refreshUserInfo(SetPayPwdActivity.this);
                    }
                }, buildRequest());

                break;

            case R.id.head_back:

                goHome();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        initViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers goHome, and the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
        }
        return false;
    }

}
