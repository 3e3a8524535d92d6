/*
 * Edits one alarm, whose id 1 to 4 arrives as the clock_id extra, through a 24-hour time picker
 * and seven weekday check boxes. initViews reads the stored record from ClockDao and fills the
 * widgets. saveClock turns the boxes into 0/1 flags and refuses a save with no day chosen;
 * otherwise it writes the record, enqueues an A20101 command when FragmentApply.bleService is set,
 * and closes. The activity joins FragmentApply.ACTIVITY_STAK in onCreate and leaves it in
 * onDestroy.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.database.ClockDao;
import com.telvitor.ble_bracelet_sim.bean.DeviceSettings;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

/**
 * @Description 闹钟设置
 * 共支持四组闹钟设置
 * 
 */
public class ClockSetActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView clockBackButton;
	private TextView clockSaveButton;
	
	private CheckBox mondayBox;
	private CheckBox tuesdayBox;
	private CheckBox wednesdayBox;
	private CheckBox thursdayBox;
	private CheckBox fridayBox;
	private CheckBox saturdayBox;
	private CheckBox sundayBox;
	
	private TimePicker timePicker;
	
	/**
	 * Set from the intent before initViews runs, since initViews loads the record for this id.
	 */
	private int clockId = 0;
	
	/**
	 * Nothing in this class changes it, so each save stores status 1.
	 */
	private int clockSwitch = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentApply.ACTIVITY_STAK.add(this);
		setContentView(R.layout.activity_clock_set);
		
		clockId = getIntent().getExtras().getInt("clock_id");
		
		initViews();
		
	}
	
	private void initViews() {
		
		clockBackButton = (TextView) findViewById(R.id.clock_set_tv_back);
		clockSaveButton = (TextView) findViewById(R.id.clock_set_tv_save);
		
		mondayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_monday);
		tuesdayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_tuesday);
		wednesdayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_wednesday);
		thursdayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_thursday);
		fridayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_friday);
		saturdayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_saturday);
		sundayBox = (CheckBox) findViewById(R.id.clock_set_checkbox_sunday);
		
		timePicker = (TimePicker) findViewById(R.id.clock_set_timepicker);
		// Shows hours 0 to 23, the same range getCurrentHour returns and saveClock stores.
		timePicker.setIs24HourView(true);
		
		clockBackButton.setOnClickListener(this);
		clockSaveButton.setOnClickListener(this);
		
		ClockDao dao = new ClockDao(ClockSetActivity.this);
		DeviceSettings clock = dao.getClock(clockId);
		dao.close();
		// Flag order is Monday to Sunday as brightness, vibrate, unit, displayMode, ledMode,
		// alarmCount, snoozeLimit, the same mapping ClockActivity uses for its labels; only a
		// value of 1 checks a box. With no record the boxes and picker keep their layout defaults.
		if (null != clock) {
			if (clock.getBrightness() == 1) {
				mondayBox.setChecked(true);
			} else {
				mondayBox.setChecked(false);
			}
			
			if (clock.getVibrate() == 1) {
				tuesdayBox.setChecked(true);
			} else {
				tuesdayBox.setChecked(false);
			}
			
			if (clock.getUnit() == 1) {
				wednesdayBox.setChecked(true);
			} else {
				wednesdayBox.setChecked(false);
			}
			
			if (clock.getDisplayMode() == 1) {
				thursdayBox.setChecked(true);
			} else {
				thursdayBox.setChecked(false);
			}
			
			if (clock.getLedMode() == 1) {
				fridayBox.setChecked(true);
			} else {
				fridayBox.setChecked(false);
			}
			
			if (clock.getAlarmCount() == 1) {
				saturdayBox.setChecked(true);
			} else {
				saturdayBox.setChecked(false);
			}
			
			if (clock.getSnoozeLimit() == 1) {
				sundayBox.setChecked(true);
			} else {
				sundayBox.setChecked(false);
			}
			
			// Goal is the hour and threshold the minute, e.g. 6 and 30 show 06:30.
			timePicker.setCurrentHour(clock.getGoal());
			timePicker.setCurrentMinute(clock.getThreshold());
		}
	}

	private void saveClock() {
		int monday = 0;
		if (mondayBox.isChecked()) {
			monday = 1;
		} else {
			monday = 0;
		}
		
		int tuesday = 0;
		if (tuesdayBox.isChecked()) {
			tuesday = 1;
		} else {
			tuesday = 0;
		}
		
		int wednesday = 0;
		if (wednesdayBox.isChecked()) {
			wednesday = 1;
		} else {
			wednesday = 0;
		}
		
		int thursday = 0;
		if (thursdayBox.isChecked()) {
			thursday = 1;
		} else {
			thursday = 0;
		}
		
		int friday = 0;
		if (fridayBox.isChecked()) {
			friday = 1;
		} else {
			friday = 0;
		}
		
		int saturday = 0;
		if (saturdayBox.isChecked()) {
			saturday = 1;
		} else {
			saturday = 0;
		}
		
		int  sunday = 0;
		if (sundayBox.isChecked()) {
			sunday = 1;
		} else {
			sunday = 0;
		}
		
		// Each flag is only 0 or 1, so a sum of zero means no box is checked; the screen then
		// stays open for another try.
		if ((monday+tuesday+wednesday+thursday+friday+saturday+sunday) == 0) {
			// 提示没有选择闹钟日期
			// 不能保存
			MessageManager.getInstance().showToast(ClockSetActivity.this, 
					getString(R.string.clock_set_text_unselect_cycle), 1);
		} else {
			int hours = timePicker.getCurrentHour();
			int minutes = timePicker.getCurrentMinute();
			ClockDao dao = new ClockDao(ClockSetActivity.this);
			
			// Arguments follow the order id, status, hour, minute, Monday through Sunday, then an
			// empty string.
			dao.saveClock(clockId, clockSwitch, hours, minutes, monday, tuesday, 
					wednesday, thursday, friday, saturday, sunday, "");
			
			dao.close();
			
			// 发送修改闹钟的指令
			if (FragmentApply.bleService != null) {
				// The record is saved before the command is built, and finish runs whether or not
				// a command was queued.
				FragmentApply.enqueueMessage("A20101" + BraceletProtocol.buildSleepCommands(ClockSetActivity.this));
			}
			
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clock_set_tv_back: {
			
			finish();
			break;
		}
			
		case R.id.clock_set_tv_save:{
			saveClock();
			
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
