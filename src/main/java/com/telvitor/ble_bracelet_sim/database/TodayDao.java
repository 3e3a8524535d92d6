/*
 * Keeps daily totals in table_current: walking and running steps, distances and calories, plus
 * deep and light sleep minutes with a quality value. Each update method writes its own columns
 * plus _date. It first queries for a row with the same calendar date, then updates that row or
 * inserts a new one, so updates for the same date string share one row. getToday reads the row
 * back, and no row is tied to a phone number.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.bean.ExerciseData;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

public class TodayDao {
	private static final String TAG = "TodayDB";
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase database = null;
	private SettingsStore userInfo;

	public TodayDao(Context context) {
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		userInfo = new SettingsStore(context);
	}

	public ExerciseData getToday(String date) {
		// An object is always returned; when no row matches the exact date string it keeps the
		// values the ExerciseData constructor set. Run and sleep columns land in reused fields:
		// laps, speed, heartRate, duration, countValue and level.
		ExerciseData ei = new ExerciseData(date);
		Cursor cursor = database.rawQuery("select * from table_current where _date = ?", new String[] { String.valueOf(date) });
		if (cursor.moveToFirst()) {
			ei.setSteps(cursor.getInt(cursor.getColumnIndex("_walk_step")));
			ei.setDistance(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
			ei.setCalories(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
			ei.setLaps(cursor.getInt(cursor.getColumnIndex("_run_step")));
			ei.setSpeed(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
			ei.setHeartRate(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
			ei.setDuration(cursor.getInt(cursor.getColumnIndex("_deep_minute")));
			ei.setCountValue(cursor.getInt(cursor.getColumnIndex("_light_minute")));
			ei.setLevel(cursor.getInt(cursor.getColumnIndex("_quality")));
		}
		cursor.close();
		return ei;
	}
	
	public void deleteAll() {
		// Removes every row whose date is non-empty; rows with a NULL date stay.
		database.delete("table_current", "_date != ?", new String[]{""});
		Log.i(TAG, "delete all table_current");
	}
	
	public void updateWalkMileage(String date, float mileage, float calorie) {
		ContentValues cv = new ContentValues();
		cv.put("_date", date);
		cv.put("_walk_mileage", mileage);
		cv.put("_walk_calorie", calorie);
		// Wrapping both sides in date() compares calendar dates rather than the raw strings.
		String sql = "select * from table_current where date(_date) = date(?)";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		if (cursor.moveToFirst()) {
			database.update("table_current", cv, "_date=?", new String[] { date });
		} else {
			database.insert("table_current", null, cv);
		}
		cursor.close();
	}
	
	public void updateRunMileage(String date, float mileage, float calorie) {
		ContentValues cv = new ContentValues();
		cv.put("_date", date);
		cv.put("_run_mileage", mileage);
		cv.put("_run_calorie", calorie);
		String sql = "select * from table_current where date(_date) = date(?)";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		if (cursor.moveToFirst()) {
			database.update("table_current", cv, "_date=?", new String[] { date });
		} else {
			database.insert("table_current", null, cv);
		}
		cursor.close();
	}

	public void updateSteps(String date, int walk, int run) {
		ContentValues cv = new ContentValues();
		cv.put("_date", date);
		cv.put("_walk_step", walk);
		cv.put("_run_step", run);
		// Distances come from height and step count, and the calorie columns take what
		// calcTotalDistance returns for height, weight and steps, so this overwrites values
		// written earlier for the date by updateWalkMileage or updateRunMileage.
		cv.put("_walk_mileage", BraceletProtocol.calcDistance(userInfo.getHeight(), walk));
		cv.put("_walk_calorie", BraceletProtocol.calcTotalDistance(userInfo.getHeight(), userInfo.getWeight(), walk));
		cv.put("_run_mileage", BraceletProtocol.calcDistance(userInfo.getHeight(), run));
		cv.put("_run_calorie", BraceletProtocol.calcTotalDistance(userInfo.getHeight(), userInfo.getWeight(), run));
		String sql = "select * from table_current where date(_date) = date(?)";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		if (cursor.moveToFirst()) {
			database.update("table_current", cv, "_date=?", new String[] { date });
		} else {
			database.insert("table_current", null, cv);
		}
		cursor.close();
	}

	public void updateSleep(String date, int deep, int light, int quality) {
		ContentValues cv = new ContentValues();
		cv.put("_date", date);
		cv.put("_deep_minute", deep);
		cv.put("_light_minute", light);
		cv.put("_quality", quality);
		String sql = "select * from table_current where date(_date) = date(?)";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		if (cursor.moveToFirst()) {
			// The limit applies to the sum: 900 deep plus 600 light is 1500 and nothing is
			// written, while 800 plus 640 is exactly 1440 and is saved.
			if (deep + light > 1440) {
				// 超过一天(1440分钟)不保存
			} else {
				database.update("table_current", cv, "_date=?", new String[] { date });
			}
		} else {
			if (deep + light > 1440) {
				// 超过一天(1440分钟)不保存
			} else {
				database.insert("table_current", null, cv);
			}
		}
		cursor.close();
	}

	public void close() {
		// Only this DAO's own handle is closed; the other DAOs opened theirs through separate
		// helpers.
		database.close();
	}
}
