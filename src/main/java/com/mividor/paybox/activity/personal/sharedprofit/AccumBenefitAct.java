/*
 * Accumulated-benefit screen that only inflates activity_accum_benefit; it reads no data and wires
 * no click handlers.
 */
package com.mividor.paybox.activity.personal.sharedprofit;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;

/**
* @ClassName: AccumBenefitAct
* @Description: 累计收益页面
 */
public class AccumBenefitAct extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accum_benefit);
    }
}
