/*
 * Keeps static registries of live activities so any screen can look one up by class name or close
 * many at once. `activities` maps a class name to the last instance passed to `addActivity`, and
 * `finishableActivities` is an ordered list fed by `addStackedActivity`. `finishAll` finishes and
 * empties both. `logout` and `clearSession` follow it by clearing the AppStatus busy flag and the
 * `SessionHolder` session, and `logout` then starts `LoginAct`. The collections have no
 * synchronization.
 */
package com.mividor.paybox.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.bean.cache.SessionHolder;
import com.mividor.paybox.common.AppStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 管理Android项目中的所有的Activity的工具类，可通过Map查询+过滤
 **/
public class ActivityCollector {
	/**
	 * Keyed by `Activity.getClass().getName()`, so each class has one slot and a later instance of
	 * the same class takes it over.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<String, Activity> activities = new HashMap<String, Activity>();
	public static ArrayList<Activity> finishableActivities = new ArrayList<Activity>();

	/**
	 * Compares each key with `actName` and returns the matching activity, or null when no key
	 * matches.
	 */
	public static Activity findActivity(String actName) {
		if (activities == null) {
			return null;
		}
		for (String str : activities.keySet()) {
			if (actName.equals(str)) {
				return activities.get(str);
			}
		}
		return null;
	}

	/**
	 * Finishes each activity stored under a non-null key before clearing the map, so no finished
	 * screen stays referenced here.
	 */
	public static void finishAll() {
		if (activities != null) {
			for (String str : activities.keySet()) {
				if (str != null)
					activities.get(str).finish();
			}
		}
		activities.clear();


		finishStackedActivities();
	}

	/**
	 * Removes the entry already stored under this class name, then stores the new instance; the
	 * replaced instance leaves the map without being finished.
	 */
	public static void addActivity(Activity activity) {
		Iterator<Map.Entry<String, Activity>> ite = activities.entrySet().iterator();

		while (ite.hasNext()) {
			String clsName = ite.next().getKey();
			if (clsName != null && clsName.equals(activity.getClass().getName())) {
				ite.remove();
			}
		}
		activities.put(activity.getClass().getName(), activity);
	}

	/**
	 * Session state is cleared only after every registered screen is finished, and `LoginAct` is
	 * started last from the caller's context.
	 */
	public static void logout(Context context) {
		finishAll();
		AppStatus.getInstance().setBusy(false);
		SessionHolder.getInstance().getSession().clear();
		AppStatus.reset();

		System.gc();
		Intent intent = new Intent(context, LoginAct.class);
		context.startActivity(intent);
	}

	public static void finishStackedActivities() {
		if (finishableActivities != null) {
			for (int i = 0; i < finishableActivities.size(); i++) {
				if (finishableActivities.get(i) != null) {
					finishableActivities.get(i).finish();
				}
			}
		}
		finishableActivities.clear();
	}

	/**
	 * Drops entries whose class equals the new activity's class, then appends it, so the newest
	 * instance sits at the end.
	 */
	public static void addStackedActivity(Activity activity) {

		for (int i = 0; i < finishableActivities.size(); i++) {
			if (finishableActivities.get(i).getClass()
					.equals(activity.getClass())) {
				finishableActivities.remove(i);
			}
		}
		finishableActivities.add(activity);
	}

	public static void clearStack() {
		finishStackedActivities();
	}

	/**
	 * Same teardown as `logout`, without opening `LoginAct`.
	 */
	public static void clearSession() {
		finishAll();
		AppStatus.getInstance().setBusy(false);
		SessionHolder.getInstance().getSession().clear();
		AppStatus.reset();
		System.gc();
	}
}
