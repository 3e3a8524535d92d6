/*
 * Hosts two tabs, project detail and investment record, over the container fl_main_container,
 * showing ProjectDetialFragment or InvestRecordFragment there. initViews binds the header and
 * tabs, then uses the intent's number extra to choose the first tab: 1 opens investment records
 * and any other value opens project detail. After that, tabClickListener handles the back button
 * and both tabs, restyling them and putting a new fragment instance in the container on every tap.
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

/**
 * 备货金
 * 
 */
public class StockFundAct extends FragmentActivity {
	
	/**返回按钮*/
	private GuideButton backButton;
	/**head title*/
	private TextView titleView;
	/**项目详情 */
	private TextView projectTab;
	/**投资记录 */
    private TextView investTab;
	/** Fragment的管理器 */
	private FragmentManager fragmentManager;
	
	/**
	 * 组件初始化
	 */
	private void initViews() {
	
		backButton = (GuideButton) findViewById(R.id.head_back);
		backButton.setVisibility(View.VISIBLE);
		// The back button shares tabClickListener, which finishes the activity for head_back.
		backButton.setOnClickListener(tabClickListener);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText("备货金");
		projectTab = (TextView) findViewById(R.id.project_detial);
		// This first colour is set again by whichever branch below runs.
		projectTab.setTextColor(getResources().getColor(R.color.bg_orange));
		projectTab.setOnClickListener(tabClickListener);//项目详情
		investTab = (TextView) findViewById(R.id.invest_record);
		investTab.setOnClickListener(tabClickListener);//投资记录
		fragmentManager = getSupportFragmentManager();
		// A missing extra defaults to 0, which selects project detail.
		int number = getIntent().getIntExtra("number",0);
		if(number == 1){
			 // 选中投资记录 
	        investTab.setBackgroundResource(R.drawable.border_color_orange);
			projectTab.setBackgroundResource(R.color.transparent);
			this.setTabTextColor(projectTab, R.color.black);
			this.setTabTextColor(investTab, R.color.bg_orange);
			// 开启一个事务(transaction)
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// 真正添加fragment
			transaction.replace(R.id.fl_main_container, new InvestRecordFragment());
			// 提交事务
			transaction.commit();
		}else{
			// 项目详情
	        investTab.setBackgroundResource(R.color.transparent);
			projectTab.setBackgroundResource(R.drawable.border_color_orange);
			this.setTabTextColor(projectTab,  R.color.bg_orange);
			this.setTabTextColor(investTab, R.color.black);
			// 添加项目详情界面
			ProjectDetialFragment fragment = new ProjectDetialFragment();
	        // The first fragment is added rather than replaced, and only while the container is
	        // still empty; after recreation the restored fragment is kept.
	        if (fragmentManager.findFragmentById(R.id.fl_main_container) == null) {
	            fragmentManager.beginTransaction().add(R.id.fl_main_container, fragment).commit();
	        }
		}
	}
	
	/**
	 * 标签点击的事件监听, 切换相应的fragment
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The clicked view's id picks the action; any other id falls to default and does
			// nothing.
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			/* 项目详情 */
			case R.id.project_detial:
				//背景选中样式
				projectTab.setBackgroundResource(R.drawable.border_color_orange);
				investTab.setBackgroundResource(R.color.transparent);
			    StockFundAct.this.setTabTextColor(projectTab, R.color.bg_orange);
	            StockFundAct.this.setTabTextColor(investTab, R.color.black);
	            // 开启一个事务(transaction)
	            FragmentTransaction transaction = StockFundAct.this.fragmentManager.beginTransaction();
	            // 真正添加fragment
	            transaction.replace(R.id.fl_main_container, new ProjectDetialFragment());
	            // A new ProjectDetialFragment replaces the container even when that tab is already
	            // shown, so tapping it again rebuilds the view and re-sends its requests from
	            // onCreateView.
	            transaction.commit();
							
				break;
			/* 投资记录 */
			case R.id.invest_record:
				investTab.setBackgroundResource(R.drawable.border_color_orange);
				projectTab.setBackgroundResource(R.color.transparent);
			    StockFundAct.this.setTabTextColor(investTab, R.color.bg_orange);
	            StockFundAct.this.setTabTextColor(projectTab, R.color.black);
	            // 开启一个事务(transaction)
	            FragmentTransaction transaction2 = StockFundAct.this.fragmentManager.beginTransaction();
	            // 真正添加fragment
	            transaction2.replace(R.id.fl_main_container, new InvestRecordFragment());
	            // 提交事务
	            transaction2.commit();
							
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 设置标题字体颜色
	 */
	private void setTabTextColor(TextView titleView,int color) {
		// color is a resource id, not a colour value; its ColorStateList is read from the base
		// context's resources and applied only when it is non-null.
		ColorStateList colorStateList = this.getBaseContext().getResources() .getColorStateList(color);
		if (colorStateList != null) {
			titleView.setTextColor(colorStateList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which finds every view by id in it.
		setContentView(R.layout.fragment_stock_fund_main);
		ActivityCollector.addStackedActivity(this);//添加活动进入栈
		initViews();
		
	}
}
