/*
 * Shows the stored personal profile (daily step target, birth date, sex, height and weight) read
 * from a SettingsStore, and opens a separate editor screen when one of its rows is tapped.
 * refreshViews fills every value label from the store. It runs once in onCreate and again whenever
 * an ACTION_SETTING_INIT broadcast arrives, so an editor that sends that broadcast after saving
 * brings this screen up to date. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;

/**
 * 个人界面
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvBack;                //返回

    private RelativeLayout layTarget;       //目标布局
    private RelativeLayout laySex;          //性别布局
    private RelativeLayout layBornDate;     //出生日期布局
    private RelativeLayout layHeight;       //身高布局
    private RelativeLayout layWeight;       //体重布局

    private TextView tvTargetSteps;         //目标值
    private TextView tvBornDate;            //出生日期
    private TextView tvHeight;              //身高
    private TextView tvWeight;              //体重
    private TextView tvSex;                 //性别

    /**
     * Created in onCreate; this screen only reads from it, and the editor screens it opens write
     * to their own instances.
     */
    private SettingsStore profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_bracelet);

        profile = new SettingsStore(PersonalActivity.this);

        // bindViews has to run first because refreshViews writes into the TextView fields that
        // bindViews looks up; in the other order those fields would still be null.
        bindViews();
        refreshViews();

        // From here until onDestroy, every setting-init broadcast reloads all the displayed values
        // from the store.
        registerReceiver(syncReceiver, createSyncFilter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity and leak.
        unregisterReceiver(syncReceiver);
    }

    /**
     * Looks up the five value labels and the five clickable rows, then routes the back label and
     * each row to onClick.
     */
    private void bindViews() {

        tvBack = (TextView) findViewById(R.id.personal_tv_back);
        tvTargetSteps = (TextView) findViewById(R.id.personal_tv_target_steps_value);
        tvBornDate = (TextView) findViewById(R.id.personal_tv_borndate_value);
        tvSex = (TextView) findViewById(R.id.personal_tv_sex_value);
        tvHeight = (TextView) findViewById(R.id.personal_tv_height_value);
        tvWeight = (TextView) findViewById(R.id.personal_tv_weight_value);

        layTarget = (RelativeLayout) findViewById(R.id.personal_lay_target);
        laySex = (RelativeLayout) findViewById(R.id.personal_lay_sex);
        layBornDate = (RelativeLayout) findViewById(R.id.personal_lay_borndate);
        layHeight = (RelativeLayout) findViewById(R.id.personal_lay_height);
        layWeight = (RelativeLayout) findViewById(R.id.personal_lay_weight);

        tvBack.setOnClickListener(this);
        layTarget.setOnClickListener(this);
        laySex.setOnClickListener(this);
        layBornDate.setOnClickListener(this);
        layHeight.setOnClickListener(this);
        layWeight.setOnClickListener(this);
    }

    private void refreshViews() {
        // Each number is concatenated with a unit string resource, so a stored target of 8000 is
        // shown as 8000 directly followed by the steps suffix text.
        tvTargetSteps.setText(profile.getTargetSteps() + getString(R.string.personal_text_target_steps));
        // The year is shown as stored, while month and day each go through
        // BraceletProtocol.padToEven as strings before being joined with dashes.
        tvBornDate.setText(profile.getBornYear() + "-" + BraceletProtocol.padToEven("" + profile.getBornMonth()) + "-" + BraceletProtocol.padToEven("" + profile.getBornDay()));
        tvHeight.setText(profile.getHeight() + getString(R.string.personal_text_height_cm));
        tvWeight.setText(profile.getWeight() + getString(R.string.personal_text_weight_kg));

        // Only the value 1 shows male; any other value, including the 2 that SexSetActivity stores
        // for female, shows female.
        if (profile.getSex() == 1) {
            tvSex.setText(getString(R.string.personal_text_sex_male));
        } else {
            tvSex.setText(getString(R.string.personal_text_sex_female));
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens its editor without asking for a result, so this screen learns of saved
        // changes only through the setting-init broadcast.
        switch (v.getId()) {
            case R.id.personal_tv_back:
                finish();
                break;

            case R.id.personal_lay_target:
                startActivity(new Intent(PersonalActivity.this, TargetSetActivity.class));
                break;

            case R.id.personal_lay_sex:
                startActivity(new Intent(PersonalActivity.this, SexSetActivity.class));
                break;

            case R.id.personal_lay_height:
                startActivity(new Intent(PersonalActivity.this,HeightSetActivity.class));
                break;

            case R.id.personal_lay_weight:
                startActivity(new Intent(PersonalActivity.this,WeightSetActivity.class));
                break;

            case R.id.personal_lay_borndate:
                startActivity(new Intent(PersonalActivity.this,BornSetActivity.class));
                break;
        }
    }

    /**
     * Admits only the setting-init action, the same string that onReceive checks.
     */
    private IntentFilter createSyncFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT");
        return intentFilter;
    }

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action, so every broadcast this
            // receiver gets leads to a full refreshViews.
            if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT")) {
                refreshViews();
            }
        }
    };

}
