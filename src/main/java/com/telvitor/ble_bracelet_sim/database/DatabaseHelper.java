/*
 * Names the SQLite file and creates its tables for the app's DAOs through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate only when the file is first created, and calls onUpgrade when
 * VERSION rises above the version stored in the file.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this runs onUpgrade on existing files; because onUpgrade is empty, their tables keep
	 * their old columns.
	 */
	private static final int VERSION = 1;
	/**
	 * ClockDao, LightDao and TodayDao each build their own helper with this name, so they all open
	 * the same file.
	 */
	private static final String DB_NAME = "hy_bracelet_sim.db";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running it again only adds missing tables. In
	 * table_clock, _id is the row key while id holds the alarm slot; the schema does not make id
	 * and _phone unique together, so ClockDao checks for a row before inserting. table_current has
	 * no _phone column, so its rows are shared by all phone numbers.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建手环每天的步数表
		db.execSQL("CREATE table IF NOT EXISTS table_step (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_date DATE, " + "_phone TEXT, " + "_upload_times INTEGER, "
				+ "_walk_step INTEGER,  " + "_walk_mileage REAL, " + "_walk_calorie REAL, " + "_run_step INTEGER, " + "_run_mileage REAL, " + "_run_calorie REAL, "
				+ "_walk_step_last INTEGER, " + "_walk_mileage_last REAL, " + "_walk_calorie_last REAL, " + "_run_step_last INTEGER, " + "_run_mileage_last REAL, "
				+ "_run_calorie_last REAL" + ")");
		// 创建手环每天的睡眠表
		db.execSQL("CREATE table IF NOT EXISTS table_sleep (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_date DATE, " + "_phone TEXT, " + "_upload_times INTEGER, "
				+ "_total_minute INTEGER, " + "_deep_minute INTEGER, " + "_light_minute INTEGER, " + "_quality INTEGERS, " + "_total_minute_last INTEGER, "
				+ "_deep_minute_last INTEGER, " + "_light_minute_last INTEGER" + ")");
		// 闹钟
		db.execSQL("CREATE table IF NOT EXISTS table_clock (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id INTEGER, " + "_phone TEXT, " + "_hour INTEGER, " + "_minutes INTEGER, "
				+ "_monday INTEGER, " + "_tuesday INTEGER, " + "_wednesday INTEGER, "
				+ "_thursday INTEGER, " + "_friday INTEGER, " + "_saturday INTEGER, "
				+ "_sunday INTEGER, " + "_tag TEXT, " + "_switch INTEGER" + ")");
		// 智能家居
		db.execSQL("CREATE table IF NOT EXISTS table_light(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "_phone TEXT, " + "_phone_code TEXT, " + "_group_id INTEGER, " + "_group_name TEXT, " + "_group_select INTEGER, "
				+ "_light_number INTEGER, " + "_mac TEXT" + ")");
		// 本日
		db.execSQL("CREATE table IF NOT EXISTS table_current (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_date DATE, "
				+ "_walk_step INTEGER,  " + "_walk_mileage REAL, " + "_walk_calorie REAL, " + "_run_step INTEGER, " + "_run_mileage REAL, "
				+ "_run_calorie REAL, " + "_deep_minute INTEGER, " + "_light_minute INTEGER, " + "_quality INTEGER" + ")");
		// 按时间记录的步数
		db.execSQL("CREATE table IF NOT EXISTS table_time_step (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_phone TEXT, " + "_mac TEXT, " + "_time TIME, "
				+ "_step INTEGER,  " + "_mileage REAL, " + "_calorie REAL, " + "_step_last INTEGER, " + "_mileage_last REAL, " + "_calorie_last REAL" + ")");
	}

	/**
	 * A version bump leaves existing data and schema untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
