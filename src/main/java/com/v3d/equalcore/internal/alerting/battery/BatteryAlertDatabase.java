/*
 * Opens the shared alerting cube database file for reading through a plain SQLite helper, and
 * reads stored battery samples from one table into a date-to-level map. The helper's create and
 * upgrade hooks only log, so the table is never created here. getBatteryLevels reads only if
 * opening succeeded in the constructor, and the helper is closed when the object is finalized.
 */
package com.v3d.equalcore.internal.alerting.battery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.rule.BaseRule;
import com.v3d.equalcore.internal.alerting.battery.levels.BatteryLevelsResult;

import java.util.Date;

public class BatteryAlertDatabase {

    /**
     * Stays null when opening fails, and getBatteryLevels then returns an empty result.
     */
    @Nullable
    private SQLiteDatabase database;
    @NonNull
    private final DatabaseHelper helper;
    @NonNull
    private final String tableName;

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            EQLog.v("AlertBattery", "AlertingCubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int previousVersion, final int newVersion) {
            EQLog.v("AlertBattery", "AlertingCubeDatabase.db needs to be upgraded");
        }
    }

    /**
     * Opening errors are logged rather than thrown, so construction does not fail on an opening
     * error.
     */
    public BatteryAlertDatabase(@NonNull final Context context, @NonNull final String tableName) {
        helper = new DatabaseHelper(context, "AlertingCubeDatabase.db", null, 15);
        try {
            database = helper.getReadableDatabase();
        } catch (Exception e) {
            EQLog.w("AlertBattery", e.getMessage());
        }
        this.tableName = tableName;
    }


    @NonNull
    public BatteryLevelsResult getBatteryLevels(@NonNull final AbstractAlert alert) {
        BatteryLevelsResult result = new BatteryLevelsResult();

        if (database != null) {
            final long now = System.currentTimeMillis();
            final long twentyFourHAgo = now - 86400000L;
            final BaseRule useHistRule = alert.getUseHistoricalDataRule();
            // Starts at 24 hours ago. Unless the alert's historical-data rule holds true, it moves
            // forward to the alert's creation time if that is later. For example, an alert created
            // 2 hours ago reads 2 hours of samples without the rule and 24 hours with it.
            long minDate = twentyFourHAgo;
            if (useHistRule == null || useHistRule.getValue() == null
                    || !((Boolean) useHistRule.getValue())) {
                minDate = Math.max(twentyFourHAgo, alert.getCreationDate());
            }

            String query = "SELECT " +
                    "TIMESTAMP AS TIMESTAMP, " +
                    "battery_level AS battery_level " +
                    "FROM " + tableName + " " +
                    "WHERE TIMESTAMP >= " + minDate + ";";
            EQLog.v("AlertBattery", "getBatteryLevels: " + query);
            Cursor cursor = database.rawQuery(query, null);
            try {
                // An empty result set leaves the map empty.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        long timestamp = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                        int batteryLevel = cursor.getInt(cursor.getColumnIndex("battery_level"));
                        // Rows that share a timestamp overwrite each other, so the last one read
                        // wins.
                        result.batteryLevels.put(new Date(timestamp), batteryLevel);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closes the cursor even when reading a column throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }


    /**
     * Closing here ties the connection's lifetime to garbage collection of this object.
     */
    @Override
    protected void finalize() throws Throwable {
        helper.close();
        super.finalize();
    }

}
