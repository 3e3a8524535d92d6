/*
 * Stores lights in table_light, each row holding the phone number from SettingsStore, a group id,
 * group name, selection value, light number and MAC address. insertLight adds a light unless that
 * MAC is already stored for the phone. Reads return lights flat, for one group, or grouped via
 * getGroups followed by one query per group. Rows come back as DeviceInfo with reused fields:
 * _phone_code to name, _group_id to battery, _group_name to version, _group_select to flags,
 * _light_number to rssi, _mac to address.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.bean.DeviceInfo;
import com.telvitor.ble_bracelet_sim.bean.IndexedLabel;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class LightDao {
	private static final String TAG = "LightDB";
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private SettingsStore userInfo;
	
	public LightDao(Context context) {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		userInfo = new SettingsStore(context);
	}
	
	public List<IndexedLabel> getGroups() {
		List<IndexedLabel> list = new ArrayList<IndexedLabel>();
		Cursor cursor = database.rawQuery("select * from table_light where _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		while (cursor.moveToNext()) {
			// Each row's group id is checked against the groups built so far, so a group appears
			// once and its name and selection value come from the first row met for it.
			boolean firstgroup = false;
			for (IndexedLabel direction : list) {
				if (cursor.getInt(cursor.getColumnIndex("_group_id")) == direction.getIndex()) {
					firstgroup = true;
				}
			}
			if (firstgroup == false) {
				IndexedLabel direction = new IndexedLabel();
				direction.setIndex(cursor.getInt(cursor.getColumnIndex("_group_id")));
				direction.setLabel(cursor.getString(cursor.getColumnIndex("_group_name")));
				direction.setCount(cursor.getInt(cursor.getColumnIndex("_group_select")));
				list.add(direction);
			}
		}
		cursor.close();
		return list;
	}
	
	public List<DeviceInfo> getLightsByGroup(int id) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Cursor cursor = database.rawQuery("select * from table_light where _group_id = " + id + " and _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		while (cursor.moveToNext()) {
			DeviceInfo clockData = new DeviceInfo();
			clockData.setName(cursor.getString(cursor.getColumnIndex("_phone_code")));
			clockData.setBattery(cursor.getInt(cursor.getColumnIndex("_group_id")));
			clockData.setVersion(cursor.getString(cursor.getColumnIndex("_group_name")));
			clockData.setFlags(cursor.getInt(cursor.getColumnIndex("_group_select")));
			clockData.setRssi(cursor.getInt(cursor.getColumnIndex("_light_number")));
			clockData.setAddress(cursor.getString(cursor.getColumnIndex("_mac")));
			list.add(clockData);
		}
		cursor.close();
		return list;
	}
	
	public void updateGroupSelectExcept(int id, int value) {
		ContentValues cv = new ContentValues();
		cv.put("_group_select", value);
		String[] args= { "" + id };
		// Every other group's rows get the value, and the where clause has no _phone filter, so
		// lights stored under any phone number are included.
		database.update("table_light", cv, "_group_id != ?", args);
	}
	
	public void insertLight(String name, int id, String address_code, int lightId, String address) {
		// The duplicate check is per phone: the same MAC under another phone number becomes a
		// separate row.
		Cursor cursor = database.rawQuery("select * from table_light where _mac = ? and _phone = ?", new String[] { String.valueOf(address), String.valueOf(userInfo.getUserPhoneNumber()) });
		if (!cursor.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("_phone_code", name);
			cv.put("_phone", userInfo.getUserPhoneNumber());
			cv.put("_group_id", id);
			// The address_code argument is stored as the group name, and a new light always starts
			// with selection 0.
			cv.put("_group_name", address_code);
			cv.put("_group_select", 0);
			cv.put("_light_number", lightId);
			cv.put("_mac", address);
			database.insert("table_light", null, cv);
			Log.i(TAG, "insert light");
		}
		cursor.close();
	}
	
	public List<DeviceInfo> getAllLights() {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		Cursor cursor = database.rawQuery("select * from table_light where _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		while (cursor.moveToNext()) {
			DeviceInfo clockData = new DeviceInfo();
			clockData.setBattery(cursor.getInt(cursor.getColumnIndex("_group_id")));
			clockData.setVersion(cursor.getString(cursor.getColumnIndex("_group_name")));
			clockData.setFlags(cursor.getInt(cursor.getColumnIndex("_group_select")));
			clockData.setRssi(cursor.getInt(cursor.getColumnIndex("_light_number")));
			clockData.setAddress(cursor.getString(cursor.getColumnIndex("_mac")));
			clockData.setName(cursor.getString(cursor.getColumnIndex("_phone_code")));
			list.add(clockData);
		}
		cursor.close();
		return list;
	}
	
	public void updateGroupSelect(int id, int value) {
		ContentValues cv = new ContentValues();
		cv.put("_group_select", value);
		String[] args= { "" + id };
		// Changes every light in the group, also without a phone filter; together with
		// updateGroupSelectExcept a caller can give one group one value and all other groups
		// another.
		database.update("table_light", cv, "_group_id = ?", args);
	}
	
	public List<List<DeviceInfo>> getGroupedLights() {
		List<List<DeviceInfo>> list = new ArrayList<List<DeviceInfo>>();
		// The outer list follows the order getGroups produced, each inner list holding one group's
		// lights with the same field mapping as getLightsByGroup; a phone with no lights yields an
		// empty outer list.
		List<IndexedLabel> groups = getGroups();
		for (IndexedLabel group : groups) {
			Cursor cursor = database.rawQuery("select * from table_light where _group_id = " + group.getIndex() + " and _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
			List<DeviceInfo> clockDataList = new ArrayList<DeviceInfo>();
			while (cursor.moveToNext()) {
				DeviceInfo clockData = new DeviceInfo();
				clockData.setName(cursor.getString(cursor.getColumnIndex("_phone_code")));
				clockData.setBattery(cursor.getInt(cursor.getColumnIndex("_group_id")));
				clockData.setVersion(cursor.getString(cursor.getColumnIndex("_group_name")));
				clockData.setFlags(cursor.getInt(cursor.getColumnIndex("_group_select")));
				clockData.setRssi(cursor.getInt(cursor.getColumnIndex("_light_number")));
				clockData.setAddress(cursor.getString(cursor.getColumnIndex("_mac")));
				clockDataList.add(clockData);
			}
			list.add(clockDataList);
			cursor.close();
		}
		return list;
	}
	
	public int countLights() {
		// COUNT(_mac) skips rows whose MAC is NULL, and the result stays 0 when the phone has no
		// lights.
		Cursor cursor = database.rawQuery("select COUNT(_mac) from table_light where _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	public void deleteAllLights() {
		// Matches rows with a non-empty MAC for all phones; rows whose MAC is empty or NULL stay,
		// since a comparison with NULL is never true.
		database.delete("table_light", "_mac != ?", new String[]{""});
		Log.i(TAG, "delete all light");
	}
	
	public void close() {
		database.close();
	}
}
