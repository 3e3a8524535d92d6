/*
 * Stores step counts per timestamp in table_time_step, each row tagged with the user's phone
 * number and the MAC of the currently bound bracelet. saveTimeStep upserts one row per timestamp
 * and phone, computing mileage and calories from height and weight. The readers pull one day's
 * rows as WalkData, either as a flat list or grouped by MAC, and deleteTimeSteps clears a day for
 * the current phone. A day arrives as a plain date string and is widened to the range 00:00:00
 * through 23:59:59.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvitor.ble_bracelet_sim.bean.WalkData;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class TimeStepDatabase
{
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private SettingsStore userInfo;

    public TimeStepDatabase(Context context)
    {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        userInfo = new SettingsStore(context);
    }

    /**
     * Matching uses only the timestamp and phone, so saving the same time again replaces the step
     * count. It also rewrites _mac with whichever bracelet is bound now.
     */
    public void saveTimeStep(String time, int step) {

        String mac = userInfo.getBoundMac();

        ContentValues cv = new ContentValues();
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_mac", mac);
        cv.put("_time", time);
        cv.put("_step", step);
        cv.put("_mileage", BraceletProtocol.calcDistance(userInfo.getHeight(), step));
        cv.put("_calorie", BraceletProtocol.calcCalories(userInfo.getWeight(), step));

        Cursor cursor = database.rawQuery("select * from table_time_step where (datetime(_time) = datetime(?)) AND _phone = ?",
                new String[]{String.valueOf(time), String.valueOf(userInfo.getUserPhoneNumber())});
        if(!cursor.moveToFirst())
        {
            database.insert("table_time_step", null, cv);
        }
        else {

            String[] whereArgs = {time, userInfo.getUserPhoneNumber()};
            database.update("table_time_step", cv, "_time=? AND _phone=?", whereArgs);
        }
        cursor.close();
    }

    /**
     * Unlike the other queries, this one has no phone filter, so rows from every phone and
     * bracelet for the day share one time-ordered list. Each WalkData carries the step count in
     * type and the timestamp in name.
     */
    public List<WalkData> getTimeSteps(String date) {

        List<WalkData> stepsList = new ArrayList<WalkData>();
        Cursor cursor = database.rawQuery("select * from table_time_step where" + " (datetime(_time) between datetime(?) and datetime(?))"
                + " order by datetime(_time) asc",
                new String[]{date + " 00:00:00", date + " 23:59:59"});
        while (cursor.moveToNext())
        {
            WalkData walkData = new WalkData();
            walkData.setType(cursor.getInt(cursor.getColumnIndex("_step")));
            walkData.setName(cursor.getString(cursor.getColumnIndex("_time")));
            stepsList.add(walkData);
        }
        cursor.close();

        return stepsList;
    }

    /**
     * Returns one inner list per distinct MAC seen that day, each ordered by time; as in
     * getTimeSteps, phone is not filtered. A day with rows from two bracelets yields two inner
     * lists.
     */
    public List<List<WalkData>> getTimeStepsByMac(String date) {

        List<List<WalkData>> stepsList = new ArrayList<List<WalkData>>();

        Cursor cursor = database.rawQuery("select distinct _mac from table_time_step where datetime(_time) between datetime(?) and datetime(?)"
                + " order by datetime(_time) asc",
                new String[]{date + " 00:00:00", date + " 23:59:59"});

        while (cursor.moveToNext()) {

            String mac = cursor.getString(cursor.getColumnIndex("_mac"));
            List<WalkData> subStepsList = new ArrayList<WalkData>();

            // A separate query runs per MAC while the outer cursor stays open; each inner cursor
            // is closed before the next MAC is read.
            Cursor subCursor = database.rawQuery("select * from table_time_step where" + " (datetime(_time) between datetime(?) and datetime(?))"
                    + " AND _mac = ? order by datetime(_time) asc",
                    new String[]{date + " 00:00:00", date + " 23:59:59", String.valueOf(mac)});

            while (subCursor.moveToNext()) {
                WalkData walkData = new WalkData();
                walkData.setType(subCursor.getInt(subCursor.getColumnIndex("_step")));
                walkData.setName(subCursor.getString(subCursor.getColumnIndex("_time")));
                subStepsList.add(walkData);
            }
            subCursor.close();
            stepsList.add(subStepsList);
        }
        cursor.close();

        return stepsList;
    }

    /**
     * Deletes all of the current phone's rows for the day; the preceding _id query only decides
     * whether the delete runs.
     */
    public void deleteTimeSteps(String date) {

        Cursor cursor = database.rawQuery("select _id from table_time_step where (datetime(_time) between datetime(?) and datetime(?))"
                + " and _phone = ?",
                new String[]{date + " 00:00:00", date + " 23:59:59", String.valueOf(userInfo.getUserPhoneNumber())});
        if(cursor.moveToFirst()) {

            database.execSQL("delete from table_time_step where" + " (datetime(_time) between datetime(?) and datetime(?))"
                    + " and _phone = ?",
                    new Object[]{date + " 00:00:00", date + " 23:59:59", String.valueOf(userInfo.getUserPhoneNumber())});
        }

        cursor.close();
    }

    /**
     * Closes the handle shared by every method, so no call may follow it on this instance.
     */
    public void close()
    {
        database.close();
    }
}
