/*
 * Persists bracelet and user settings in the private SharedPreferences file
 * "SHAREDPREFERENCE_SIM". Each setter stages one key on the instance's editor and commits at once.
 * Each getter returns a fixed default when the key was never written, so reads work on a fresh
 * install. Separate instances all read and write the same file.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 开关，提醒，个人信息等存储
 * 
 */
public class SettingsStore {

	private SharedPreferences prefs;
	/**
	 * One editor is created per instance and reused by every setter. commit() writes synchronously
	 * on the calling thread, and its boolean result is ignored.
	 */
	private SharedPreferences.Editor editor;

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("SHAREDPREFERENCE_SIM", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public String getBoundMac() {
		// Returns null until setBoundMac has stored an address; SMSBroadcastReceiver passes this
		// value straight to BleManager.sendHexString.
		return this.prefs.getString("BOUND_MAC", null);
	}

	public void setTargetTimes(float times) {
		editor.putFloat("TARGET_TIMES", times);
		editor.commit();
	}

	public void setBornYear(int year) {
		editor.putInt("BORN_YEAR", year);
		editor.commit();
	}

	public void setBoundMac(String TargetTimes) {
		editor.putString("BOUND_MAC", TargetTimes);
		// Overwrites any previously bound address in the same BOUND_MAC key that getBoundMac
		// reads.
		editor.commit();
	}

	public void setSmsEnable(boolean enable) {
		editor.putBoolean("SMS_ENABLE", enable);
		editor.commit();
	}

	public String getUserName() {
		return this.prefs.getString("USER_NAME", null);
	}

	public void setBraceletVersion(float braceletVersion) {
		editor.putFloat("BRACELET_VERSION", braceletVersion);
		editor.commit();
	}

	public void setBornMonth(int month) {
		editor.putInt("BORN_MONTH", month);
		editor.commit();
	}

	public void setUserName(String name) {
		editor.putString("USER_NAME", name);
		editor.commit();
	}

	public void setTargetEnable(boolean enable) {
		// The key is spelled Target_ENABLE in mixed case, and getTargetEnable must use exactly the
		// same string to see what was stored here.
		editor.putBoolean("Target_ENABLE", enable);
		editor.commit();
	}

	public String getUserPhoneNumber() {
		// Returns a fixed default number, not null, when none has been saved.
		return this.prefs.getString("USER_PHONE_NUMBER", "13000000000");
	}

	public void setBornDay(int bornday) {
		editor.putInt("BORN_DAY", bornday);
		editor.commit();
	}

	public void setUserPhoneNumber(String phone) {
		editor.putString("USER_PHONE_NUMBER", phone);
		editor.commit();
	}

	public void setAntiLostEnable(boolean enable) {
		editor.putBoolean("ANTI_LOST_ENABLE", enable);
		editor.commit();
	}

	public int getBornYear() {
		// Unset birth fields default to year 1992, month 1 and day 1. Stored values are read back
		// as they were written, with no range check.
		return this.prefs.getInt("BORN_YEAR", 1992);
	}

	public void setHeight(int height) {
		editor.putInt("HEIGHT", height);
		editor.commit();
	}

	public int getBornMonth() {
		return this.prefs.getInt("BORN_MONTH", 1);
	}

	public void setWeight(int weight) {
		editor.putInt("WEIGHT", weight);
		editor.commit();
	}

	public int getBornDay() {
		return this.prefs.getInt("BORN_DAY", 1);
	}

	public void setTargetSteps(int targetSteps) {
		editor.putInt("TARGET_STEPS", targetSteps);
		editor.commit();
	}

	public int getHeight() {
		// Height and weight default to 170 and 65 when unset.
		return this.prefs.getInt("HEIGHT", 170);
	}

	public void setSex(int sex) {
		editor.putInt("SEX", sex);
		editor.commit();
	}

	public int getWeight() {
		return this.prefs.getInt("WEIGHT", 65);
	}

	public void setFirst(int first) {
		editor.putInt("FIRST", first);
		editor.commit();
	}

	public float getTargetTimes() {
		return this.prefs.getFloat("TARGET_TIMES", 1.0f);
	}

	public void setAntiLostValue(int value) {
		editor.putInt("ANTI_LOST_VALUE", value);
		editor.commit();
	}

	public int getTargetSteps() {
		// Defaults to 8000 steps when unset.
		return this.prefs.getInt("TARGET_STEPS", 8000);
	}

	public void setSleepStartHour(int hour) {
		editor.putInt("SLEEP_START_HOUR", hour);
		editor.commit();
	}

	public int getSex() {
		return this.prefs.getInt("SEX", 1);
	}

	public void setSleepStartMinutes(int minutes) {
		editor.putInt("SLEEP_START_MINUTES", minutes);
		editor.commit();
	}

	public int getFirst() {
		return this.prefs.getInt("FIRST", 0);
	}

	public void setSleepStopHour(int hour) {
		editor.putInt("SLEEP_STOP_HOUR", hour);
		editor.commit();
	}

	public void setSleepStopMinutes(int minutes) {
		editor.putInt("SLEEP_STOP_MINUTES", minutes);
		editor.commit();
	}

	public boolean getTargetEnable() {
		return this.prefs.getBoolean("Target_ENABLE", true);
	}

	public boolean getSmsEnable() {
		// Defaults to true, so SMSBroadcastReceiver sends SMS and ringing commands until this is
		// set to false.
		return this.prefs.getBoolean("SMS_ENABLE", true);
	}

	public boolean getAntiLostEnable() {
		return this.prefs.getBoolean("ANTI_LOST_ENABLE", false);
	}

	public int getAntiLostValue() {
		return this.prefs.getInt("ANTI_LOST_VALUE", 119);
	}

	public int getSleepStartHour() {
		// The default sleep window starts at hour 20 and stops at hour 8, so readers of these four
		// values should not assume the start hour is earlier than the stop hour.
		return this.prefs.getInt("SLEEP_START_HOUR", 20);
	}

	public int getSleepStartMinutes() {
		return this.prefs.getInt("SLEEP_START_MINUTES", 0);
	}

	public int getSleepStopHour() {
		return this.prefs.getInt("SLEEP_STOP_HOUR", 8);
	}

	public int getSleepStopMinutes() {
		return this.prefs.getInt("SLEEP_STOP_MINUTES", 0);
	}

	public float getBraceletVersion() {
		return this.prefs.getFloat("BRACELET_VERSION", 1.0f);
	}

	public void saveBondState(String bondState) {
		// Stored as a string under BOND_STATE and committed immediately, like every other setter.
		editor.putString("BOND_STATE", bondState);
		editor.commit();
	}
}
