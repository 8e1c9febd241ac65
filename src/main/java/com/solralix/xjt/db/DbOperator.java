/*
 * Wraps one SQLiteOpenHelper for "xjt.db" behind a singleton that is created lazily and accessed
 * under synchronization. The download_item table records which urls are being downloaded and where
 * their files go.
 */
package com.solralix.xjt.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solralix.xjt.SolraLixDragonApp;

/**
 * The app's database: the download items in progress, one row per url.
 */
public class DbOperator {
	private static DbOperator instance;
	private SQLiteOpenHelper helper;

	private DbOperator() {
		helper = new SQLiteOpenHelper(SolraLixDragonApp.app, "xjt.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE download_item (url TEXT PRIMARY KEY, path TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DbOperator getDBOInstance() {
		if (instance == null) {
			instance = new DbOperator();
		}
		return instance;
	}

	/**
	 * Closes the helper and drops the instance, so the next getDBOInstance opens a new one.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance.helper.close();
			instance = null;
		}
	}

	public void addDownloadItem(String url, String path) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("path", path);
		// CONFLICT_REPLACE overwrites the row of a url that is already present, so the row keeps
		// the newest path.
		helper.getWritableDatabase().insertWithOnConflict("download_item", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean hasDownloadItem(String url) {
		android.database.Cursor c = helper.getReadableDatabase().rawQuery("SELECT url FROM download_item WHERE url = ?", new String[] { url });
		// moveToFirst is true only if the query found a row.
		boolean has = c.moveToFirst();
		c.close();
		return has;
	}

	public void deleteDownloadItem(String url) {
		helper.getWritableDatabase().delete("download_item", "url = ?", new String[] { url });
	}

	public void deleteAllDownloadItem() {
		helper.getWritableDatabase().delete("download_item", null, null);
	}
}
