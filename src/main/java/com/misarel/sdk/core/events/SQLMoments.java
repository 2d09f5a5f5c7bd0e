/*
 * Defines the SQLite schema for recorded sessions (A_Moments) and their events (A_Events), and
 * gives out one lazily created helper for the Moments.db file, opened with the SDK's application
 * context. Each event row points at its session row through momentId, declared with ON DELETE
 * CASCADE.
 */
package com.misarel.sdk.core.events;

import android.database.sqlite.SQLiteDatabase;

import com.misarel.mx.android.sqlite.SQLiteSafeHelper;
import com.misarel.mx.android.sqlite.SqlTableDef;
import com.misarel.sdk.api.Sdk;

/**
 * Sql Database for Moments Logging.
 */
public class SQLMoments extends SQLiteSafeHelper {
    public static final String TABLE_MOMENTS = "A_Moments";
    public static final String TABLE_EVENTS = "A_Events";

    // Database name
    private static final String DATABASE_NAME = "Moments.db";

    // Database version.
    private static final int DATABASE_VERSION = 17;

    /**
     * Holds the one helper that get() creates on first use.
     */
    private static SQLMoments singleton;

    private static final SqlTableDef MOMENTS_CREATE = new SqlTableDef("CREATE TABLE " + TABLE_MOMENTS + " ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "typeID INTEGER, "
            + "startTime INTEGER, "
            + "timeZoneOffset INTEGER, "
            + "startTimer INTEGER, "
            + "stopTimer INTEGER, "
            + "scheduleId INTEGER, "
            + "imageId INTEGER, "
            + "locationTime INTEGER, "
            + "latitude REAL, "
            + "longitude REAL, "
            + "bearing REAL, "
            + "altitude REAL, "
            + "radius REAL, "
            + "speed REAL, "
            + "appVersion INTEGER, "
            + "typeName TEXT, "
            + "traceId TEXT);");

    /**
     * momentId links each event to the _id of its A_Moments row, so deleting a moment row can take
     * its events with it.
     */
    private static final SqlTableDef EVENTS_CREATE = new SqlTableDef("CREATE TABLE " + TABLE_EVENTS + "( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "momentId INTEGER REFERENCES " + TABLE_MOMENTS + "(_id) ON DELETE CASCADE, "
            + "typeId INTEGER, "
            + "timestamp INTEGER, "
            + "value INTEGER, "
            + "message TEXT, "
            + "data TEXT, "
            + "typeName TEXT, "
            + "duration INTEGER, "
            + "parentId TEXT, "
            + "name TEXT, "
            + "recordId TEXT);");

    /**
     * Private, so instances come only from get().
     */
    private SQLMoments() {
        super(Sdk.env().getApplication(), DATABASE_NAME, DATABASE_VERSION, EVENTS_CREATE, MOMENTS_CREATE);
    }

    /**
     * An upgrade that starts at version 17 or later does nothing here; for example, 17 to 18
     * leaves the existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only upgrades crossing version 17 are delegated to the helper.
        if (oldVersion < 17 && newVersion >= 17) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards; the second
     * null check inside the lock stops two threads that both saw null from each building a helper.
     */
    public static SQLMoments get() {
        if (singleton == null) {
            synchronized (SQLMoments.class) {
                if (singleton == null) {
                    singleton = new SQLMoments();
                }
            }
        }
        return singleton;
    }

    public static void dumpTable(String table) {
        get().dumpData(table);
    }
}
