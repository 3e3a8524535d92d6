/*
 * Shows one connected device's register values and lets the user read four registers and write two
 * of them through the shared MainActivity.bleService. The device name and MAC come from the
 * launching intent. A local broadcast receiver is registered in onCreate and removed in onDestroy,
 * and it acts only on intents whose MAC matches this screen's device. Read results arrive as
 * ACTION_READ_DATA and are stored by register number in a RegisterValues instance; the list
 * adapter is then refreshed so each row shows its stored value. RSSI updates and disconnects
 * change only the RSSI text.
 */
package com.telvitor.api.test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.res.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BleSetActivity extends Activity {

	private static final String TAG = "BleSetActivity";
	
	private DataAdapter adapter;
	private String deviceMac;
	private TextView rssiView;

	/**
	 * Latest value read for each register. Fields stay null until a read result arrives, so a
	 * row's value text stays blank until then.
	 */
	private RegisterValues registerValues;

	class RegisterValues {
		String reg34;
		String reg35;
		String reg16;
		String reg17;
		String utcMillis;
	}

	/**
	 * Must run after onCreate has built the adapter, or the ListView gets a null adapter. The
	 * deviceMac set here is what the receiver compares every broadcast against.
	 */
	private void initViews() {
		Intent intent = getIntent();
		final String deviceName = intent.getStringExtra(MainActivity.EXTRA_DEVICE_NAME);
		deviceMac = intent.getStringExtra(MainActivity.EXTRA_DEVICE_MAC);
		(((TextView) findViewById(R.id.tv_device_name))).setText(deviceName);
		(((TextView) findViewById(R.id.tv_device_mac))).setText(deviceMac);
		(((ListView) findViewById(R.id.listview))).setAdapter(adapter);
		rssiView = (TextView) findViewById(R.id.tv_rssi);
	}

	/**
	 * Stores a read result by register number. Registers 34, 35, 16 and 17 feed list rows 0 to 3.
	 * Register 19 is kept and only logged: its text is parsed as epoch milliseconds and formatted
	 * in the default time zone, so "0" logs the epoch start. Any other flag, including the -1
	 * given when the extra is missing, stores nothing but still triggers a refresh.
	 */
	private void handleData2(int regFlag, String data) {
		switch (regFlag) {
		case 34:
			registerValues.reg34 = data;
			break;
		case 35:
			registerValues.reg35 = data;
			break;
		case 16:
			registerValues.reg16 = data;
			break;
		case 17:
			registerValues.reg17 = data;
			break;
			case 19:
				registerValues.utcMillis = data;
				Log.i(TAG, "handleData() - UTC milliseconds: " + data);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = new Date(Long.valueOf(data));
				String s1 = sdf.format(d);
				Log.i(TAG, "handleData() - UTC time: " + s1);
				break;
		}
		// Redraws every row so getView reads the updated field.
		adapter.notifyDataSetChanged();
	}

	/**
	 * MainActivity broadcasts events for every connected device to all local listeners, so the MAC
	 * check drops events that belong to other devices.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String deviceMac2 = intent.getStringExtra(MainActivity.EXTRA_DEVICE_MAC);
			if (deviceMac2.equals(deviceMac)) {
				if ("com.telvitor.api.test.ACTION_READ_DATA".equals(intent.getAction())) {
					String data = intent.getStringExtra(MainActivity.EXTRA_DATA);
					int regFlag = intent.getIntExtra(MainActivity.EXTRA_REG_FLAG, -1);
					handleData2(regFlag, data);
				} else if ("com.telvitor.api.test.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
					// A disconnect resets only the RSSI display to 0; the register values already
					// shown stay.
					rssiView.setText("0");
				} else if ("com.telvitor.api.test.ACTION_UPDATE_RSSI".equals(intent.getAction())) {
					int rssi = intent.getIntExtra(MainActivity.EXTRA_RSSI, 0);
					rssiView.setText(String.valueOf(rssi));
				}
			}
		}
	};

	private IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvitor.api.test.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.telvitor.api.test.ACTION_UPDATE_RSSI");
		intentFilter.addAction("com.telvitor.api.test.ACTION_READ_DATA");
		return intentFilter;
	}

	private void registerReceiver2() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(receiver, createIntentFilter());
	}

	private void unregisterReceiver2() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(receiver);
	}

	/**
	 * Order matters: adapter and registerValues must exist before the receiver is registered,
	 * because handleData2 and getView use both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_set);

		getActionBar().setTitle(R.string.title_ble_set);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		adapter = new DataAdapter();
		registerValues = new RegisterValues();
		registerReceiver2();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver2();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Caches a row's child views on the row itself, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView nameView;
		LinearLayout extraRow;
		EditText inputField;
		TextView valueView;
		Button primaryButton;
		Button secondaryButton;
	}

	/**
	 * Rows come from the ble_set_items string array. Positions 0 to 3 map to registers 34, 35, 16
	 * and 17 for display and reading, and only positions 2 and 3 also write. Rows past 3 show only
	 * their label, and their buttons do nothing.
	 */
	private class DataAdapter extends BaseAdapter {

		private List<String> labels;

		public DataAdapter() {
			super();
			String[] t = getResources().getStringArray(R.array.ble_set_items);
			labels = new ArrayList<String>();
			for (int i = 0; i < t.length; i++) {
				labels.add(t[i]);
			}
		}

		@Override
		public int getCount() {
			return labels.size();
		}

		@Override
		public Object getItem(int position) {
			return labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_ble_set, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_item_name));
				viewHolder.valueView = ((TextView) convertView.findViewById(R.id.tv_item_value));
				viewHolder.primaryButton = ((Button) convertView.findViewById(R.id.btn_primary));
				viewHolder.secondaryButton = ((Button) convertView.findViewById(R.id.btn_secondary));
				viewHolder.inputField = ((EditText) convertView.findViewById(R.id.et_item_value));
				viewHolder.extraRow = ((LinearLayout) convertView.findViewById(R.id.layout_item_extra));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(labels.get(position));
			// Rows 0 and 1 hide layout_item_extra; from row 2 on it is shown. Because views are
			// recycled, visibility must be set on every bind.
			int visibility = position < 2 ? View.GONE : View.VISIBLE;
			viewHolder.extraRow.setVisibility(visibility);
			switch (position) {
				case 0: {
					viewHolder.valueView.setText(registerValues.reg34);
					break;
				}
				case 1: {
					viewHolder.valueView.setText(registerValues.reg35);
					break;
				}
				case 2: {
					viewHolder.valueView.setText(registerValues.reg16);
					break;
				}
				case 3: {
					viewHolder.valueView.setText(registerValues.reg17);
					break;
				}
				default:
					break;
			}
			// The listener is replaced on every bind, so a recycled view acts for the position it
			// currently shows, captured as final.
			viewHolder.primaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
						case 0: {
							MainActivity.bleService.readRegister(deviceMac, 34);
							break;
						}
						case 1: {
							MainActivity.bleService.readRegister(deviceMac, 35);
							break;
						}
						case 2: {
							MainActivity.bleService.readRegister(deviceMac, 16);
							break;
						}
						case 3: {
							MainActivity.bleService.readRegister(deviceMac, 17);
							break;
						}
					}
				}
			});
			viewHolder.secondaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
					switch (position) {
						case 2: {
							// The input must be a decimal int. For example, "250" writes 250 to
							// register 16, while empty text or "12a" throws NumberFormatException,
							// which is caught below so nothing is sent.
							MainActivity.bleService.writeRegister(deviceMac, 16, Integer.parseInt(viewHolder.inputField.getText().toString()));
							break;
						}
						case 3: {
							MainActivity.bleService.writeRegister(deviceMac, 17, Integer.parseInt(viewHolder.inputField.getText().toString()));
							break;
						}
					}
					} catch (NumberFormatException e) {
						Log.w(TAG, "onClick() - input is not a whole number, nothing written");
					}
				}
			});

			return convertView;
		}

	}
}
