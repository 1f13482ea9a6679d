/*
 * Keeps one SQLite table of apps the SDK downloaded for an ad, so that a later package event can
 * be tied back to its ad. getInstance hands out one helper per process. startDownload stores rows
 * through insert. query returns the newest row for a column value that is still not done. update
 * then sets done to 1, so later queries skip those rows.
 */
package com.zenrimex.android.sdk.ads.self.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrimex.android.sdk.ads.self.entity.PendingInstall;

/**
 * The pending-install table: apps the SDK downloaded, until their package is added.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "pending_install";
	private static DatabaseHelper instance;

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The helper keeps the application context rather than the caller's, so this
			// long-lived singleton does not hold on to an Activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		// onUpgrade does nothing, so raising this version number leaves an existing table exactly
		// as it is.
		super(context, "zenrimex_ads.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id gives the newest-first order that query relies on. done defaults to
		// 0, so insert never has to set it.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, requestid TEXT,"
				+ " adid TEXT, initbackdata TEXT, filepath TEXT, changeurl TEXT, activatetrackerurl TEXT,"
				+ " done INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(PendingInstall p) {
		ContentValues values = new ContentValues();
		values.put("packagename", p.getPackageName());
		values.put("requestid", p.getRequestId());
		values.put("adid", p.getAdId());
		values.put("initbackdata", p.getInitBackData());
		values.put("filepath", p.getFilePath());
		values.put("changeurl", p.getChangeUrl());
		values.put("activatetrackerurl", p.getAdActivateTrackerUrl());
		// The PendingInstall id is not written, and the table assigns a fresh one.
		// SQLiteDatabase.insert returns that row id, or -1 when the insert fails.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** The newest row not yet done whose column (a column name) holds the value, or null. */
	public PendingInstall query(String column, String value) {
		// The column is pasted into the SQL text, so it must be one of the table's column names.
		// The value is bound as an argument. Example: two rows not yet done hold the same package,
		// with ids 3 and 7; "id DESC" with limit "1" returns row 7.
		Cursor c = getReadableDatabase().query(TABLE, null, column + " = ? AND done = 0", new String[] { value }, null,
				null, "id DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new PendingInstall(c.getLong(c.getColumnIndexOrThrow("id")),
					c.getString(c.getColumnIndexOrThrow("packagename")), c.getString(c.getColumnIndexOrThrow("requestid")),
					c.getString(c.getColumnIndexOrThrow("adid")), c.getString(c.getColumnIndexOrThrow("initbackdata")),
					c.getString(c.getColumnIndexOrThrow("filepath")), c.getString(c.getColumnIndexOrThrow("changeurl")),
					c.getString(c.getColumnIndexOrThrow("activatetrackerurl")));
		} finally {
			// The finally block closes the cursor even when getColumnIndexOrThrow throws.
			c.close();
		}
	}

	/** Marks the rows whose column holds the value as done. */
	public void update(String column, String value) {
		ContentValues values = new ContentValues();
		values.put("done", 1);
		// There is no done filter or limit here, so every row holding the value is marked,
		// including rows that are already done.
		getWritableDatabase().update(TABLE, values, column + " = ?", new String[] { value });
	}
}
