/*
 * Reads and writes alarm rows in table_clock, scoping every query and write to the phone number
 * SettingsStore currently returns. Each row is keyed by a slot number in the id column. Alarms
 * travel in DeviceSettings objects whose setters are reused: hour goes to goal, minutes to
 * threshold, the Monday to Sunday flags to brightness through snoozeLimit, and the tag to label.
 * The write methods first look for an existing row, then update it or insert a new one.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.bean.DeviceSettings;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class ClockDao {
	private static final String TAG = "ClockDB";
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private SettingsStore userInfo;
	
	public ClockDao(Context context) {
		dbHelper = new DatabaseHelper(context);
		// Opening the writable database here makes SQLiteOpenHelper run DatabaseHelper.onCreate
		// when the file does not exist yet; the handle stays open until close.
		database = dbHelper.getWritableDatabase();
		userInfo = new SettingsStore(context);
	}

	public DeviceSettings getClock(int index) {
		DeviceSettings clock = new DeviceSettings();
		// Mode carries the requested slot number back, since the row's own id is not read here.
		Cursor cursor = database.rawQuery("select * from table_clock where id = " + index + " and _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		if (cursor.moveToFirst()) {
			
			clock.setMode(index);
			// 闹铃状态
			clock.setStatus(cursor.getInt(cursor.getColumnIndex("_switch")));
			// 闹铃小时
			clock.setGoal(cursor.getInt(cursor.getColumnIndex("_hour")));
			// 闹铃分钟
			clock.setThreshold(cursor.getInt(cursor.getColumnIndex("_minutes")));
			// 星期一
			clock.setBrightness(cursor.getInt(cursor.getColumnIndex("_monday")));
			// 星期二
			clock.setVibrate(cursor.getInt(cursor.getColumnIndex("_tuesday")));
			// 星期三
			clock.setUnit(cursor.getInt(cursor.getColumnIndex("_wednesday")));
			// 星期四
			clock.setDisplayMode(cursor.getInt(cursor.getColumnIndex("_thursday")));
			// 星期五
			clock.setLedMode(cursor.getInt(cursor.getColumnIndex("_friday")));
			// 星期六
			clock.setAlarmCount(cursor.getInt(cursor.getColumnIndex("_saturday")));
			// 星期日
			clock.setSnoozeLimit(cursor.getInt(cursor.getColumnIndex("_sunday")));
			// 闹铃标签
			clock.setLabel(cursor.getString(cursor.getColumnIndex("_tag")));

		} else {
			// When this phone has no row for the slot, callers get null rather than a default
			// object and must check for it.
			clock = null;
		}
		cursor.close();
		return clock;
	}
	
	public List<DeviceSettings> getAllClocks() {
		List<DeviceSettings> list = new ArrayList<DeviceSettings>();
		Cursor cursor = database.rawQuery("select * from table_clock where _phone = ? ORDER BY id asc", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		while (cursor.moveToNext()) {
			DeviceSettings clock = new DeviceSettings();
			// Mode holds the stored slot number, which the padding below depends on.
			clock.setMode(cursor.getInt(cursor.getColumnIndex("id")));
			clock.setStatus(cursor.getInt(cursor.getColumnIndex("_switch")));
			clock.setGoal(cursor.getInt(cursor.getColumnIndex("_hour")));
			clock.setThreshold(cursor.getInt(cursor.getColumnIndex("_minutes")));
			clock.setBrightness(cursor.getInt(cursor.getColumnIndex("_monday")));
			clock.setVibrate(cursor.getInt(cursor.getColumnIndex("_tuesday")));
			clock.setUnit(cursor.getInt(cursor.getColumnIndex("_wednesday")));
			clock.setDisplayMode(cursor.getInt(cursor.getColumnIndex("_thursday")));
			clock.setLedMode(cursor.getInt(cursor.getColumnIndex("_friday")));
			clock.setAlarmCount(cursor.getInt(cursor.getColumnIndex("_saturday")));
			clock.setSnoozeLimit(cursor.getInt(cursor.getColumnIndex("_sunday")));
			clock.setLabel(cursor.getString(cursor.getColumnIndex("_tag")));
			list.add(clock);
			Log.i(TAG, "id=" + cursor.getInt(cursor.getColumnIndex("id")) + ",_switch=" + cursor.getInt(cursor.getColumnIndex("_switch")));
		}
		cursor.close();
		// Rebuilds the list so the alarm with slot n sits at position n-1, filling gaps with
		// DeviceSettings built from the slot number; stored slots 2 and 4 give placeholder 1,
		// alarm 2, placeholder 3, alarm 4.
		List<DeviceSettings> mList = new ArrayList<DeviceSettings>();
		for (int i = 0; i < list.size(); i++) {
			// Runs only when a slot lies beyond the next free position; a slot at or below the
			// current size, such as a duplicate, is appended as is.
			for (int j = mList.size(); j < list.get(i).getMode() - 1; j++) {
				mList.add(new DeviceSettings(j + 1));
			}
			mList.add(list.get(i));
		}
		// Pads to at least four entries, so stored slots 1 and 2 gain placeholders 3 and 4; slots
		// above 4 make the list longer than four.
		for (int i = mList.size(); i < 4; i++) {
			mList.add(new DeviceSettings(i + 1));
		}
		return mList;
	}

	public void updateSwitch(int index, int value) {
		Cursor cursor = database.rawQuery("select * from table_clock where id = " + index + " and _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		// An existing row only has its switch changed; otherwise a full row is created with
		// defaults of 6:30, every weekday flag set to 1 and an empty tag.
		if (cursor.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("_switch", value);
			String[] args = { "" + index, userInfo.getUserPhoneNumber() };
			database.update("table_clock", cv, "id=? AND _phone=?", args);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("id", index);
			cv.put("_phone", userInfo.getUserPhoneNumber());
			cv.put("_switch", value);
			cv.put("_hour", 6);// 闹铃小时
			cv.put("_minutes", 30);// 闹铃分钟
			cv.put("_monday", 1);// 星期一
			cv.put("_tuesday", 1);// 星期二
			cv.put("_wednesday", 1);// 星期三
			cv.put("_thursday", 1);// 星期四
			cv.put("_friday", 1);// 星期五
			cv.put("_saturday", 1);// 星期六
			cv.put("_sunday", 1);// 星期日
			cv.put("_tag", "");// 闹铃标签
			database.insert("table_clock", null, cv);
		}
		cursor.close();
	}

	public void saveClock(int index, int value, int hour, int minutes, int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int sunday, String tag) {
		Cursor cursor = database.rawQuery("select * from table_clock where id = " + index + " and _phone = ?", new String[] { String.valueOf(userInfo.getUserPhoneNumber()) });
		
		// The same full set of columns, including id and _phone, serves both branches, so an
		// update replaces the whole alarm for this phone and slot.
		ContentValues cv = new ContentValues();
		cv.put("id", index);
		cv.put("_phone", userInfo.getUserPhoneNumber());
		cv.put("_switch", value);
		cv.put("_hour", hour);// 闹铃小时
		cv.put("_minutes", minutes);// 闹铃分钟
		cv.put("_monday", monday);// 星期一
		cv.put("_tuesday", tuesday);// 星期二
		cv.put("_wednesday", wednesday);// 星期三
		cv.put("_thursday", thursday);// 星期四
		cv.put("_friday", friday);// 星期五
		cv.put("_saturday", saturday);// 星期六
		cv.put("_sunday", sunday);// 星期日
		cv.put("_tag", tag);// 闹铃标签
		
		if (!cursor.moveToFirst()) {
			database.insert("table_clock", null, cv);
		} else {
			String[] args = { "" + index, userInfo.getUserPhoneNumber() };
			database.update("table_clock", cv, "id=? AND _phone=?", args);
		}
		cursor.close();
	}

	public void close() {
		// Later calls on this DAO would run against a closed database.
		database.close();
	}
}
