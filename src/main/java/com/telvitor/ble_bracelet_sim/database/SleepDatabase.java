/*
 * Stores and reads per-day sleep records in the SQLite table table_sleep, where each row is keyed
 * by a date string and by the phone number that SettingsStore returns on every call. The
 * constructor opens one writable database, and every method shares it until close() is called.
 * Each writer first selects the same day and phone, then chooses between update and insert, and
 * refuses any day whose two minute counts add up to more than 1440. Readers copy the columns into
 * AlarmSettings objects and often split a minute count into hours and leftover minutes. The
 * _upload_times column separates rows still to be sent from the rest: saveSleep writes 0 and
 * saveSleepIfChanged writes 1 for new data.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.bean.AlarmSettings;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one open SQLiteDatabase, so an instance must not be used after close().
 */
public class SleepDatabase {
    private static final String TAG = "SleepDB";
    /**
     * Kept so the helper stays reachable; only the constructor uses it, to open the database.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Supplies the phone number that every query and write adds to its row filter.
     */
    private SettingsStore account;

    /**
     * Opens the database at once, so building an instance already does disk work.
     */
    public SleepDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        account = new SettingsStore(context);
    }

    /**
     * Never returns null: with no matching row, the caller gets a freshly built AlarmSettings with
     * no setter called. If several rows match, only the first is read. Example: deep 95 and light
     * 130 give EndHour 1, EndMinute 35, Interval 2, Mode 10, StartHour 3 and StartMinute 45 (225
     * minutes in all).
     */
    public AlarmSettings selectSleepByDay(String qDate) {
        String sql = "select * from table_sleep"
                + " where date(_date) = date(?) and _phone = ?";
        // The date(?) and date(_date) calls compare calendar days, so stored or passed values with
        // a time part still match.
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });
        AlarmSettings AlarmSettings = new AlarmSettings();
        if (cur.moveToFirst()) {
            AlarmSettings.setName(qDate);
            AlarmSettings.setEndHour(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) / 60);
            AlarmSettings.setEndMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) % 60);
            AlarmSettings.setInterval(cur
                    .getInt(cur.
                            getColumnIndex("_light_minute")) / 60);
            AlarmSettings.setMode(cur
                    .getInt(cur
                            .getColumnIndex("_light_minute")) % 60);
            AlarmSettings.setStartHour((cur.getInt(cur
                    .getColumnIndex("_deep_minute")) + cur
                            .getInt(cur
                                    .getColumnIndex("_light_minute"))) / 60);
            AlarmSettings.setStartMinute((cur.getInt(cur
                    .getColumnIndex("_deep_minute")) + cur
                            .getInt(cur
                                    .getColumnIndex("_light_minute"))) % 60);
            // These three _last columns and _quality are copied as raw integers, with no hour and
            // minute split.
            AlarmSettings.setHour(cur.getInt(cur
                    .getColumnIndex("_total_minute_last")));
            AlarmSettings.setMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute_last")));
            AlarmSettings.setWeekdays(cur.getInt(cur
                    .getColumnIndex("_light_minute_last")));
            AlarmSettings.setSnoozeMinutes(cur.getInt(cur
                    .getColumnIndex("_quality")));
        } else {
            Log.i(TAG, "selectSleepByDay no data");
        }
        // Closed in both branches before returning, so the cursor never leaks on the no-data path.
        cur.close();
        return AlarmSettings;
    }

    /**
     * Closes the shared handle; no method here reopens it.
     */
    public void close() {
        database.close();
    }

    /**
     * The select only tests whether the day exists. With no row nothing is written, and no row is
     * inserted.
     */
    public void updateUploadTimes(String qDate, int uploadTimes) {
        String sql = "select * from table_sleep"
                + " where date(_date) = date(?) and _phone = ?";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });

        if (cur.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("_upload_times", uploadTimes);
            String whereClause = "_date=? AND _phone=?";
            String[] whereArgs = { qDate, account.getUserPhoneNumber() };
            // The update matches the stored _date string exactly, not through date(), and it sets
            // only _upload_times.
            database.update("table_sleep", values, whereClause,
                    whereArgs);
        }
        cur.close();
    }

    /**
     * Inserts or updates the day and always resets _upload_times to 0, so selectUnuploadedByMonth
     * and selectUnuploadedBeforeMonth will list it. Example: 600 + 900 = 1500 is over 1440, so the
     * method returns without writing; 600 + 840 = 1440 is accepted.
     */
    public void saveSleep(String qDate, int sleepMinute, int wakeUpMinute,
            int quality) {
        // Values are built before the lookup, so the update and the insert write the same six
        // columns.
        ContentValues values = new ContentValues();

        values.put("_date", qDate);
        values.put("_phone", account.getUserPhoneNumber());
        values.put("_upload_times", 0);
        values.put("_deep_minute", sleepMinute);
        values.put("_light_minute", wakeUpMinute);
        values.put("_quality", quality);

        String sql = "select * from table_sleep"
                + " where date(_date) = date(?) and _phone = ?";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });
        // An existing row is overwritten in full, even when the new totals are smaller.
        if (cur.moveToFirst()) {
            // 1440 minutes make one day
            if (sleepMinute + wakeUpMinute > 1440) {
                cur.close();
                return;
            }
            String whereClause = "_date=? AND _phone=?";
            String[] whereArgs = { qDate, account.getUserPhoneNumber() };
            database.update("table_sleep", values, whereClause,
                    whereArgs);
        } else {
            if (sleepMinute + wakeUpMinute > 1440) {
                cur.close();
                return;
            }
            database.insert("table_sleep", null, values);
        }
        cur.close();
    }

    /**
     * Covers qDate and the six days before it, seven calendar days in all, sorted from oldest to
     * newest. Days with no row are absent from the list, so it can be shorter than seven or empty.
     */
    public List<AlarmSettings> selectSleepByWeek(String qDate) {
        String sql = "select * from table_sleep"
                + " where (date(_date) between date(?"
                + ", 'start of day', '-6 day') and date(?))"
                + " and _phone = ? order by date(_date) asc";
        // qDate is bound twice because the SQL has two date placeholders before the phone
        // placeholder, and this order must match them.
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate), String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });

        List<AlarmSettings> AlarmSettingsList = new ArrayList<AlarmSettings>();
        // The cursor starts before the first row, so moveToNext visits every row, including the
        // first.
        while (cur.moveToNext()) {
            AlarmSettings AlarmSettings = new AlarmSettings();
            AlarmSettings.setName(cur.getString(cur
                    .getColumnIndex("_date")));
            AlarmSettings.setEndHour(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) / 60);
            AlarmSettings.setEndMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) % 60);
            AlarmSettings.setInterval(cur
                    .getInt(cur.
                            getColumnIndex("_light_minute")) / 60);
            AlarmSettings.setMode(cur
                    .getInt(cur
                            .getColumnIndex("_light_minute")) % 60);
            AlarmSettings.setSnoozeMinutes(cur.getInt(cur
                    .getColumnIndex("_quality")));
            AlarmSettingsList.add(AlarmSettings);
        }
        cur.close();
        return AlarmSettingsList;
    }

    /**
     * Compares the stored and new totals of the two minute counts. Example with stored 300 + 200 =
     * 500: a new 520 overwrites the row and sets _upload_times to 1; a new 500 changes nothing; a
     * new 480 only sets _upload_times back to 0 and keeps the larger stored minutes.
     */
    public void saveSleepIfChanged(String qDate, int sleepMinute,
            int wakeUpMinute, int quality) {
        ContentValues values = new ContentValues();

        values.put("_date", qDate);
        values.put("_phone", account.getUserPhoneNumber());
        values.put("_upload_times", 1);
        values.put("_deep_minute", sleepMinute);
        values.put("_light_minute", wakeUpMinute);
        values.put("_quality", quality);

        String sql = "select * from table_sleep"
                + " where date(_date) = date(?) and _phone = ?";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });
        if (cur.moveToFirst()) {
            int totalOld, totalNew;
            totalNew = sleepMinute + wakeUpMinute;
            totalOld = cur.getInt(cur
                    .getColumnIndex("_deep_minute"))
                    + cur.getInt(cur
                            .getColumnIndex("_light_minute"));
            // The 1440 limit is checked only when the total grows, because the other branches
            // never write the new minutes.
            if (totalNew > totalOld) {
                if (totalNew > 1440) {
                    cur.close();
                    return;
                }
                String whereClause = "_date=? AND _phone=?";
                String[] whereArgs = { qDate, account.getUserPhoneNumber() };
                database.update("table_sleep", values, whereClause,
                        whereArgs);
            } else if (totalNew == totalOld) {
                cur.close();
                return;
            } else {
                // less data than stored: only mark the day for upload again
                values.clear();
                // The minute columns are removed from values first, so this update cannot shrink
                // the stored counts.
                values.put("_upload_times", 0);

                String whereClause = "_date=? AND _phone=?";
                String[] whereArgs = { qDate, account.getUserPhoneNumber() };
                database.update("table_sleep", values, whereClause,
                        whereArgs);
            }

        } else {
            // Only a new row gets _deep_minute_last and _light_minute_last, both set to 0; the
            // update branch leaves them as they are.
            if (sleepMinute + wakeUpMinute > 1440) {
                cur.close();
                return;
            }
            values.put("_deep_minute_last", 0);
            values.put("_light_minute_last", 0);
            database.insert("table_sleep", null, values);
        }
        cur.close();
    }

    /**
     * Covers the whole calendar month that holds qDate: 'start of month' gives day 1, and '+1
     * month', '-1 day' gives the last day. In a 30-day month that is days 1 to 30. Values are
     * split into hours and minutes, as in selectSleepByWeek.
     */
    public List<AlarmSettings> selectSleepByMonth(String qDate) {
        String sql = "select * from table_sleep"
                + " where (date(_date) between date(?, "
                + "'start of month')" + " and date(?, "
                + "'start of month', '+1 month', '-1 day'))"
                + " and _phone = ? order by date(_date) asc";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate), String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });

        List<AlarmSettings> AlarmSettingsList = new ArrayList<AlarmSettings>();
        while (cur.moveToNext()) {
            AlarmSettings AlarmSettings = new AlarmSettings();
            AlarmSettings.setName(cur.getString(cur
                    .getColumnIndex("_date")));
            AlarmSettings.setEndHour(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) / 60);
            AlarmSettings.setEndMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute")) % 60);
            AlarmSettings.setInterval(cur
                    .getInt(cur.
                            getColumnIndex("_light_minute")) / 60);
            AlarmSettings.setMode(cur
                    .getInt(cur
                            .getColumnIndex("_light_minute")) % 60);
            AlarmSettings.setSnoozeMinutes(cur.getInt(cur
                    .getColumnIndex("_quality")));
            AlarmSettingsList.add(AlarmSettings);
        }
        cur.close();

        return AlarmSettingsList;
    }

    /**
     * Uses the same month range but keeps only rows with _upload_times = 0.
     */
    public List<AlarmSettings> selectUnuploadedByMonth(String qDate) {
        String sql = "select * from table_sleep"
                + " where (date(_date) between date(?, "
                + "'start of month')" + " and date(?, "
                + "'start of month', '+1 month', '-1 day'))"
                + " and _phone = ?"
                + " and _upload_times = 0 "
                + "order by date(_date) asc";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate), String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });

        List<AlarmSettings> AlarmSettingsList = new ArrayList<AlarmSettings>();
        while (cur.moveToNext()) {
            AlarmSettings AlarmSettings = new AlarmSettings();
            AlarmSettings.setName(cur.getString(cur
                    .getColumnIndex("_date")));
            // Unlike selectSleepByMonth, the deep and light counts go into EndMinute and Mode as
            // whole minutes, with no hour split, and the hour fields stay unset.
            AlarmSettings.setEndMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute")));
            AlarmSettings.setMode(cur.getInt(cur
                    .getColumnIndex("_light_minute")));
            AlarmSettings.setSnoozeMinutes(cur.getInt(cur
                    .getColumnIndex("_quality")));
            AlarmSettingsList.add(AlarmSettings);
        }
        cur.close();
        return AlarmSettingsList;
    }

    /**
     * Lists the not-yet-uploaded rows from a fixed start date through the day before qDate, so
     * qDate itself is excluded.
     */
    public List<AlarmSettings> selectUnuploadedBeforeMonth(String qDate) {
        String sql = "select * from table_sleep"
                + " where (date(_date) between date('2015-04-01'"
                + ", 'start of month')" + " and date(?,"
                + " '-1 day'))" + " and _phone = ?"
                + " and _upload_times = 0 "
                + "order by date(_date) asc";
        // The query has only two placeholders, so two arguments are passed, in the order date then
        // phone.
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });
        List<AlarmSettings> AlarmSettingsList = new ArrayList<AlarmSettings>();
        while (cur.moveToNext()) {
            AlarmSettings AlarmSettings = new AlarmSettings();
            AlarmSettings.setName(cur.getString(cur
                    .getColumnIndex("_date")));
            AlarmSettings.setEndMinute(cur.getInt(cur
                    .getColumnIndex("_deep_minute")));
            AlarmSettings.setMode(cur.getInt(cur
                    .getColumnIndex("_light_minute")));
            AlarmSettings.setSnoozeMinutes(cur.getInt(cur
                    .getColumnIndex("_quality")));
            AlarmSettingsList.add(AlarmSettings);
        }
        cur.close();
        return AlarmSettingsList;
    }

    /**
     * Deletes only when a row is found for that day and phone. Otherwise nothing happens and no
     * error is raised.
     */
    public void deleteSleepByDay(String qDate) {
        String sql = "select _id from table_sleep"
                + " where (date(_date) = date(?)) and _phone = ?";
        Cursor cur = database.rawQuery(sql, new String[] {
                String.valueOf(qDate),
                String.valueOf(account.getUserPhoneNumber()) });
        if (cur.moveToFirst()) {
            // The delete uses an exact string match on _date, while the lookup above compares with
            // date().
            database.delete("table_sleep",
                    "_date=? AND _phone=?",
                    new String[] { qDate, account.getUserPhoneNumber() });
        }
        cur.close();
    }

}
