/*
 * Shared-profit menu screen. The header question-mark button opens SharedProfitIntroAct, the
 * accumulated-benefit row opens AccumBenefitAct, and back finishes the activity. onCreate inflates
 * the layout, initViews points every listener at this activity's onClick, and the activity then
 * registers itself with ActivityCollector.
 */
package com.mividor.paybox.activity.personal.sharedprofit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;

public class SharedProfitActivity extends BaseActivity implements View.OnClickListener{

    private Button operateButton;
    private LinearLayout accumBenefitLayout, transOutRecordLayout;

    private void initViews(){
        setTitleString(this, R.string.shared_profit_title);
        setBackBtnOnClick(this, this);
        operateButton = (Button)findViewById(R.id.head_operate);
        accumBenefitLayout = (LinearLayout)findViewById(R.id.accum_benefit_ly);
        transOutRecordLayout = (LinearLayout)findViewById(R.id.trans_out_record_ly);

        // The shared header's operate button becomes a help icon by swapping its background
        // drawable.
        operateButton.setBackgroundResource(R.drawable.question_mark_yellow);
        operateButton.setOnClickListener(this);
        accumBenefitLayout.setOnClickListener(this);
        transOutRecordLayout.setOnClickListener(this);

        loadData();
    }

    private void loadData(){

    }

    @Override
    public void onClick(View v) {
        // One Intent variable serves both navigation cases; ids without a case fall to default and
        // do nothing.
        Intent i;
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.head_operate:
                i = new Intent(SharedProfitActivity.this,
                        SharedProfitIntroAct.class);
                startActivity(i);
                break;
            case R.id.accum_benefit_ly:
                i = new Intent(SharedProfitActivity.this,
                        AccumBenefitAct.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_profit);
        initViews();
        ActivityCollector.addStackedActivity(this);
    }

}
