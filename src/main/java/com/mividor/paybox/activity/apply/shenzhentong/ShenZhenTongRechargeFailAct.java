/*
 * Shows the amount passed in the launching intent and offers two exits: back closes the screen,
 * and the trade record link opens FragmentHome and closes this one.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.widget.GuideButton;

public class ShenZhenTongRechargeFailAct extends BaseActivity implements  View.OnClickListener{
    private GuideButton backButton;
    private TextView tradeRecordView;
    private TextView amountText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_zhen_tong_recharge_fail);
        initViews();
    }

    private void initViews(){
        backButton=(GuideButton) findViewById(R.id.btn_head_back);
        tradeRecordView=(TextView)findViewById(R.id.query_trade_record);
        amountText=(TextView)findViewById(R.id.tv_recharge_suc_amt);
        // The szt_recharge_amount extra must be a numeric string. It is parsed to a double before
        // formatting, so "50" is passed to szt_suc_amt as 50.0.
        amountText.setText(String.format(getResources().getString(R.string.szt_suc_amt),Double.parseDouble(getIntent().getStringExtra("szt_recharge_amount"))));
        backButton.setOnClickListener(this);
        tradeRecordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_back:
                finish();
                break;
            case R.id.query_trade_record:
                // The activity finishes after starting FragmentHome, so going back from there does
                // not return to this screen.
                Intent intent=new Intent(ShenZhenTongRechargeFailAct.this, FragmentHome.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
