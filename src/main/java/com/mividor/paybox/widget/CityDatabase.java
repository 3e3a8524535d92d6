package com.mividor.paybox.widget;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens city.db, copying it from the raw resource only when the file does not exist yet.
 */
public class CityDatabase {
	// the Activity or Application that is creating an object from this class.
	private Context context;

	// the SQLiteDatabase object used to access the database
	private SQLiteDatabase database;

	// the name of the database
	public static final String DB_NAME = "city.db";
	public static final String APP_DATA_PACKAGE = "com.torrenia." + AppConfig.channelName;
	/**
	 * With a data directory of /data this gives /data/data/com.torrenia.<channelName>.
	 */
	public static final String DB_DIR = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/" + APP_DATA_PACKAGE;
	private final int bufferSize = 400000;

	public CityDatabase(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the copy or open throws an IOException. The error is logged and not
	 * rethrown.
	 */
	private SQLiteDatabase copyAndOpen(String dbDir) {
		SQLiteDatabase db = null;
		try {
			File dbFile = new File(dbDir);
			// Check if the database exists before copying it.
			if (dbFile.exists() == false) {
				// get the input stream for the database in the raw folder
				InputStream in = context.getResources().openRawResource(
						R.raw.city);

				FileOutputStream out = null;
				boolean copied = false;
				try {
					// get the output stream for the database in the data folder
					out = new FileOutputStream(dbDir);

					// create the byte buffer and variable for the number of bytes
					byte[] buffer = new byte[bufferSize];
					int length;

					// copy the database
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					out.close();
					copied = true;
				} finally {
					// close the streams
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						if (!copied) {
							dbFile.delete();
						}
						in.close();
					}
				}
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbDir, null);

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}

		return db;
	}

	public void open() {
		// set the dir and path
		String dbPath = DB_DIR + "/" + DB_NAME;
		// open the database
		database = copyAndOpen(dbPath);
	}

	/**
	 * Requires an earlier open() that returned a database, otherwise this throws
	 * NullPointerException.
	 */
	public void close() {
		database.close();
	}
}
