/*
 * Shows a fixed rules text from a string resource in the act_protocol_text layout, so no request
 * is made. setContentView must precede initViews, which looks up views in that layout. The
 * activity registers with ActivityCollector afterwards.
 */
package com.mividor.paybox.activity.personal.sharedprofit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;

/**
 * 分润说明：静态的规则介绍页面
 */
public class SharedProfitIntroAct extends BaseActivity implements View.OnClickListener {

    private void initViews() {
        setTitleString(this, R.string.shared_profit_intro_title);
        setBackBtnOnClick(this, this);
        TextView introText = (TextView) findViewById(R.id.protocol_text);
        introText.setText(R.string.shared_profit_intro_text);
    }

    /**
     * The activity is its own back-button listener. Only head_back reacts, by closing the page;
     * other ids fall through.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protocol_text);
        initViews();
        ActivityCollector.addStackedActivity(this);
    }
}
