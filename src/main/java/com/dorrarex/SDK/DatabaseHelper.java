/*
 * Opens the SDK's SQLite file at schema version 1 and, when the file is first made, creates six
 * tables from a static map of table names to column lists. onUpgrade is empty, so raising the
 * version alone leaves files that already exist with their old tables.
 */
package com.dorrarex.SDK;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's SQLite file and its tables. Ids that AdItem and TrackingEvent read back as Strings
 * are TEXT; other numbers INTEGER (read back as Long).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * A LinkedHashMap, so onCreate creates the tables in the order they are put here.
     */
    private static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        // campaignID is UNIQUE in this table, so a second row with the same campaignID breaks the
        // constraint.
        TABLES.put("ADDownloadedTable", "campaignID TEXT UNIQUE, creativeID TEXT, autorotation TEXT,"
                + " videoHeight INTEGER, videoWidth INTEGER, videoSize INTEGER, endCardFileSize INTEGER,"
                + " displayZipFileSize INTEGER, playCount INTEGER, actionType INTEGER, score INTEGER,"
                + " createTime INTEGER, ifCanPlay INTEGER, iecOrientionType INTEGER, expireTime INTEGER,"
                + " ifClientTracking INTEGER, displayZipUrl TEXT, mp4DisplayUrl TEXT, displayZipMD5 TEXT,"
                + " mp4URL TEXT, endCardMD5 TEXT, videoMD5 TEXT, endCardURL TEXT, impressionTrackingUrl TEXT,"
                + " clickTrackingUrl TEXT, requestID TEXT, actionURL TEXT");
        TABLES.put("SaveExpose", "token TEXT, exposeitem_json TEXT");
        TABLES.put("TrackingEventTable", "campaignID TEXT, creativeID TEXT, playID TEXT, eventTime TEXT,"
                + " trackingURL TEXT, clickid TEXT, eventType INTEGER, adType INTEGER");
        TABLES.put("BuryPoint", "key TEXT, source INTEGER, duration INTEGER, time INTEGER, info TEXT");
        // The ids in this table and the next are INTEGER, unlike the TEXT ids of the tables above.
        TABLES.put("AdViewRecord", "campaignID INTEGER, creativeID INTEGER, token TEXT, time INTEGER,"
                + " type INTEGER, playPosition REAL, timeInAd REAL, muted TEXT, clicked TEXT, requestID TEXT");
        TABLES.put("AdEventRecord", "campaignID INTEGER, creativeID INTEGER, token TEXT, time INTEGER,"
                + " type INTEGER, shareOnClose TEXT, eventId TEXT");
    }

    public DatabaseHelper(Context context) {
        super(context, "dorrarex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES.keySet()) {
            createTable(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTable(SQLiteDatabase db, String table) {
        // IF NOT EXISTS makes a repeat call harmless. The name must be a key of TABLES, because
        // the column list is looked up from it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TABLES.get(table) + ")");
    }
}
