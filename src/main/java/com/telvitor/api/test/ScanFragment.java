/*
 * Runs timed BLE scans while the fragment is visible and lists each distinct device found.
 * onResume starts a scan and onPause stops one. setScanning is the one place that starts or stops
 * the adapter scan, and the toggle button, the delayed stop runnable and the lifecycle calls all
 * go through it. Scan callbacks pass devices to the UI thread, where DeviceAdapter stores them and
 * the ListView redraws.
 */
package com.telvitor.api.test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.app.R;

import java.util.ArrayList;

/**
 * Lists BLE devices found by a scan. Tapping a row passes that device's address to
 * MainActivity.bleService, which connects to it.
 */
public class ScanFragment extends Fragment 
{
	private final String TAG = ScanFragment.class.getSimpleName();
	/**
	 * Scan length in milliseconds, as postDelayed expects, so 10000 gives a ten-second scan.
	 */
	private static final long scanPeriod = 10000;
	
	private Handler handler;
	private BluetoothAdapter bluetoothAdapter;
	private DeviceAdapter deviceAdapter;
	private ProgressBar progressBar;
	private ToggleButton scanToggle;
	/**
	 * True between a start in setScanning and the next stop. It keeps a second start from clearing
	 * the list and posting another stop timer.
	 */
	private boolean scanning;
	/**
	 * Stops the scan only indirectly: unchecking the toggle fires its listener, which calls
	 * setScanning(false) to halt the adapter scan.
	 */
	private final Runnable stopScanRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			scanToggle.setChecked(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// Clicks are ignored while the service is not bound.
			if (MainActivity.bleService != null)
			{
				BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
				MainActivity.bleService.connectDevice(device.getAddress(), true);
			}
		}
	};
	
	/**
	 * Must run after deviceAdapter is created, because the list is bound to it here.
	 */
	private void initViews(View view)
	{
		ListView listView = (ListView) view.findViewById(R.id.list_devices);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_scan);
		scanToggle = (ToggleButton) view.findViewById(R.id.toggle_scan);
		scanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{ 
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				setScanning(isChecked);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreateView()");
		// Created on the UI thread, so the delayed stop runnable also runs there.
		handler = new Handler();
		bluetoothAdapter = ((BluetoothManager) getActivity()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		deviceAdapter = new DeviceAdapter();
		
		View view = inflater.inflate(R.layout.fragment_scan, container, false);
		initViews(view);
	    
		return view;
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		// Leaving the screen ends any scan and cancels its pending stop timer.
		setScanning(false);
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		// Each return to the screen starts a fresh scan with an empty list, if Bluetooth is on.
		setScanning(true);
	}
	
	private void setScanning(boolean startScan)
	{
		if (startScan)
		{
			if (bluetoothAdapter.isEnabled())
			{
				if (!scanning)
				{
					// Each new scan starts from an empty list, so devices that are no longer
					// reported drop out.
					deviceAdapter.clear();
					handler.postDelayed(stopScanRunnable, scanPeriod);
					// Set before setChecked(true) below. The checked-change listener calls back
					// into setScanning(true), and this flag turns that nested call into a no-op.
					scanning = true;
					bluetoothAdapter.startLeScan(leScanCallback);
					scanToggle.setChecked(true);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				ToastUtil.showToast(getActivity(), R.string.bluetooth_not_enabled);
				// Resets the toggle when a start was tried with Bluetooth off. If the toggle was
				// checked, its listener then runs the stop branch.
				scanToggle.setChecked(false);
			}
		}
		else
		{
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
			scanToggle.setChecked(false);
			// Cancels the pending stop, so an earlier timer cannot cut a later scan short.
			handler.removeCallbacks(stopScanRunnable);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() 
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) 
		{
			// Scan results may arrive off the UI thread, so the adapter's list is changed and
			// redrawn only on the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					deviceAdapter.addDevice(device);
					deviceAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	/**
	 * Backs the ListView with devices in the order they were first seen. Each row's id is simply
	 * its position.
	 */
	private class DeviceAdapter extends BaseAdapter 
	{
		private ArrayList<BluetoothDevice> devices;
		private LayoutInflater inflater;
		
		public DeviceAdapter()
		{
			devices = new ArrayList<BluetoothDevice>();
			inflater = getActivity().getLayoutInflater();
		}
		
		public void clear() 
		{
			devices.clear();
			notifyDataSetChanged();
		}
		
		public void addDevice(BluetoothDevice device) 
		{
			// A device reported again by later scan results is not added twice. The check uses
			// BluetoothDevice equality.
			if (!devices.contains(device)) 
			{
				devices.add(device);
			}
		}
		
		@Override
		public int getCount() 
		{
			return devices.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return devices.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// Only a new row is inflated and has its two TextViews cached in a tag. A recycled row
			// reuses the cached holder and skips findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_device, null);
				viewHolder = new ViewHolder();
				viewHolder.addressView = (TextView) convertView.findViewById(R.id.text_address);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_name);
				convertView.setTag(viewHolder);
			} 
			else 
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BluetoothDevice device = devices.get(position);
			final String name = device.getName();
			// A null or empty name shows the unknown-device string, and the address is shown in
			// every case.
			if (name != null && name.length() > 0) 
			{
				viewHolder.nameView.setText(name);
			}
			else
			{
				viewHolder.nameView.setText(R.string.unknown_device);
			}
			viewHolder.addressView.setText(device.getAddress());
			
			return convertView;
		}
	}
	
	static class ViewHolder 
	{
		TextView nameView;
		TextView addressView;
	}
}
