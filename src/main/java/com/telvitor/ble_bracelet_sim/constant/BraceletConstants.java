/*
 * Gathers the simulator's shared constants: broadcast action and extra names, storage names for
 * the directory, database and preferences, and date patterns. It also holds option tables for step
 * goals and scale factors, numeric limits and message codes.
 */
package com.telvitor.ble_bracelet_sim.constant;

/**
 * 手环模拟器常量整理
 */
public class BraceletConstants
{	
	public static final String EMPTY_MAC = "000000000000";
	
	/**
	 * Has a slash at both ends, so a file name can be appended directly.
	 */
	public static final String ROOT_DIR = "/HYBracelet/";

	/**
	 * These action and extra strings use the prefix com.telvitor.bracelet_sim.constant. That
	 * prefix is not this Java package, so receivers must match the literal strings.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.telvitor.bracelet_sim.constant.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_CONNECT_TIME_OUT = "com.telvitor.bracelet_sim.constant.ACTION_GATT_CONNECT_TIME_OUT";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_GATT_SERVICES_UNDISCOVERED = "com.telvitor.bracelet_sim.constant.ACTION_GATT_SERVICES_UNDISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.telvitor.bracelet_sim.constant.ACTION_DATA_AVAILABLE";
	/**
	 * Extra keys go with the actions above. Sender and receiver must use the same key to read the
	 * data, MAC or UUID.
	 */
	public static final String EXTRA_DATA = "com.telvitor.bracelet_sim.constant.EXTRA_DATA";
	public static final String EXTRA_MAC = "com.telvitor.bracelet_sim.constant.EXTRA_MAC";
	public static final String EXTRA_UUID = "com.telvitor.bracelet_sim.constant.EXTRA_UUID";

	public static final String ACTION_STOP_VIBRATE = "com.telvitor.bracelet_sim.constant.ACTION_STOP_VIBRATE";
	public static final String ACTION_MAC_BOUNDED = "com.telvitor.bracelet_sim.constant.ACTION_MAC_BOUNDED";
	public static final String ACTION_MAC_UNBOUND = "com.telvitor.bracelet_sim.constant.ACTION_MAC_UNBOUND";
	public static final String ACTION_SETTING_INIT = "com.telvitor.bracelet_sim.constant.ACTION_SETTING_INIT";
	public static final String ACTION_SPORT_INIT = "com.telvitor.bracelet_sim.constant.ACTION_SPORT_INIT";
	public static final String ACTION_SLEEP_INIT = "com.telvitor.bracelet_sim.constant.ACTION_SLEEP_INIT";

	/**
	 * Matches the platform broadcast that is sent when the system clock is set.
	 */
	public static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
	public static final String ACTION_APP_GOTO_FOREGROUND = "android.intent.action.APP_GOTO_FOREGROUND";
	public static final String ACTION_APP_GOTO_BACKGROUND = "android.intent.action.APP_GOTO_BACKGROUND";
		
	public static final String DATABASE_NAME = "hy_bracelet_sim.db";
	
	public static final String LOG_TAG = "TTC";
	
	public static final String SHARED_PREFERENCE_NAME = "SHAREDPREFERENCE_SIM";
	
	/**
	 * These are SimpleDateFormat patterns: MM is the month, HH a 24-hour hour and mm minutes, so
	 * swapping the case changes the field.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String MONTH_DAY_FORMAT = "MM/dd";
	
	/**
	 * Holds 29 goals rising by 1000, so index i gives 2000 + 1000 * i, and index 6 gives 8000.
	 */
	public static final int[] STEP_GOAL_OPTIONS = { 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 
			13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000, 26000, 27000,
			28000, 29000, 30000};
	
	/**
	 * Holds seven factors rising by 0.5, so index i gives 1.0 + 0.5 * i, and index 3 gives 2.5.
	 */
	public static final double[] SCALE_FACTORS = {1.0, 1.5, 2.0, 2.5, 3.0, 3.5 ,4.0};
	
	public static final int ALARM_HEART_RATE_HIGH = 90;
	
	public static final int MAX_SPORT_VALUE = 230;
	
	public static final int MIN_VALUE_STEP = 20;
	
	public static final int MAX_CAL_VALUE = 230;

	/**
	 * Message codes run from 1001 to 1004 and are all distinct. A new code needs a value not
	 * already used here.
	 */
	public static final int MSG_CONNECT = 1001;
	
	public static final int MSG_DISCONNECT = 1002;
	
	public static final int MSG_READ = 1003;
	
	public static final int MSG_WRITE = 1004;
}
