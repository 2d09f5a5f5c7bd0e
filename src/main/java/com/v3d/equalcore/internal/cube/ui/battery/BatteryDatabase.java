package com.v3d.equalcore.internal.cube.ui.battery;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.battery.BatteryLevels;
import com.v3d.equalcore.internal.battery.LostBatteryDetails;
import com.v3d.equalcore.internal.battery.LostBatteryLevels;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Helper class to access the battery database
 */
public class BatteryDatabase {

    /**
     * Reads battery rows straight from CubeDatabase.db by raw SQL.
     */
    private static final String TAG = "EQ-V3D-BATTERY-CUBE";

    @NonNull
    private final CubeDatabaseHelper helper;
    @Nullable
    private SQLiteDatabase database;
    /**
     * Used as the table name in both SELECT statements.
     */
    @NonNull
    private final String cubeName;

    // Database helper to force the version
    private class CubeDatabaseHelper extends EncryptedDatabaseHelper{

        // INNER METHODS
        // Constructor
        CubeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // onCreate and onUpgrade only log, so this helper never creates or migrates tables.
            // The tables must already exist in CubeDatabase.db for the queries to return anything.
            super(context, name, factory, version);
        }
        // Called when the database is created
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Just write a log.
            EQLog.v(TAG, "CubeDatabase.db needs to be created");
        }
        // Called when the database needs to be upgraded
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Just write a log.
            EQLog.v(TAG, "CubeDatabase.db needs to be upgraded");
        }
    }

    // PUBLIC METHODS
    // Constructor
    public BatteryDatabase(@NonNull Context context, @NonNull String cubeName) {
        // Set the passed values
        helper = new CubeDatabaseHelper(context, "CubeDatabase.db", null, 15);
        this.cubeName = cubeName;

        // If opening fails, database stays null. Both getters then return an empty result instead
        // of throwing.
        try {
            // Get the database to read it
            database = helper.getReadableDb();
        } catch (Exception e) {
            // No database
            EQLog.w(TAG, e.getMessage());
        }
    }

    /**
     * @param fromDate Limit done on the date
     * @return List of battery loss changes
     */
    @NonNull
    public LostBatteryLevels getBatteryLevelLosses(Date fromDate) {
        // Create returned object
        LostBatteryLevels batteryLevels = new LostBatteryLevels();

        // Check db
        if (database != null) {
            // Build the request
            String request =
                    "SELECT DATE AS DATE, battery_level_lost AS battery_level_lost, battery_level_lost_duration AS battery_level_lost_duration"
                            + " FROM " + cubeName
                            + " WHERE DATE >= " + fromDate.getTime() + ";";
            // fromDate must not be null, because getTime() is called on it. The bound is inclusive
            // and compared as epoch milliseconds against the DATE slot value.
            EQLog.v(TAG, "getBatteryLevels: " + request);

            // Read
            Cursor cursor = database.rawQuery(request, null);

            // Result?
            if (cursor.getCount() > 0) {
                // Rows are read only when the count is positive and moveToFirst succeeds;
                // otherwise the empty object is returned.
                if (cursor.moveToFirst()) {
                    long date;
                    int lost;
                    long lostDuration;

                    do {
                        // Get values
                        date = cursor.getLong(cursor.getColumnIndex("DATE"));
                        // Columns are looked up by the aliases written in the SELECT above.
                        // Renaming an alias there requires the same change here.
                        lost = cursor.getInt(cursor.getColumnIndex("battery_level_lost"));
                        lostDuration = cursor.getLong(cursor.getColumnIndex("battery_level_lost_duration"));

                        // Create object
                        LostBatteryDetails details = new LostBatteryDetails();
                        // Duration is kept in the unit stored by batteryLevelLostDurationField.
                        details.lostPercentage = lost;
                        details.lostDurationMillis = lostDuration;

                        // Add to list battery loss losses
                        batteryLevels.levels.put(new Date(date), details);
                    } while (cursor.moveToNext());
                }
            }

            // Close the cursor
            cursor.close();
        }

        // finished
        return batteryLevels;
    }

    /**
     * @param fromDate Limit done on the date
     * @return List of battery levels
     */
    @NonNull
    public BatteryLevels getBatteryLevels(Date fromDate) {
        // Create returned object
        BatteryLevels batteryLevels = new BatteryLevels();

        // Check db
        if (database != null) {
            // Build the request
            String request =
                    "SELECT DATE AS DATE, battery_level AS battery_level"
                    + " FROM " + cubeName
                    + " WHERE DATE >= " + fromDate.getTime() + ";";
            // Same inclusive millisecond bound as in getBatteryLevelLosses.
            EQLog.v(TAG, "getBatteryLevels: " + request);

            // Read
            Cursor cursor = database.rawQuery(request, null);
            // Result?
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    long date;
                    int level;

                    do {
                        // Get values
                        date = cursor.getLong(cursor.getColumnIndex("DATE"));
                        // Levels were filtered to 0..100 when stored, by batteryLevelField.
                        level = cursor.getInt(cursor.getColumnIndex("battery_level"));

                        // Add to list of levels
                        batteryLevels.batteryLevels.put(new Date(date), level);
                    } while (cursor.moveToNext());
                }
            }

            // Close the cursor
            cursor.close();
        }

        // finished
        return batteryLevels;
    }

    // FINALIZATION

    @Override
    protected void finalize() throws Throwable {
        // Close open resources
        helper.close();

        // Run finalize
        super.finalize();
    }
}
