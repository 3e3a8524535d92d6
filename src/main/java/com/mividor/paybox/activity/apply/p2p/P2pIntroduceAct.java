/*
 * Shows a two-tab introduction screen in which tapping a tab header swaps the fragment in
 * fl_main_container, choosing between a product introduction and a common-questions page.
 * initViews binds the views, highlights the product tab and adds ProductIntroduceFragment only
 * when the container is empty. onCreate then switches to the questions tab when the launching
 * intent carries "explain" equal to 1. The active tab is marked by the orange border background
 * and orange text, and the other tab is reset to transparent with black text.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.widget.GuideButton;

public class P2pIntroduceAct extends FragmentActivity {
    private TextView titleView;
    private GuideButton backButton;
    private TextView productTab;
    private TextView questionTab;
    private FragmentManager fragmentManager;

    private void initViews() {
        productTab = (TextView)findViewById(R.id.product_introduce);
        productTab.setOnClickListener(tabListener);
        questionTab = (TextView)findViewById(R.id.common_question);
        questionTab.setOnClickListener(tabListener);
        backButton = (GuideButton)findViewById(R.id.head_back);
        backButton.setOnClickListener(tabListener);
        backButton.setVisibility(GuideButton.VISIBLE);
        titleView = (TextView)findViewById(R.id.head_title);
        productTab.setBackgroundResource(R.drawable.border_color_orange);
        setTabTextColor(productTab, R.color.bg_orange);
        setTabTextColor(questionTab, R.color.black);
        titleView.setText("活期宝介绍");
        fragmentManager = getSupportFragmentManager();
        // When the activity is recreated, the fragment manager has already restored a fragment
        // into the container, so a second one is not added on top.
        if (fragmentManager.findFragmentById(R.id.fl_main_container) == null) {
            ProductIntroduceFragment fragment = new ProductIntroduceFragment();
            fragmentManager.beginTransaction().add(R.id.fl_main_container, fragment).commit();
        }

    }

    /**
     * Handles the back button and both tab headers. Each tab click commits a replace with a new
     * fragment instance, even when that tab is already showing.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = null;
            switch( v.getId()) {

            case com.torrenia.ddp.R.id.head_back:
                P2pIntroduceAct.this.finish();
                break;
            case R.id.product_introduce:
                productTab.setBackgroundResource(R.drawable.border_color_orange);
                questionTab.setBackgroundResource(R.color.transparent);
                setTabTextColor(questionTab, R.color.black);
                setTabTextColor(productTab, R.color.bg_orange);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_main_container, new ProductIntroduceFragment());
                transaction.commit();
                break;
            case R.id.common_question:
                questionTab.setBackgroundResource(R.drawable.border_color_orange);
                productTab.setBackgroundResource(R.color.transparent);
                setTabTextColor(questionTab, R.color.bg_orange);
                setTabTextColor(productTab, R.color.black);
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fl_main_container, new CommonQuestionFragment());
                transaction.commit();
                break;

            default:
                break;
            }
        }
    };

    private void setTabTextColor( TextView tab, int resId ) {
        // The colour resource is resolved as a ColorStateList and applied only when the lookup
        // returns non-null.
        ColorStateList colors = getBaseContext().getResources().getColorStateList(resId);
        if( null != colors) {
            tab.setTextColor(colors);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_introduce_main);
        // initViews must run first, because the code below uses questionTab, productTab and
        // fragmentManager, which it assigns.
        initViews();
        ActivityCollector.addStackedActivity(this);
        
        // A missing extra defaults to 0 and keeps the product tab; only the value 1 opens the
        // questions tab, and any other value is ignored.
        int position = getIntent().getIntExtra("explain", 0);
        if(position == 1) {
            questionTab.setBackgroundResource(R.drawable.border_color_orange);
            productTab.setBackgroundResource(R.color.transparent);
            setTabTextColor(questionTab, R.color.bg_orange);
            setTabTextColor(productTab, R.color.black);
            // This replaces the product fragment just added by initViews, repeating the same steps
            // as the common_question click.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_main_container, new CommonQuestionFragment());
            transaction.commit();
        }
    }

}
