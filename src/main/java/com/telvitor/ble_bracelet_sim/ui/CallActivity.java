package com.telvitor.ble_bracelet_sim.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;

/**
 * Call and SMS reminder switch. The flag is SettingsStore's SMS_ENABLE, which SMSBroadcastReceiver
 * checks before telling the bracelet about an incoming call or message; nothing is sent from here.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {

	private TextView backText;
	private Switch onOffSwitch;

	private SettingsStore settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);

		settings = new SettingsStore(this);

		initViews();
	}

	private void initViews() {
		backText = (TextView) findViewById(R.id.call_tv_back);
		onOffSwitch = (Switch) findViewById(R.id.call_switch_on_off);

		onOffSwitch.setChecked(settings.getSmsEnable());

		backText.setOnClickListener(this);
		onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 来电、短信提醒开关，立即保存
				settings.setSmsEnable(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_tv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
