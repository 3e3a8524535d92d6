/*
 * Drives the bracelet's anti-lost alert and its find feature for the bound device. Toggling the
 * switch saves the choice to SettingsStore and writes two hex commands to the bound MAC over
 * UUID_2001: the distance command first, then the on or off command 200 ms later. Releasing the
 * seek bar saves the distance and sends it again. The find toggle queues its commands through
 * FragmentApply, and resetRunnable on the shared handler unchecks it after 5 seconds. A receiver
 * registered in onCreate and unregistered in onDestroy shows or hides the disconnected views from
 * GATT broadcasts, and unchecks the find toggle on disconnect or on some UUID_2002 data.
 */
package com.telvitor.ble_bracelet_sim.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.ddp.R;
import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.view.FragmentApply;

public class FindActivity extends BaseActivity implements View.OnClickListener {

	private TextView backText;

	private TextView braceletText;

	private TextView disconnectText;

	private Switch onOffSwitch;

	private SeekBar rangeSeekBar;

	private ToggleButton findToggle;

	private ImageButton disconnectButton;

	private SettingsStore settings;

	private BleManager bleClient;

	/**
	 * The same Handler both posts and removes resetRunnable, and removeCallbacks cancels only
	 * runnables posted to this instance.
	 */
	private Handler handler = new Handler();

	/**
	 * setChecked does not fire the toggle's OnClickListener, so this reset only clears the UI and
	 * queues no stop command.
	 */
	private Runnable resetRunnable = new Runnable() {

		@Override
		public void run() {
			findToggle.setChecked(false);
			braceletText.setVisibility(View.GONE);
		}
	};

