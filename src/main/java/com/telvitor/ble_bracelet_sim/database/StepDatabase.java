/*
 * Keeps one row per calendar day and user phone number in table_step. Each row holds walk and run
 * step counts, mileage and calories, a parallel set of _last columns, and an _upload_times flag.
 * Every write first looks the day up with SQLite date() on both sides, then updates or inserts.
 * The add methods differ in whether they overwrite or accumulate, and saveStep keeps whichever
 * total is higher. Readers map each row onto ActivityData fields, and saveStep writes six of those
 * same fields back, so both directions of the mapping must stay in step.
 */
package com.telvitor.ble_bracelet_sim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.bean.ActivityData;
import com.telvitor.ble_bracelet_sim.util.BraceletProtocol;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

public class StepDatabase
{
    private final static String TAG = "StepDB";
    /**
     * Writable handle opened once in the constructor and shared by every method until close().
     */
    private SQLiteDatabase database;
	/**
	 * Built per instance and used only to obtain the writable database.
	 */
	private DatabaseHelper helper;
    /**
     * Supplies the phone number that scopes every row and query. Also supplies the height and
     * weight fed to the distance and calorie calculations.
     */
    private SettingsStore userInfo;

    /**
     * getWritableDatabase runs here, so the handle is ready before any other method is called.
     */
    public StepDatabase(Context context)
    {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        userInfo = new SettingsStore(context);
    }

    /**
     * Sets the day's walk and run step counts outright. Mileage is derived from the stored height
     * and calories from the stored weight. _upload_times is reset to 0, so the day shows up in the
     * unuploaded queries. Unlike addStepData, existing values are replaced rather than added to,
     * and the _last columns are not written.
     */
    public void addSteps(String date, int step_walk, int step_run) {

        ContentValues cv = new ContentValues();
        cv.put("_date", date);
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_upload_times", 0);
        cv.put("_walk_step", step_walk);
        cv.put("_run_step", step_run);
        cv.put("_walk_mileage", BraceletProtocol.calcDistance(userInfo.getHeight(), step_walk));
        cv.put("_walk_calorie", BraceletProtocol.calcCalories(userInfo.getWeight(), step_walk));
        cv.put("_run_mileage", BraceletProtocol.calcDistance(userInfo.getHeight(), step_run));
        cv.put("_run_calorie", BraceletProtocol.calcCalories(userInfo.getWeight(), step_run));

        // Existence check only: no column of this cursor is read, it just chooses between update
        // and insert.
        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.update("table_step",cv,"_date=? AND _phone=?",whereArgs);
        }
        else
        {
            database.insert("table_step", null, cv);
        }

