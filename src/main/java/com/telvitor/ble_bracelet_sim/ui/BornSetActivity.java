/*
 * Lets the user pick a birth date, starting from the one held in SettingsStore. On confirm it
 * rejects any date after the current moment, or else stores year, month and day, broadcasts a
 * settings action and closes. The activity adds itself to FragmentApply.ACTIVITY_STAK in onCreate
 * and removes itself in onDestroy, so the two calls must stay paired.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BornSetActivity extends BaseActivity implements View.OnClickListener {
	
	private Button cancelButton;
	private Button sureButton;
	private DatePicker datePicker;
	private SettingsStore settings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentApply.ACTIVITY_STAK.add(this);
		setContentView(R.layout.activity_born_set);
		
		settings = new SettingsStore(this);
		
		initViews();
	}
	
	private void initViews() {
		cancelButton = (Button) findViewById(R.id.bornset_btn_cancel);
		sureButton = (Button) findViewById(R.id.bornset_btn_sure);
		datePicker = (DatePicker) findViewById(R.id.bornset_datepicker);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		
		DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
				
			}
		};
		
		// DatePicker months run 0 to 11 while the store holds 1 to 12, hence the minus one here
		// and the plus one when saving; a stored month 3 shows as picker month 2.
		datePicker.init(settings.getBornYear(), settings.getBornMonth()-1, settings.getBornDay(), dateChangedListener );
	}
	
	/**
	 * Parses source_time with the given pattern in the default locale and time zone and returns
	 * epoch milliseconds; for a date-only pattern the result is the start of that day.
	 */
	public long parseDateMillis(String source_time, String dataFormat) {
		 
		 SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
		 Date date = null;
		 try {
			date = sdf.parse(source_time);
		 } catch (ParseException e) {
			e.printStackTrace();
		 }
		 return date.getTime();
		 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bornset_btn_cancel:{
			
			finish();
			break;
		}

		case R.id.bornset_btn_sure:{
			
			long currentTime = System.currentTimeMillis();
			
			// The parts are not zero padded, so year 2020, month index 2 and day 5 give 2020-3-5,
			// which SimpleDateFormat still reads with yyyy-MM-dd.
			String dateString = "" + datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + 
					datePicker.getDayOfMonth();
			
			
			long selectTime = parseDateMillis(dateString, "yyyy-MM-dd");
			
			// The selection is midnight of the chosen day, so picking today passes and only later
			// days are refused.
			if (selectTime > currentTime) {
				
				MessageManager.getInstance().showToast(getApplicationContext(),
						getString(R.string.setting_text_borndate_wrong), 1);
				
			} else {
				settings.setBornYear(datePicker.getYear());
				settings.setBornMonth(datePicker.getMonth()+1);
				settings.setBornDay(datePicker.getDayOfMonth());
				
				// 发送信息修改广播
				Intent intent = new Intent("com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT");
				
				this.sendBroadcast(intent);
				
				finish();
			}
			
			break;
		}
			
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FragmentApply.ACTIVITY_STAK.remove(this);
	}
}
