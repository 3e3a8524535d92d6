package com.mividor.paybox.widget;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据读取
 * <p>
 * Reads the area table (id, name, level, parent_id) of the city.db that CityDatabase copies into
 * the app's data directory at start-up; level 1 is a province, 2 a city, 3 a district. Each call
 * opens the file read-only and closes it again, so it may run off the main thread. A missing file
 * gives empty lists.
 */
public class AreaDataLoader {
	private static final String TAG = "AreaDataLoader";

	private AreaDataLoader() {
	}

	/** 某一级的全部地区（1省 2市 3区县） */
	public static List<AreaItem> getAreasByLevel(int level) {
		return query("level = ?", String.valueOf(level));
	}

	/** 某地区的下一级地区 */
	public static List<AreaItem> getChildAreas(int parentId) {
		return query("parent_id = ?", String.valueOf(parentId));
	}

	private static List<AreaItem> query(String selection, String arg) {
		ArrayList<AreaItem> areas = new ArrayList<AreaItem>();
		String path = CityDatabase.DB_DIR + "/" + CityDatabase.DB_NAME;
		if (!new File(path).exists()) {
			Log.e(TAG, "no area database at " + path);
			return areas;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.query("area", new String[] { "id", "name" }, selection,
					new String[] { arg }, null, null, "id");
			while (cursor.moveToNext()) {
				areas.add(new AreaItem(cursor.getInt(0), cursor.getString(1)));
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "area query failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return areas;
	}
}