        cursor.close();
    }

    /**
     * Accumulates the six current walk and run totals onto the stored row, while the six _last
     * values and _upload_times are overwritten. Example: a stored _walk_step of 1200 and a
     * walk_step of 300 are written as 1500, whereas a walk_step_last of 300 is written as 300.
     */
    public void addStepData(String date, int walk_step, float walk_mileage, float walk_calorie,
                              int run_step, float run_mileage, float run_calorie,
                              int walk_step_last, float walk_mileage_last, float walk_calorie_last,
                              int run_step_last, float run_mileage_last, float run_calorie_last) {
        ContentValues cv = new ContentValues();
        cv.put("_date", date);
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_upload_times", 0);
        cv.put("_walk_step", walk_step);
        cv.put("_walk_mileage", walk_mileage);
        cv.put("_walk_calorie", walk_calorie);
        cv.put("_run_step", run_step);
        cv.put("_run_mileage", run_mileage);
        cv.put("_run_calorie", run_calorie);
        cv.put("_walk_step_last", walk_step_last);
        cv.put("_walk_mileage_last", walk_mileage_last);
        cv.put("_walk_calorie_last", walk_calorie_last);
        cv.put("_run_step_last", run_step_last);
        cv.put("_run_mileage_last", run_mileage_last);
        cv.put("_run_calorie_last", run_calorie_last);

        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            // existing totals are added to the new values
            int temp = cursor.getInt(cursor.getColumnIndex("_walk_step"));
            cv.put("_walk_step", temp + walk_step);
            float tempFloat = cursor.getFloat(cursor.getColumnIndex("_walk_mileage"));
            cv.put("_walk_mileage", tempFloat + walk_mileage);
            tempFloat = cursor.getFloat(cursor.getColumnIndex("_walk_calorie"));
            cv.put("_walk_calorie", tempFloat + walk_calorie);
            temp = cursor.getInt(cursor.getColumnIndex("_run_step"));
            cv.put("_run_step", temp + run_step);
            tempFloat = cursor.getFloat(cursor.getColumnIndex("_run_mileage"));
            cv.put("_run_mileage", tempFloat + run_mileage);
            tempFloat = cursor.getFloat(cursor.getColumnIndex("_run_calorie"));
            cv.put("_run_calorie", tempFloat + run_calorie);

            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.update("table_step",cv,"_date=? AND _phone=?",whereArgs);
        }
        else
        {
            // A first record for the day has nothing to add to, so the arguments are stored
            // exactly as passed.
            database.insert("table_step", null, cv);
        }

        cursor.close();
    }

    /**
     * Walk-only variant of addStepData. Walk mileage and calorie accumulate onto the stored
     * values, while the two walk _last values are replaced. Step counts and all run columns are
     * not in cv, so an update leaves them unchanged and an insert supplies only the columns put
     * here.
     */
    public void addWalkData(String date,float mileage, float calorie, float mileage_last, float calorie_last) {
        ContentValues cv = new ContentValues();
        cv.put("_date", date);
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_upload_times", 0);
        cv.put("_walk_mileage", mileage);
        cv.put("_walk_calorie", calorie);
        cv.put("_walk_mileage_last", mileage_last);
        cv.put("_walk_calorie_last", calorie_last);

        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            float temp = cursor.getFloat(cursor.getColumnIndex("_walk_mileage"));
            cv.put("_walk_mileage", temp + mileage);
            temp = cursor.getFloat(cursor.getColumnIndex("_walk_calorie"));
            cv.put("_walk_calorie", temp + calorie);

            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.update("table_step",cv,"_date=? AND _phone=?",whereArgs);
        }
        else
        {
            database.insert("table_step", null, cv);
        }

        cursor.close();
    }

    /**
     * Mirror of addWalkData for the run columns, with the same accumulate-versus-replace split;
     * walk columns are never touched.
     */
    public void addRunData(String date,float mileage, float calorie, float mileage_last, float calorie_last) {
        ContentValues cv = new ContentValues();
        cv.put("_date", date);
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_upload_times", 0);
        cv.put("_run_mileage", mileage);
        cv.put("_run_calorie", calorie);
        cv.put("_run_mileage_last", mileage_last);
        cv.put("_run_calorie_last", calorie_last);

        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            float temp = cursor.getFloat(cursor.getColumnIndex("_run_mileage"));
            cv.put("_run_mileage", temp + mileage);
            temp = cursor.getFloat(cursor.getColumnIndex("_run_calorie"));
            cv.put("_run_calorie", temp + calorie);

            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.update("table_step",cv,"_date=? AND _phone=?",whereArgs);
        }
        else
        {
            database.insert("table_step", null, cv);
        }

        cursor.close();
    }

    /**
     * Changes _upload_times for an existing day only; if no row matches the date and phone,
     * nothing is inserted and the call does nothing.
     */
    public void updateUploadTimes(String date, int times)
    {
        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            ContentValues cv = new ContentValues();
            // Only this column is in cv, so the update leaves all step, mileage and calorie data
            // intact.
            cv.put("_upload_times", times);

            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.update("table_step",cv,"_date=? AND _phone=?",whereArgs);
        }

        cursor.close();
    }

    /**
     * Stores a day's totals taken from an ActivityData. The name holds the date, type and level
     * hold the walk and run steps, min and max value hold the walk mileage and calorie, and
     * distance and calories hold the run ones. Rows written here get _upload_times 1, which keeps
     * them out of both unuploaded queries.
     */
    public void saveStep(ActivityData activity)
    {

        ContentValues cv = new ContentValues();
        cv.put("_date", activity.getName());
        cv.put("_phone", userInfo.getUserPhoneNumber());
        cv.put("_upload_times", 1);
        cv.put("_walk_step", activity.getType());
        cv.put("_walk_mileage", activity.getMinValue());
        cv.put("_walk_calorie", activity.getMaxValue());
        cv.put("_run_step", activity.getLevel());
        cv.put("_run_mileage", activity.getDistance());
        cv.put("_run_calorie", activity.getCalories());

        Cursor cursor = database.rawQuery("select * from table_step where date(_date) = date(?) and _phone = ?",
                new String[]{String.valueOf(activity.getName()), String.valueOf(userInfo.getUserPhoneNumber())});

        if(cursor.moveToFirst())
        {
            // only a higher total replaces the stored row; a lower one just marks it for upload again
            int new_total_step = activity.getType() + activity.getLevel();
            // Example: a stored walk of 3000 plus run of 500 gives 3500. An incoming total of 4000
            // replaces the row, 3500 changes nothing, and 3000 keeps the stored counts but sets
            // _upload_times to 0.
            int old_total_step = cursor.getInt(cursor.getColumnIndex("_walk_step"));
            old_total_step += cursor.getInt(cursor.getColumnIndex("_run_step"));
            if(new_total_step > old_total_step) {

                String[] whereArgs = {activity.getName(), userInfo.getUserPhoneNumber()};
                database.update("table_step", cv, "_date=? AND _phone=?", whereArgs);
            }
            else if(new_total_step == old_total_step) {

                // Closed here because the early return skips the close at the end of the method.
                cursor.close();
                return;
            }
            else {

                // Clearing cv drops the incoming counts, so only the flag is written and the
                // higher stored values survive.
                cv.clear();
                cv.put("_upload_times", 0);
                String[] whereArgs = {activity.getName(), userInfo.getUserPhoneNumber()};
                database.update("table_step", cv, "_date=? AND _phone=?", whereArgs);
            }
        }
        else
        {
            // A new row starts with every _last column at zero; getStep reads these back as count,
            // avgSpeed, maxSpeed, steps, weight and height.
            cv.put("_walk_step_last", 0);
            cv.put("_walk_mileage_last", 0);
            cv.put("_walk_calorie_last", 0);
            cv.put("_run_step_last", 0);
            cv.put("_run_mileage_last", 0);
            cv.put("_run_calorie_last", 0);
            database.insert("table_step", null, cv);
        }

        cursor.close();
    }

    /**
     * Reads the first matching row into a fresh ActivityData, with the six _last columns landing
     * in count, avgSpeed, maxSpeed, steps, weight and height. When no row exists, the freshly
     * constructed object is returned unfilled rather than null.
     */
    public ActivityData getStep(String date) {
        ActivityData activity = new ActivityData();
        Cursor cursor = database.rawQuery("select * from table_step where (date(_date) = date(?)) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        if(cursor.moveToFirst())
        {
            activity.setName(cursor.getString(cursor.getColumnIndex("_date")));
            activity.setType(cursor.getInt(cursor.getColumnIndex("_walk_step")));
            activity.setMinValue(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
            activity.setMaxValue(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
            activity.setCount(cursor.getInt(cursor.getColumnIndex("_walk_step_last")));
            activity.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_mileage_last")));
            activity.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_calorie_last")));
            activity.setLevel(cursor.getInt(cursor.getColumnIndex("_run_step")));
            activity.setDistance(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
            activity.setCalories(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
            activity.setSteps(cursor.getInt(cursor.getColumnIndex("_run_step_last")));
            activity.setWeight(cursor.getFloat(cursor.getColumnIndex("_run_mileage_last")));
            activity.setHeight(cursor.getFloat(cursor.getColumnIndex("_run_calorie_last")));
        }
        else
        {
            Log.i(TAG, "no data");
        }

        cursor.close();

        return activity;
    }

    /**
     * Returns the stored days in the seven-day window ending on date, oldest first. The lower
     * bound is date minus six days, so a date on the 10th covers the 4th through the 10th
     * inclusive. Days without a row are absent, so the list can hold fewer than seven entries.
     */
    public List<ActivityData> getWeekSteps(String date) {

        List<ActivityData> activityList = new ArrayList<ActivityData>();
        Cursor cursor = database.rawQuery("select * from table_step where (date(_date) between date(?, 'start of day', '-6 day') and date(?))"
                + " and _phone = ? order by date(_date) asc",
                new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        // moveToNext from the initial position visits every row, and on an empty result it returns
        // false at once, giving an empty list.
        while (cursor.moveToNext())
        {
            ActivityData activity = new ActivityData();
            // Same column-to-field mapping as getStep, so a change there must be repeated in each
            // reader.
            activity.setName(cursor.getString(cursor.getColumnIndex("_date")));
            activity.setType(cursor.getInt(cursor.getColumnIndex("_walk_step")));
            activity.setMinValue(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
            activity.setMaxValue(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
            activity.setCount(cursor.getInt(cursor.getColumnIndex("_walk_step_last")));
            activity.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_mileage_last")));
            activity.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_calorie_last")));
            activity.setLevel(cursor.getInt(cursor.getColumnIndex("_run_step")));
            activity.setDistance(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
            activity.setCalories(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
            activity.setSteps(cursor.getInt(cursor.getColumnIndex("_run_step_last")));
            activity.setWeight(cursor.getFloat(cursor.getColumnIndex("_run_mileage_last")));
            activity.setHeight(cursor.getFloat(cursor.getColumnIndex("_run_calorie_last")));
            activityList.add(activity);
        }
        cursor.close();

        return activityList;
    }

    /**
     * Covers the whole calendar month containing date: from its first day to the start of the next
     * month minus one day. For a date in a 30-day month, the upper bound is day 30. Missing days
     * are absent, and results are in ascending date order.
     */
    public List<ActivityData> getMonthSteps(String date) {

        List<ActivityData> activityList = new ArrayList<ActivityData>();
        Cursor cursor = database.rawQuery("select * from table_step where (date(_date) between date(?, 'start of month')"
                + " and date(?, 'start of month', '+1 month', '-1 day')) and _phone = ? order by date(_date) asc",
                new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        while (cursor.moveToNext())
        {
            ActivityData activity = new ActivityData();
            activity.setName(cursor.getString(cursor.getColumnIndex("_date")));
            activity.setType(cursor.getInt(cursor.getColumnIndex("_walk_step")));
            activity.setMinValue(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
            activity.setMaxValue(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
            activity.setCount(cursor.getInt(cursor.getColumnIndex("_walk_step_last")));
            activity.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_mileage_last")));
            activity.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_calorie_last")));
            activity.setLevel(cursor.getInt(cursor.getColumnIndex("_run_step")));
            activity.setDistance(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
            activity.setCalories(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
            activity.setSteps(cursor.getInt(cursor.getColumnIndex("_run_step_last")));
            activity.setWeight(cursor.getFloat(cursor.getColumnIndex("_run_mileage_last")));
            activity.setHeight(cursor.getFloat(cursor.getColumnIndex("_run_calorie_last")));
            activityList.add(activity);
        }
        cursor.close();

        return activityList;
    }

    /**
     * Same month window as getMonthSteps, but only rows with _upload_times 0. These are rows
     * written by the add methods or reset by saveStep's lower-total branch.
     */
    public List<ActivityData> getMonthUnuploadedSteps(String date) {

        List<ActivityData> activityList = new ArrayList<ActivityData>();
        Cursor cursor = database.rawQuery("select * from table_step where (date(_date) between date(?, 'start of month')"
                + " and date(?, 'start of month', '+1 month', '-1 day')) and _phone = ?"
                + " and _upload_times = 0 order by date(_date) asc",
                new String[]{String.valueOf(date), String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        while (cursor.moveToNext())
        {
            ActivityData activity = new ActivityData();
            activity.setName(cursor.getString(cursor.getColumnIndex("_date")));
            activity.setType(cursor.getInt(cursor.getColumnIndex("_walk_step")));
            activity.setMinValue(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
            activity.setMaxValue(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
            activity.setCount(cursor.getInt(cursor.getColumnIndex("_walk_step_last")));
            activity.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_mileage_last")));
            activity.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_calorie_last")));
            activity.setLevel(cursor.getInt(cursor.getColumnIndex("_run_step")));
            activity.setDistance(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
            activity.setCalories(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
            activity.setSteps(cursor.getInt(cursor.getColumnIndex("_run_step_last")));
            activity.setWeight(cursor.getFloat(cursor.getColumnIndex("_run_mileage_last")));
            activity.setHeight(cursor.getFloat(cursor.getColumnIndex("_run_calorie_last")));
            activityList.add(activity);
        }
        cursor.close();

        return activityList;
    }

    /**
     * Collects unuploaded rows from a fixed starting month up to the day before date, so date
     * itself is excluded. Rows dated earlier than that fixed month are never returned.
     */
    public List<ActivityData> getUnuploadedStepsBeforeMonth(String date) {

        List<ActivityData> activityList = new ArrayList<ActivityData>();
        Cursor cursor = database.rawQuery("select * from table_step where (date(_date) between date('2015-04-01', 'start of month') and date(?, '-1 day'))"
                + " and _phone = ? and _upload_times = 0 order by date(_date) asc",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        while (cursor.moveToNext())
        {
            ActivityData activity = new ActivityData();
            activity.setName(cursor.getString(cursor.getColumnIndex("_date")));
            activity.setType(cursor.getInt(cursor.getColumnIndex("_walk_step")));
            activity.setMinValue(cursor.getFloat(cursor.getColumnIndex("_walk_mileage")));
            activity.setMaxValue(cursor.getFloat(cursor.getColumnIndex("_walk_calorie")));
            activity.setCount(cursor.getInt(cursor.getColumnIndex("_walk_step_last")));
            activity.setAvgSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_mileage_last")));
            activity.setMaxSpeed(cursor.getFloat(cursor.getColumnIndex("_walk_calorie_last")));
            activity.setLevel(cursor.getInt(cursor.getColumnIndex("_run_step")));
            activity.setDistance(cursor.getFloat(cursor.getColumnIndex("_run_mileage")));
            activity.setCalories(cursor.getFloat(cursor.getColumnIndex("_run_calorie")));
            activity.setSteps(cursor.getInt(cursor.getColumnIndex("_run_step_last")));
            activity.setWeight(cursor.getFloat(cursor.getColumnIndex("_run_mileage_last")));
            activity.setHeight(cursor.getFloat(cursor.getColumnIndex("_run_calorie_last")));
            activityList.add(activity);
        }
        cursor.close();

        return activityList;
    }

    /**
     * Only _id is selected, just to test whether a row exists. The delete then removes every row
     * for this phone whose _date equals the argument string.
     */
    public void deleteStep(String date)
    {
        Cursor cursor = database.rawQuery("select _id from table_step where (date(_date) = date(?)) and _phone = ?",
                new String[]{String.valueOf(date), String.valueOf(userInfo.getUserPhoneNumber())});
        if(cursor.moveToFirst())
        {
            String[] whereArgs = {date,userInfo.getUserPhoneNumber()};
            database.delete("table_step","_date=? AND _phone=?",whereArgs);
            Log.e(TAG, "delete from table_step :" + date);
        }
        cursor.close();
    }

    /**
     * Closes the handle shared by every method, so this must be the last call made on the
     * instance.
     */
    public void close()
    {
        database.close();
    }
}
