/*
 * Shows the recharge result: the amount from the intent when the type extra is "1", an empty text
 * when it is "2". Both the recharge button and back return to ShenZhenTongAct and close this
 * screen.
 */
package com.mividor.paybox.activity.apply.shenzhentong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.widget.GuideButton;

public class ShenZhenTongRechargeSucAct extends BaseActivity implements View.OnClickListener {
    private Button rechargeButton;
    private GuideButton backButton;
    private TextView amountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_szt_recharge_suc);
        initViews();
    }



    private void initViews(){
        rechargeButton=(Button)findViewById(R.id.btn_recharge_suc);
        backButton=(GuideButton)findViewById(R.id.btn_head_back);
        amountText=(TextView)findViewById(R.id.tv_recharge_suc_amt);
        // The type extra picks the text. With "1" the szt_recharge_amount extra is parsed as a
        // double and formatted with szt_suc_amt. With "2" the text is cleared. Any other value
        // leaves the text set by the layout.
        if(getIntent().getStringExtra("type").equals("1")){
            amountText.setText(String.format(getResources().getString(R.string.szt_suc_amt),Double.parseDouble(getIntent().getStringExtra("szt_recharge_amount"))));
        }else if(getIntent().getStringExtra("type").equals("2")){
            amountText.setText("");
        }
        rechargeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two buttons share one case, so both start ShenZhenTongAct and finish this
            // activity instead of just popping back.
            case R.id.btn_recharge_suc:
            case R.id.btn_head_back:
                Intent intent = new Intent(ShenZhenTongRechargeSucAct.this, ShenZhenTongAct.class);
                startActivity(intent);
                finish();
                break;

        }
    }
}
