/*
 * Shows push switches for SMS, QQ and WeChat and a back label that closes the screen. The activity
 * itself is the single check-change listener for all three switches and tells them apart by view
 * id in onCheckedChanged.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;

/**
 * 信息推送
 */
public class InFoSettActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView backText;

    private Switch smsSwitch;

    private Switch qqSwitch;

    private Switch wechatSwitch;

    private void initViews() {
        backText = (TextView) findViewById(R.id.info_tv_back);
        smsSwitch = (Switch) findViewById(R.id.sms_switch_one);
        qqSwitch = (Switch) findViewById(R.id.qq_switch_two);
        wechatSwitch = (Switch) findViewById(R.id.wechat_switch_three);

        backText.setOnClickListener(this);

        // One listener object serves all three switches, so onCheckedChanged has to branch on
        // buttonView.getId() to know which one changed.
        smsSwitch.setOnCheckedChangeListener(this);
        qqSwitch.setOnCheckedChangeListener(this);
        wechatSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
        case R.id.sms_switch_one:
            break;
        case R.id.qq_switch_two:
            break;
        case R.id.wechat_switch_three:
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back label only finishes the activity and sends nothing.
        case R.id.info_tv_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_fo_sett);

        initViews();

    }
}
