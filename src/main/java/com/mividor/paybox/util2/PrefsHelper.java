/*
 * Reads and writes single values in SharedPreferences files through one shared instance. The
 * generic methods take the file name and commit synchronously, returning whether the write
 * succeeded. The named helpers each use a fixed file and key, and do not report the commit result.
 * Getters return a fixed default when a key is absent: "" for strings, -1 for ints, and false, or
 * true in getBooleanDefaultTrue.
 */
package com.mividor.paybox.util2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsHelper {
	/**
	 * Created at class load. The helper holds no state, so every caller shares one instance safely
	 * across threads.
	 */
	private static final PrefsHelper INSTANCE = new PrefsHelper();
	public static PrefsHelper getInstance(){
		return INSTANCE;
	}

	public boolean putString(String sharedPreferencesName,Context context,String key,String value){
		boolean result = true;
		// Mode 0 is MODE_PRIVATE, the same mode the fixed-file helpers below use.
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		Editor ed = getPrefs.edit();
		ed.putString(key, value);
		// commit writes to disk on the calling thread, so calling it on the main thread blocks
		// until the write finishes.
		result = ed.commit();
		return result;
	}

	public String getString2(String sharedPreferencesName,Context context,String key){
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		String value = getPrefs.getString(key, "");
		return value;
	}

	public boolean putInt(String sharedPreferencesName,Context context,String key,int value){
		boolean result = true;
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		Editor ed = getPrefs.edit();
		ed.putInt(key, value);
		result = ed.commit();
		return result;
	}
	public int getInt2(String sharedPreferencesName,Context context,String key){
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		// A stored -1 cannot be told apart from a missing key.
		int value = getPrefs.getInt(key, -1);
		return value;
	}
	public boolean putBoolean(String sharedPreferencesName,Context context,String key,boolean value){
		boolean result = true;
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		Editor ed = getPrefs.edit();
		ed.putBoolean(key, value);
		result = ed.commit();
		return result;
	}
	public boolean getBoolean2(String sharedPreferencesName,Context context,String key){
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		boolean value = getPrefs.getBoolean(key, false);
		return value;
	}

	/**
	 * Unlike getBoolean2, a missing key reads as true here.
	 */
	public boolean getBooleanDefaultTrue(String sharedPreferencesName,Context context,String key){
		SharedPreferences getPrefs = context.getSharedPreferences(sharedPreferencesName, 0);
		boolean value = getPrefs.getBoolean(key, true);
		return value;
	}

	public void saveStreet(Context mCtx,String street) {
        SharedPreferences sp = mCtx.getSharedPreferences("street",
                Activity.MODE_PRIVATE);
        Editor ed=sp.edit();
        ed.putString("street",street);
        ed.commit();
    }

    public String getStreet(Context mCtx) {
        SharedPreferences sp = mCtx
                .getSharedPreferences("street", Activity.MODE_PRIVATE);
        return sp.getString("street", "");
    }

    public void saveFirstUse(Context mCtx,boolean isFirstUse) {
        SharedPreferences sp = mCtx.getSharedPreferences("isFirstIn",
                Activity.MODE_PRIVATE);
        Editor ed=sp.edit();
        ed.putBoolean("isFirstUse",isFirstUse);
        ed.commit();
    }
    /**
     * Stays true until saveFirstUse(false) is called, including after app data is cleared.
     */
    public boolean isFirstUse(Context mCtx) {
        SharedPreferences sp = mCtx
                .getSharedPreferences("isFirstIn", Activity.MODE_PRIVATE);
        return sp.getBoolean("isFirstUse", true);
    }
    public void saveStartOpenApp(Context mCtx,boolean isStartOpenApp) {
        SharedPreferences sp = mCtx.getSharedPreferences("is_start_open_app",
                Activity.MODE_PRIVATE);
        Editor ed=sp.edit();
        ed.putBoolean("isStartOpenApp",isStartOpenApp);
        ed.commit();
    }
    /**
     * Reads the "is_start_open_app" file, separate from the "isFirstIn" file used above; a missing
     * key reads as true.
     */
    public boolean isStartOpenApp(Context mCtx) {
        SharedPreferences sp = mCtx
                .getSharedPreferences("is_start_open_app", Activity.MODE_PRIVATE);
        return sp.getBoolean("isStartOpenApp", true);
    }
}
