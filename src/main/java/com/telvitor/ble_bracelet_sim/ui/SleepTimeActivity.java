/*
 * Lets the user choose a sleep start and stop time on two 24-hour pickers preloaded from
 * SettingsStore, then stores them and sends them to the bound bracelet. saveSleepTime rejects
 * equal times, a missing bracelet MAC and a GATT link that is not connected. Only when every check
 * passes does it store the four values, send A30101 followed by the hex-encoded hour and minute
 * fields through BleManager, and finish. The activity stays in FragmentApply.ACTIVITY_STAK from
 * onCreate to onDestroy.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.MessageManager;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.view.FragmentApply;

public class SleepTimeActivity extends BaseActivity implements View.OnClickListener {

	/** views */
	private TextView backView;                      //action of back
	private Button saveButton;                      //action of save
	private TimePicker startPicker;				    //time picker of starting time
	private TimePicker stopPicker;   		        //time picker of stopping time

	/**--resources-- */
	private SettingsStore settings;                 //object of personal data settings
	private BleManager bleManager;                  //instance of bracelet sdk

	//init views
	private void initViews() {
		backView = (TextView) findViewById(R.id.sleep_time_tv_back);
		startPicker=(TimePicker)findViewById(R.id.sleep_time_timepicker_start);
		stopPicker=(TimePicker)findViewById(R.id.sleep_time_timepicker_stop);
		saveButton=(Button)findViewById(R.id.sleep_time_btn_save);
		//set 24 hour view of starting picker
		startPicker.setIs24HourView(true);
		//set 24 hour view stopping picker
		stopPicker.setIs24HourView(true);
		//add on click listener
		backView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		//reset the starting time
		startPicker.setCurrentHour(settings.getSleepStartHour());
		startPicker.setCurrentMinute(settings.getSleepStartMinutes());
		//reset the stopping time
		stopPicker.setCurrentHour(settings.getSleepStopHour());
		stopPicker.setCurrentMinute(settings.getSleepStopMinutes());
	}

	// send start ang stop time to bracelet
	private void saveSleepTime() {
		// getCurrentHour and getCurrentMinute return Integer, so == compares references. It
		// matches equal values because Integer.valueOf caches -128 to 127, a range that covers
		// every hour and minute.
		if (startPicker.getCurrentHour() == stopPicker.getCurrentHour() && startPicker.getCurrentMinute() == stopPicker.getCurrentMinute()) {
			MessageManager.getInstance().showToast(this, getString(R.string.sleep_time_is_same), 1);
		} else if (TextUtils.isEmpty(FragmentApply.myBraceletMac)) {
			ToastUtils.showToast(this, getString(R.string.tab_text_unbind));
		} else {
			// The MAC is resolved to a device so BluetoothManager can report its GATT state. Only
			// STATE_CONNECTED goes on.
			BluetoothDevice device = FragmentApply.bluetoothAdapter.getRemoteDevice(FragmentApply.myBraceletMac);
			if (FragmentApply.bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_CONNECTED) {
				ToastUtils.showToast(this, getString(R.string.tab_text_not_connect));
			}else {
				if (TextUtils.isEmpty(FragmentApply.myBraceletMac)) {
					ToastUtils.showToast(this, getString(R.string.tab_text_unbind));
				}else{
					BluetoothDevice device1 = FragmentApply.bluetoothAdapter.getRemoteDevice(FragmentApply.myBraceletMac);
					// When connected, the times are stored first and then sent as A30101 plus four
					// hex fields. Integer.toHexString gives lowercase digits with no leading zero,
					// for example 22 as 16 and 7 as 7, and each field passes through padHexToEven
					// before it is appended.
					if (FragmentApply.bluetoothManager.getConnectionState(device1, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {
						//1.save as settings
						settings.setSleepStartHour(startPicker.getCurrentHour());
						settings.setSleepStartMinutes(startPicker.getCurrentMinute());
						settings.setSleepStopHour(stopPicker.getCurrentHour());
						settings.setSleepStopMinutes(stopPicker.getCurrentMinute());
						//2.send to bracelet
						bleManager.sendHexString(
								settings.getBoundMac(),"A30101"
								+BraceletProtocol.padHexToEven(Integer.toHexString(startPicker.getCurrentHour()))
								+BraceletProtocol.padHexToEven(Integer.toHexString(startPicker.getCurrentMinute()))
								+BraceletProtocol.padHexToEven(Integer.toHexString(stopPicker.getCurrentHour()))
								+BraceletProtocol.padHexToEven(Integer.toHexString(stopPicker.getCurrentMinute())),
								BleManager.UUID_2001);
						//exit activity
						this.finish();
					}else {
						ToastUtils.showToast(this, getString(R.string.tab_text_not_connect));
					}
				}
				//print the chosen times
				Log.i("SleepTimeActivity", startPicker.getCurrentHour()+":"
						+startPicker.getCurrentMinute()+","
						+stopPicker.getCurrentHour()+":"
						+stopPicker.getCurrentMinute());
			}
		}
	}
	
	//ui-callback as following
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_time_tv_back:
			//close current activity
			this.finish();
			break;
		case R.id.sleep_time_btn_save:
			//save changed
			saveSleepTime();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays in ACTIVITY_STAK until onDestroy removes it.
		FragmentApply.ACTIVITY_STAK.add(this);
		setContentView(R.layout.activity_sleep_time);
		//instance of settings object
		settings=new SettingsStore(this);
		// settings is assigned before initViews runs, because initViews reads the saved times from
		// it.
		bleManager=BleManager.getInstance(this);
		//init views
		initViews();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentApply.ACTIVITY_STAK.remove(this);
    }
}
