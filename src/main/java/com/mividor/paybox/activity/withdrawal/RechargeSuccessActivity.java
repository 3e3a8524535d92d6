/*
 * Shows the recharge success screen with its title set and the standard back button hidden,
 * leaving one button that opens the home screen.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.FragmentHome;

public class RechargeSuccessActivity extends BaseActivity {
	private Button rechargeButton;
	/**
	 * Must be called after setContentView, because it looks up the button in the inflated layout.
	 * The home screen is started without finishing this one.
	 */
	public void setupBackButton(){
		rechargeButton = (Button)findViewById(R.id.back_to_charge);
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeSuccessActivity.this,FragmentHome.class);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_success_activity);
		setTitle(this, R.string.recharge_success);
		setBackBtnGone(this);
		//处理返回主页按钮的事件
		setupBackButton();
	}
}
