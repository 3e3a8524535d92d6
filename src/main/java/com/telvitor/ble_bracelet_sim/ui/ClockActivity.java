/*
 * Shows the four bracelet alarms, each as an HH:mm time, a weekday summary and an on/off switch,
 * and keeps the disconnect hint in step with GATT broadcasts. Every onResume reloads records 1 to
 * 4 from ClockDao into clockRecords and redraws the rows. Toggling a switch writes status 1 or 2
 * through ClockDao and, when FragmentApply.bleService is set, enqueues a command prefixed with
 * A20101. Tapping a row opens ClockSetActivity with the alarm id and current switch state. The
 * receiver is registered in onCreate and unregistered in onDestroy, alongside the ACTIVITY_STAK
 * add and remove.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.database.ClockDao;
import com.telvitor.ble_bracelet_sim.bean.DeviceSettings;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

/**
 * @Description 闹钟设置
 * 共支持四组闹钟设置
 * 
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView backButton;
	
	private TextView time1Text;
	private TextView tag1Text;
	
	private TextView time2Text;
	private TextView tag2Text;
	
	private TextView time3Text;
	private TextView tag3Text;
	
	private TextView time4Text;
	private TextView tag4Text;
	
	// 断开连接提示
	private TextView disconnectText;
	// 断开连接图标
	private ImageButton disconnectButton;
	
	private RelativeLayout clockLayout1;
	private RelativeLayout clockLayout2;
	private RelativeLayout clockLayout3;
	private RelativeLayout clockLayout4;
	
	private Switch switch1;
	private Switch switch2;
	private Switch switch3;
	private Switch switch4;
	
	private SettingsStore settings = null;
	
	private static final String TAG = "ClockActivity";
	
	// 格式化时间
	private String formatTwoDigits(int i) {

		// Left-pads values under ten with a zero so times read HH:mm, e.g. 7 gives 07 and 12 gives
		// 12.
		if (i < 10) {

			return "0" + i;

		} else {

			return "" + i;
		}
	}
	
	/**
	 * Index i holds the alarm with id i + 1; an entry is null when the DAO returns no record for
	 * that id.
	 */
	private DeviceSettings[] clockRecords = new DeviceSettings[4];
	
	/**
	 * Filled in initViews in the same order as clockRecords, so switches[i] belongs to alarm i +
	 * 1.
	 */
	private Switch[] switches = new Switch[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentApply.ACTIVITY_STAK.add(this);
		setContentView(R.layout.activity_clock);
		
		settings = new SettingsStore(this);
		
		// initViews must run before the connection check and receiver registration below, since
		// the hint views and switches are looked up there; the hint is hidden at start only if a
		// bracelet is already connected.
		initViews();
		
		// 判断连接状态
		if (FragmentApply.isBraceletConnected()) {
			// 隐藏提示信息
			hideDisconnectHint();
		}
		
		// 注册广播
		registerReceiver(gattReceiver, createIntentFilter());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading here rather than in onCreate makes edits saved in ClockSetActivity show up on
		// return.
		refreshClocks();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gattReceiver);
		FragmentApply.ACTIVITY_STAK.remove(this);
	}
	
	private void refreshClocks() {
		// 加载闹钟列表
		ClockDao dao = new ClockDao(this);
		for (int i = 1; i < 5; i++) {
			
			clockRecords[i - 1] = dao.getClock(i);
		}
		// The DAO is opened for each load and closed once all four reads are done.
		dao.close();
		
		TextView[] times = {time1Text, 
				time2Text,
				time3Text, 
				time4Text};
		
		TextView[] tags = {tag1Text, 
				tag2Text, 
				tag3Text, 
				tag4Text};
		
		// A null record leaves its row as it was, whether from the layout or an earlier refresh.
		for (int i = 0; i < clockRecords.length; i++) {
			if (null != clockRecords[i]) {
				// 获取闹钟信息
				if (clockRecords[i].getStatus() == 1) {
					// 打开状态
					switches[i].setChecked(true);
				} else {
					// Only status 1 counts as on; the switch listener stores 2 for off, and any
					// other value also shows off. The listeners from initViews are already
					// attached, so a setChecked that changes the state runs onCheckedChanged,
					// which writes the status back and may enqueue a command.
					switches[i].setChecked(false);
				}
				
				// Goal holds the hour and threshold the minute, as ClockSetActivity also uses
				// them; hour 7 with minute 5 shows 07:05.
				times[i].setText(formatTwoDigits(clockRecords[i].getGoal())+ ":" + formatTwoDigits(clockRecords[i].getThreshold()));
				// 标志位暂用来区分闹钟周期
				// 每天
				if (clockRecords[i].getBrightness() == 1 &&
						clockRecords[i].getVibrate() == 1 && 
						clockRecords[i].getUnit() == 1 && 
						clockRecords[i].getDisplayMode() == 1 && 
						clockRecords[i].getLedMode() == 1 &&
						clockRecords[i].getAlarmCount() == 1 && 
						clockRecords[i].getSnoozeLimit() == 1) {
					
					// The seven flags are read as days Monday to Sunday in the order brightness,
					// vibrate, unit, displayMode, ledMode, alarmCount, snoozeLimit; all seven at 1
					// gives the everyday label.
					tags[i].setText(" " + getString(R.string.clock_set_text_cycle_everyday));
				
				// 工作日
				} else if (clockRecords[i].getBrightness() == 1 &&
						clockRecords[i].getVibrate() == 1 && 
						clockRecords[i].getUnit() == 1 && 
						clockRecords[i].getDisplayMode() == 1 && 
						clockRecords[i].getLedMode() == 1 &&
						clockRecords[i].getAlarmCount() == 0 && 
						clockRecords[i].getSnoozeLimit() == 0) {
					
					// Monday to Friday at 1 with Saturday and Sunday at 0 gives the workday label.
					tags[i].setText(" " + getString(R.string.clock_set_text_cycle_workday));
				
				// 周末
				} else if (clockRecords[i].getBrightness() == 0 &&
						clockRecords[i].getVibrate() == 0 && 
						clockRecords[i].getUnit() == 0 && 
						clockRecords[i].getDisplayMode() == 0 && 
						clockRecords[i].getLedMode() == 0 &&
						clockRecords[i].getAlarmCount() == 1 && 
						clockRecords[i].getSnoozeLimit() == 1) {
					
					// Monday to Friday at 0 with Saturday and Sunday at 1 gives the weekend label.
					tags[i].setText(" " + getString(R.string.clock_set_text_cycle_weekend));
				
				// 单天
				} else {
					
					// Any other mix lists each day whose flag is 1, each with a leading space;
					// Monday and Wednesday alone give those two hint strings in that order, and no
					// flag set leaves the tag empty.
					String cycle = "";
					if (clockRecords[i].getBrightness() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_monday_hint);
					}
					if (clockRecords[i].getVibrate() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_tuesday_hint);
					}
					if (clockRecords[i].getUnit() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_wednesday_hint);
					}
					if (clockRecords[i].getDisplayMode() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_thursday_hint);
					}
					if (clockRecords[i].getLedMode() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_friday_hint);
					}
					if (clockRecords[i].getAlarmCount() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_saturday_hint);
					}
					if (clockRecords[i].getSnoozeLimit() == 1) {
						cycle += " " + getString(R.string.clock_set_text_cycle_sunday_hint);
					}
					
					tags[i].setText(cycle);
				}
			}
		}
	}
	
	private void initViews() {
		backButton = (TextView) findViewById(R.id.clock_tv_back);
		disconnectText = (TextView) findViewById(R.id.clock_tv_disconnect);
		disconnectButton = (ImageButton) findViewById(R.id.clock_ibtn_disconnect);
		
		time1Text = (TextView) findViewById(R.id.clock_tv_time1);
		time2Text = (TextView) findViewById(R.id.clock_tv_time2);
		time3Text = (TextView) findViewById(R.id.clock_tv_time3);
		time4Text = (TextView) findViewById(R.id.clock_tv_time4);
		
		tag1Text = (TextView) findViewById(R.id.clock_tv_tag1);
		tag2Text = (TextView) findViewById(R.id.clock_tv_tag2);
		tag3Text = (TextView) findViewById(R.id.clock_tv_tag3);
		tag4Text = (TextView) findViewById(R.id.clock_tv_tag4);
		
		clockLayout1 = (RelativeLayout) findViewById(R.id.clock_lay_one);
		clockLayout2 = (RelativeLayout) findViewById(R.id.clock_lay_two);
		clockLayout3 = (RelativeLayout) findViewById(R.id.clock_lay_three);
		clockLayout4 = (RelativeLayout) findViewById(R.id.clock_lay_four);
		
		switch1 = (Switch)findViewById(R.id.clock_switch_one);
		switch2 = (Switch)findViewById(R.id.clock_switch_two);
		switch3 = (Switch)findViewById(R.id.clock_switch_three);
		switch4 = (Switch)findViewById(R.id.clock_switch_four);
		
		// The array lets refreshClocks and the loop below address the switches by index.
		switches[0] = switch1;
		switches[1] = switch2;
		switches[2] = switch3;
		switches[3] = switch4;
		
		backButton.setOnClickListener(this);
		clockLayout1.setOnClickListener(this);
		clockLayout2.setOnClickListener(this);
		clockLayout3.setOnClickListener(this);
		clockLayout4.setOnClickListener(this);
		
		
		// Each switch gets its own listener, which finds its alarm from the switch id rather than
		// from the loop index.
		for (int i = 0; i < switches.length; i++) {
			switches[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Starts at 1, so a switch id with no case below is treated as alarm 1.
					int position = 1;
					switch (buttonView.getId()) {
					case R.id.clock_switch_one: {
						position = 1;
						
						break;
					}
						
					case R.id.clock_switch_two: {
						position = 2;
						
						break;
					}
					
					case R.id.clock_switch_three: {
						position = 3;
						
						break;
					}	
						
					case R.id.clock_switch_four:{
						position = 4;
						
						break;
					}
						
					default:
						break;
					}
					// On stores status 1 and off stores 2, the same values onClick sends as the
					// clock_switch extra.
					if (isChecked) {
						ClockDao dao = new ClockDao(ClockActivity.this);
						
						dao.updateSwitch(position, 1);
						
						dao.close();
					} else {
						ClockDao dao = new ClockDao(ClockActivity.this);
						
						dao.updateSwitch(position, 2);
						
						dao.close();
					}
					// 发送修改闹钟的指令
					if (FragmentApply.bleService != null) {
						// The store is written first and the command built afterwards; with no
						// bleService the change is kept only through ClockDao.
						FragmentApply.enqueueMessage("A20101" + BraceletProtocol.buildSleepCommands(ClockActivity.this));
					}
				}
			});
		}
	}
	
	// 注册监听
    private static IntentFilter createIntentFilter() {
    	// Covers the three GATT actions gattReceiver checks for.
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
    	intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
    	intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
    	
    	return intentFilter;
    }
    
    /**
     * Compares the action against each name in turn; services discovered hides the disconnect hint
     * and disconnected shows it.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC");
			
			if(intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED")) {
				
				// 隐藏断开连接提示
				hideDisconnectHint();
				
			}else 
				
				// 蓝牙断开连接
				if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED")) {
				
				// 显示断开连接提示
				showDisconnectHint();
			} else 
				
				// 接收到数据
				if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE")) {
				
			} 
		}
	};
	
	// 显示蓝牙断开提示信息
	private void showDisconnectHint() {
		// The text and the icon are switched together here and in hideDisconnectHint, so they
		// always share one visibility.
		disconnectText.setVisibility(View.VISIBLE);
		disconnectButton.setVisibility(View.VISIBLE);
	}

	// 隐藏蓝牙断开提示信息
	private void hideDisconnectHint() {
		disconnectText.setVisibility(View.GONE);
		disconnectButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.clock_tv_back: {
			// Logs the command string built by BraceletProtocol for the current alarms before
			// closing.
			Log.i(TAG, BraceletProtocol.buildSleepCommands(this));
			finish();
			
			break;
		}
		
		case R.id.clock_lay_one: {
			Intent intent = new Intent(ClockActivity.this, ClockSetActivity.class);
			
			// Each row passes its alarm id, with clock_switch 1 for on and 2 for off, read from
			// its switch at tap time.
			intent.putExtra("clock_id", 1);
			if (switch1.isChecked()) {
				intent.putExtra("clock_switch", 1);
			} else {
				intent.putExtra("clock_switch", 2);
			}
			
			startActivity(intent);
			
			break;
		}
			
		case R.id.clock_lay_two: {
			Intent intent = new Intent(ClockActivity.this, ClockSetActivity.class);
			
			intent.putExtra("clock_id", 2);
			
			if (switch2.isChecked()) {
				intent.putExtra("clock_switch", 1);
			} else {
				intent.putExtra("clock_switch", 2);
			}
			
			startActivity(intent);
			
			break;
		}
			
		case R.id.clock_lay_three: {
			Intent intent = new Intent(ClockActivity.this, ClockSetActivity.class);
			intent.putExtra("clock_id", 3);
			
			if (switch3.isChecked()) {
				intent.putExtra("clock_switch", 1);
			} else {
				intent.putExtra("clock_switch", 2);
			}
			
			startActivity(intent);
			
			break;
		}
			
		case R.id.clock_lay_four: {
			Intent intent = new Intent(ClockActivity.this, ClockSetActivity.class);
			intent.putExtra("clock_id", 4);
			
			if (switch4.isChecked()) {
				intent.putExtra("clock_switch", 1);
			} else {
				intent.putExtra("clock_switch", 2);
			}
			
			startActivity(intent);
			
			break;
		}
			
		default:
			break;
		}
	}
}
