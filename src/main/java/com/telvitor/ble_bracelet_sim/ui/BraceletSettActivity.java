/*
 * Serves as a menu of bracelet settings: each tappable row starts its own settings activity and
 * the back text closes this one, with no data passed along. Clicks from all eight wired views go
 * through the single onClick, which dispatches on the view id.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;

public class BraceletSettActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView backButton;
	private RelativeLayout clockLayout;
	private RelativeLayout sleepTimeLayout;
	private RelativeLayout infoLayout;
	private RelativeLayout motionLayout;
	private RelativeLayout wechatLayout;
	private RelativeLayout callReminderLayout;
	private RelativeLayout sedentaryLayout;
	
	private SettingsStore settings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bracelet_sett);
		
		settings = new SettingsStore(this);
		
		initViews();
	}
	
	/**
	 * Every view wired here uses this activity as its listener, so a new row needs both a
	 * findViewById and a matching case in onClick.
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.personal_tv_back);
		clockLayout = (RelativeLayout) findViewById(R.id.setting_lay_clock);
		sleepTimeLayout = (RelativeLayout) findViewById(R.id.setting_lay_sleep_time);
		infoLayout = (RelativeLayout) findViewById(R.id.personal_lay_info);
		motionLayout = (RelativeLayout) findViewById(R.id.person_lay_motion);
		wechatLayout = (RelativeLayout) findViewById(R.id.personal_lay_wechat);
		callReminderLayout = (RelativeLayout) findViewById(R.id.person_lay_call_reminder);
		sedentaryLayout = (RelativeLayout) findViewById(R.id.personal_lay_sedentary_reminder);
		
		backButton.setOnClickListener(this);
		clockLayout.setOnClickListener(this);
		sleepTimeLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		motionLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		callReminderLayout.setOnClickListener(this);
		sedentaryLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each started activity gets a plain Intent with no extras, and this screen stays beneath
		// it, so pressing back there returns here.
		switch (v.getId()) {
		case R.id.personal_tv_back: {
			// Only this branch closes the activity; every other case leaves it running.
			this.finish();
			break;
		}
			
		case R.id.setting_lay_clock: {
			Intent intent = new Intent(BraceletSettActivity.this, ClockActivity.class);
			startActivity(intent);
			
			break;
		}
			
		case R.id.setting_lay_sleep_time: {
			Intent intent = new Intent(BraceletSettActivity.this, SleepTimeActivity.class);
			startActivity(intent);
			
			break;
		}
			
		case R.id.personal_lay_info: {
			Intent intent = new Intent(BraceletSettActivity.this, InFoSettActivity.class);
			startActivity(intent);
			
			break;
		}
		
		case R.id.person_lay_motion: {
			Intent intent = new Intent(BraceletSettActivity.this, TargetActivity.class);
			startActivity(intent);
			
			break;
		}
			
		case R.id.person_lay_call_reminder: {
			Intent intent = new Intent(BraceletSettActivity.this, CallActivity.class);
			startActivity(intent);
			
			break;
		}
			
		case R.id.personal_lay_sedentary_reminder: {
			Intent intent = new Intent(BraceletSettActivity.this, SedentaryActivity.class);
			startActivity(intent);
			
			break;
		}
			
		// A registered view whose id has no case above lands here and the tap is ignored.
		default:
			break;
		}
	}

}
