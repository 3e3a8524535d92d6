/*
 * Lets the user pick male or female, saves the choice to SettingsStore as 1 or 2 when confirmed,
 * then broadcasts ACTION_SETTING_INIT so screens listening for it, such as PersonalActivity,
 * reload. The activity adds itself to FragmentApply.ACTIVITY_STAK in onCreate and removes itself
 * in onDestroy, keeping that shared list in step with its live instances.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

/**
 * 性别设置页面
 */
public class SexSetActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup genderGroup;             //性别组件
    private Button btnCancel;                   //取消
    private Button btnSave;                     //确定
    private RadioButton radioMale;
    private RadioButton radioFemale;

    private SettingsStore profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentApply.ACTIVITY_STAK.add(this);
        setContentView(R.layout.activity_sex_set);

        profile = new SettingsStore(SexSetActivity.this);
        bindViews();
    }

    private void bindViews() {
        btnCancel = (Button) findViewById(R.id.sexset_btn_cancel);
        btnSave = (Button) findViewById(R.id.sexset_btn_sure);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        genderGroup = (RadioGroup) findViewById(R.id.sexset_radiogroup);
        radioMale = (RadioButton) findViewById(R.id.sexset_radio_male);
        radioFemale = (RadioButton) findViewById(R.id.sexset_radio_female);

        // A stored 1 preselects male and any other value preselects female, the same rule
        // PersonalActivity uses for display.
        if (profile.getSex() == 1) {
            genderGroup.check(R.id.sexset_radio_male);
        } else {
            genderGroup.check(R.id.sexset_radio_female);
        }

        // The listener is empty; the checked button is read only when confirm is pressed.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override

            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sexset_btn_cancel: //取消
                finish();
                break;
            case R.id.sexset_btn_sure: //确定
                // If no button were checked, the id would be -1, no case would match and the
                // stored sex would stay as it was; the broadcast below is sent either way.
                switch (genderGroup.getCheckedRadioButtonId()) {
                    case R.id.sexset_radio_male: //男
                        profile.setSex(1);
                        break;
                    case R.id.sexset_radio_female:
                        profile.setSex(2);
                        break;
                }
                // Sent after the store write, so receivers that read the store in onReceive see
                // the new value.
                sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT"));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate so the shared list does not keep a destroyed activity.
        FragmentApply.ACTIVITY_STAK.remove(this);
    }
}
