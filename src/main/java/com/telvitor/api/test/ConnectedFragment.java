/*
 * Lists the devices the BLE service reports as connected and keeps each row's RSSI and notified
 * data current from local broadcasts. Checkboxes pick devices that the send button sends typed
 * text to. onResume rebuilds the list from bleService.getConnectedDevices() and registers the
 * receiver, and onStop unregisters it. The selectedMacs list is shared: the row checkboxes add and
 * remove addresses, and the send button reads it. Tapping a row opens BleSetActivity for that
 * device, passing its MAC and name.
 */
package com.telvitor.api.test;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvitor.ble_bracelet_sim.util.HexUtil;
import com.telvitor.res.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConnectedFragment extends Fragment {
	
	private final String TAG = "ConnectedFragment";

	private DeviceAdapter deviceAdapter;
	/**
	 * MACs ticked in the list, kept without duplicates. Only the checkbox listener adds or removes
	 * entries, so list rebuilds and row removals leave it as it is.
	 */
	private List<String> selectedMacs;

	/**
	 * Looks up the row before checking the action. Notify and RSSI updates are dropped when no row
	 * has that MAC, and a disconnect removes the row if one is present. Notify payloads are
	 * converted with HexUtil.toHexString and stored as text.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String deviceMac = intent.getStringExtra(MainActivity.EXTRA_DEVICE_MAC);
			DeviceInfo deviceInfo = deviceAdapter.findByMac(deviceMac);
			if ("com.telvitor.api.test.ACTION_NOTIFY_DATA".equals(intent.getAction())) {
				byte[] bytesData = intent.getByteArrayExtra(MainActivity.EXTRA_DATA);
				String data = HexUtil.toHexString(bytesData);
				if (deviceInfo != null) {
					deviceInfo.setData(data);
					deviceAdapter.notifyDataSetChanged();
				}
			} else if ("com.telvitor.api.test.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
				deviceAdapter.removeByMac(deviceMac);
			} else if ("com.telvitor.api.test.ACTION_UPDATE_RSSI".equals(intent.getAction())) {
				int rssi = intent.getIntExtra(MainActivity.EXTRA_RSSI, 0);
				if (deviceInfo != null) {
					deviceInfo.rssi = rssi;
					deviceAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telvitor.api.test.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.telvitor.api.test.ACTION_UPDATE_RSSI");
		intentFilter.addAction("com.telvitor.api.test.ACTION_NOTIFY_DATA");
		return intentFilter;
	}

	/**
	 * Must run after onCreate, since it attaches deviceAdapter to the list.
	 */
	private void setupViews(View view) {
		// device list
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(deviceAdapter);
		// Opens the register screen for the tapped device. BleSetActivity reads the same two extra
		// keys, and its receiver filters on that MAC.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceInfo deviceInfo = (DeviceInfo) deviceAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), BleSetActivity.class);
				intent.putExtra(MainActivity.EXTRA_DEVICE_MAC, deviceInfo.getAddress());
				intent.putExtra(MainActivity.EXTRA_DEVICE_NAME, deviceInfo.getName());
				startActivity(intent);
			}
		});

		// data
		final EditText input = ((EditText) view.findViewById(R.id.et_send_data));
		((Button) view.findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			// Empty input is ignored. Otherwise the same text goes to each selected MAC in the
			// order the boxes were ticked; with nothing ticked, nothing is sent.
			@Override
			public void onClick(View v) {
				String data = input.getText().toString();
				if(data.length() == 0){
					return ;
				}
				for (int i = 0; i < selectedMacs.size(); i++) {
					MainActivity.bleService.sendData(selectedMacs.get(i), data);
				}
			}
		});

		((Button) view.findViewById(R.id.btn_connect)).setOnClickListener(new View.OnClickListener() {
			// Asks the service to connect two fixed MAC addresses. It does nothing until the
			// service binding in MainActivity has completed.
			@Override
			public void onClick(View v) {
				if (MainActivity.bleService != null) {
					ArrayList<String> list = new ArrayList<String>();
					list.add("44:A6:E5:03:40:4D");
					list.add("44:A6:E5:06:EA:E3");
					MainActivity.bleService.connectDevices(list);
				}
			}
		});
	}

	private void registerReceiver3() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.registerReceiver(receiver, createIntentFilter());
	}

	private void unregisterReceiver3() {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.unregisterReceiver(receiver);
	}

	/**
	 * The adapter is built here, before onCreateView attaches it. Its constructor calls
	 * getActivity(), which already returns the host activity at this point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceAdapter = new DeviceAdapter();
		selectedMacs = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connected, container, false);
		setupViews(view);
		return view;
	}

	/**
	 * Each resume builds new DeviceInfo objects, so the RSSI and data shown before are lost until
	 * new broadcasts arrive. If the service is not bound yet, the previous rows are kept.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MainActivity.bleService != null) {
			deviceAdapter.clear();
			List<BluetoothDevice> devices = MainActivity.bleService.getConnectedDevices();
			for (int i = 0; i < devices.size(); i++) {
				String deviceName = devices.get(i).getName();
				String deviceMac = devices.get(i).getAddress();
				DeviceInfo deviceInfo = new DeviceInfo(deviceName, deviceMac);
				deviceAdapter.addDevice(deviceInfo);
			}
		}
		registerReceiver3();
	}

	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver3();
	}

	/**
	 * Caches a row's child views on the row so recycled rows skip the lookups.
	 */
	static class DeviceViewHolder {
		TextView nameView;
		TextView macView;
		LinearLayout container;
		CheckBox selectBox;
		TextView infoView;
		TextView rssiView;
	}

	/**
	 * Holds the visible devices in list order. Every change goes through methods that call
	 * notifyDataSetChanged, except direct field edits from the receiver, which refresh the list
	 * themselves.
	 */
	private class DeviceAdapter extends BaseAdapter {

		List<DeviceInfo> devices;
		LayoutInflater inflater;

		public DeviceAdapter() {
			super();
			devices = new ArrayList<DeviceInfo>();
			inflater = getActivity().getLayoutInflater();
		}

		/**
		 * Linear scan that returns the first row whose address equals the argument, or null when
		 * none matches, including for a null address.
		 */
		public DeviceInfo findByMac(String address) {
			DeviceInfo device = null;
			Iterator<DeviceInfo> iterator = devices.iterator();
			while (iterator.hasNext()) {
				device = iterator.next();
				if (device.getAddress().equals(address)) {
					return device;
				}
			}
			return null;
		}

		public void clear() {
			devices.clear();
			notifyDataSetChanged();
		}

		/**
		 * Duplicates are judged by DeviceInfo.equals. A device already present is skipped with no
		 * refresh.
		 */
		public void addDevice(DeviceInfo device) {
			if (!devices.contains(device)) {
				devices.add(device);
				notifyDataSetChanged();
			}
		}

		/**
		 * Removes only the first matching row. An unknown address leaves the list unchanged and
		 * triggers no refresh.
		 */
		public void removeByMac(String address) {
			int index = -1;
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getAddress().equals(address)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return;
			}
			devices.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DeviceViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_device, null);
				viewHolder = new DeviceViewHolder();
				viewHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
				viewHolder.macView = ((TextView) convertView.findViewById(R.id.tv_mac));
				viewHolder.container = ((LinearLayout) convertView.findViewById(R.id.layout_info));
				viewHolder.infoView = ((TextView) convertView.findViewById(R.id.tv_data));
				viewHolder.rssiView = ((TextView) convertView.findViewById(R.id.tv_rssi));
				viewHolder.selectBox = ((CheckBox) convertView.findViewById(R.id.cb_select));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DeviceViewHolder) convertView.getTag();
			}
			DeviceInfo device = devices.get(position);
			String name = device.getName();
			// A null or whitespace-only name shows the unknown_device string instead.
			if (name == null || device.getName().trim().length() == 0) {
				viewHolder.nameView.setText(R.string.unknown_device);
			} else {
				viewHolder.nameView.setText(name);
			}
			viewHolder.macView.setText(device.getAddress());

			viewHolder.selectBox.setVisibility(View.VISIBLE);
			viewHolder.container.setVisibility(View.VISIBLE);

			viewHolder.infoView.setText(device.getData());
			viewHolder.rssiView.setText(String.valueOf(device.rssi));

			final String address = device.getAddress();
			// a recycled row still carries the listener of its previous device
			viewHolder.selectBox.setOnCheckedChangeListener(null);
			// The tick state comes from selectedMacs, not from the recycled view, so scrolling
			// does not carry ticks between devices.
			viewHolder.selectBox.setChecked(selectedMacs.contains(address));
			viewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The contains checks keep selectedMacs free of duplicates even if the
					// listener fires twice with the same state.
					if (isChecked) {
						if (selectedMacs.contains(address) == false) {
							selectedMacs.add(address);
						}
					} else {
						if (selectedMacs.contains(address)) {
							selectedMacs.remove(address);
						}
					}
					Log.i(TAG, "Selected " + selectedMacs.size());
				}
			});
			return convertView;
		}

	}

}