	private void initViews() {
		backText = (TextView) findViewById(R.id.find_tv_back);
		braceletText = (TextView) findViewById(R.id.find_tv_bracelet);
		disconnectText = (TextView) findViewById(R.id.find_tv_disconnect);
		onOffSwitch = (Switch) findViewById(R.id.find_switch_on_off);
		rangeSeekBar = (SeekBar) findViewById(R.id.find_seekbar_range);
		findToggle = (ToggleButton) findViewById(R.id.find_tbtn_find);
		disconnectButton = (ImageButton) findViewById(R.id.find_ibtn_disconnect);

		// The switch is set before its listener is attached below, so restoring the saved state
		// here sends no command to the bracelet.
		if (settings.getAntiLostEnable()) {
			rangeSeekBar.setEnabled(true);
			onOffSwitch.setChecked(true);
		} else {
			rangeSeekBar.setEnabled(false);
			onOffSwitch.setChecked(false);
		}

		backText.setOnClickListener(this);

		onOffSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// The distance command carries the stored anti-lost value divided by 10 in
						// hex, passed through padToEven. For a stored 50, 50 / 10 = 5 and
						// Integer.toHexString gives "5".
						if (isChecked) {
							settings.setAntiLostEnable(true);
							rangeSeekBar.setEnabled(true);
							// 设置防丢提醒距离
							bleClient.sendHexString(settings.getBoundMac(), "A4010104" + BraceletProtocol.padToEven(
									 Integer.toHexString(settings.getAntiLostValue() / 10)), BleManager.UUID_2001);
							
							// 打开防丢提醒
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// Posted 200 ms after the distance command so the two writes
									// to UUID_2001 do not go out back to back.
									bleClient.sendHexString(settings.getBoundMac(), "A401010001", BleManager.UUID_2001);
								}
							}, 200);
						} else {
							settings.setAntiLostEnable(false);
							rangeSeekBar.setEnabled(false);
							
							// When turning off, the distance command uses the fixed 11 (hex "b")
							// instead of the stored value, and the off command follows 200 ms
							// later.
							bleClient.sendHexString(settings.getBoundMac(), "A4010104" 
									+ BraceletProtocol.padToEven(Integer.toHexString(11)), BleManager.UUID_2001);
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									bleClient.sendHexString(settings.getBoundMac(), "A401010000", BleManager.UUID_2001);
								}
							}, 200);
						}
					}
				});

		findToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// By the time onClick runs, the ToggleButton has already flipped, so isChecked
				// gives the new state.
				if (findToggle.isChecked()) {
					braceletText.setVisibility(View.VISIBLE);
					
					FragmentApply.enqueueMessage("A401010001");
					// Stops the find automatically after 5000 ms unless the user unchecks the
					// toggle first.
					handler.postDelayed(resetRunnable, 5000);
				} else {
					braceletText.setVisibility(View.GONE);
					
					// Removing the pending reset keeps an earlier 5-second timer from unchecking a
					// later find that starts within that window.
					handler.removeCallbacks(resetRunnable);
					FragmentApply.enqueueMessage("A401010000");
				}
			}
		});
		
		// Progress 0–109 maps to stored values 10–119 by adding 10, so a stored 50 shows as
		// progress 40.
		rangeSeekBar.setMax(109);
		rangeSeekBar.setProgress(settings.getAntiLostValue() - 10);
		
		rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is saved and sent only when the drag ends, so one command goes out per
				// gesture. At progress 109 the stored value is 119, and 119 / 10 = 11 is sent as
				// "b".
				settings.setAntiLostValue(seekBar.getProgress() + 10);
				
				bleClient.sendHexString(settings.getBoundMac(), "A4010104" 
						+ BraceletProtocol.padToEven(Integer.toHexString(settings.getAntiLostValue() / 10)), BleManager.UUID_2001);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_tv_back:
			// Sends "A401010100" to the bound MAC before the screen closes.
			bleClient.sendHexString(settings.getBoundMac(), "A401010100", BleManager.UUID_2001);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_bracelet);

		// The activity stays in FragmentApply.ACTIVITY_STAK until onDestroy removes it.
		FragmentApply.ACTIVITY_STAK.add(this);

		settings = new SettingsStore(this);
		bleClient = BleManager.getInstance(this);

		initViews();

		// The disconnected views are hidden here only when the bracelet is already connected.
		// Otherwise they stay as the layout defines them until a GATT broadcast arrives.
		if (FragmentApply.isBraceletConnected()) {
			hideDisconnectedViews();
		}

		// Registered after initViews, so the receiver never sees a null findToggle.
		registerReceiver(gattReceiver, createIntentFilter());
	}

	private void showDisconnectedViews() {
		disconnectText.setVisibility(View.VISIBLE);
		disconnectButton.setVisibility(View.VISIBLE);
	}

	private void hideDisconnectedViews() {
		disconnectText.setVisibility(View.GONE);
		disconnectButton.setVisibility(View.GONE);
	}

	private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			@SuppressWarnings("unused")
			String macAddress = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_MAC");
			if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED")) {
				hideDisconnectedViews();
			} else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED")) {
				// Clears the find toggle on disconnect. As with resetRunnable, setChecked queues
				// no stop command.
				showDisconnectedViews();
				if (findToggle.isChecked()) {
					findToggle.setChecked(false);
				}
			} else if (intent.getAction().equals("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE")) {
				byte[] bytes = intent.getByteArrayExtra("com.telvitor.bracelet_sim.constant.EXTRA_DATA");
				String hex = HexUtil.toHexString(bytes);
				String uuid = intent.getStringExtra("com.telvitor.bracelet_sim.constant.EXTRA_UUID");

				// Only UUID_2002 data whose hex begins with "53" unchecks the find toggle, and any
				// other data is ignored.
				if (BleManager.UUID_2002.toString().equals(uuid)
						&& hex != null) {
					
					if (hex.startsWith("53")) {
						findToggle.setChecked(false);
					}
				}
			}
		}
	};

	/**
	 * Holds exactly the three actions that onReceive tells apart.
	 */
	private IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED");
		return intentFilter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is removed before the activity
		// goes away.
		unregisterReceiver(gattReceiver);
		FragmentApply.ACTIVITY_STAK.remove(this);
	}
}
