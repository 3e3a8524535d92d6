/*
 * Forwards phone events to the bound bracelet over BLE. On each broadcast it refreshes the static
 * SettingsStore and BleManager. When an SMS arrives, it sends a fixed hex command on UUID_2001.
 * For any action other than SMS or outgoing call, it registers one shared static
 * PhoneStateListener. That listener keeps the static callInProgress flag, so each ringing state is
 * followed by one end command when the call is answered or goes idle.
 */
package com.telvitor.ble_bracelet_sim.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telvitor.ble_bracelet_sim.util.BleManager;
import com.telvitor.ble_bracelet_sim.util.SettingsStore;

public class SMSBroadcastReceiver extends BroadcastReceiver {
	private static SettingsStore settings;
	private static boolean callInProgress = false;
	private static BleManager reporter = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("SMSBroadcastReceiver", "action" + intent.getAction());
		// These static fields are reassigned on every broadcast and read later by the listener, so
		// callbacks use the settings and manager from the most recent broadcast.
		settings = new SettingsStore(context);
		reporter = BleManager.getInstance(context);
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			// SMS forwarding is gated by SMS_ENABLE, which defaults to true in SettingsStore.
			if (settings.getSmsEnable()) {
				if (reporter != null)
					reporter.sendHexString(settings.getBoundMac(), "A401010301",
							BleManager.UUID_2001);
			}
		} else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
		{
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
		} else {
			System.out.println("\ufffd\ufffd\ufffd\ufffd");
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * 匿名类，继承自PhoneStateListener，主要用于对电话呼入状态的监听
	 * 
	 * 
	 */
	static PhoneStateListener phoneStateListener = new PhoneStateListener() {
		// 复写PhoneStateListener中的onCallStateChanged方法，当呼叫状态改变时，会相应调用此方法
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				System.out.println("\ufffd\u04b6\ufffd");
				// Clearing the flag before sending keeps the end command to one per ring. For
				// example, RINGING then OFFHOOK then IDLE sends it at OFFHOOK and nothing at IDLE.
				if (callInProgress) {
					callInProgress = false;
					if (reporter != null)
						reporter.sendHexString(settings.getBoundMac(), "A401010200",
								BleManager.UUID_2001);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("\ufffd\ufffd\ufffd\ufffd:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + incomingNumber);
				if (settings.getSmsEnable()) {
					if (reporter != null)
						reporter.sendHexString(settings.getBoundMac(),
								"A401010201", BleManager.UUID_2001);
				}
				// The flag is set even when SMS reporting is off, so the end command is still sent
				// once the ringing stops.
				callInProgress = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("\ufffd\ufffd\ufffd\ufffd");
				if (callInProgress) {
					callInProgress = false;
					if (reporter != null)
						reporter.sendHexString(settings.getBoundMac(), "A401010200",
								BleManager.UUID_2001);
				}
				break;
			}
		};
	};
}
