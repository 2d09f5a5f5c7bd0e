/*
 * Reads application statistics back out of an encrypted SQLite table, either as one model per
 * matching row or as per-date volume totals. Both queries first resolve the requested subscription
 * to an active subscription id. Each then builds the same kind of WHERE clause from its optional
 * filters, runs a raw query and passes each cursor row to a reader object. Failures are logged and
 * swallowed, so callers get an empty or partly filled result instead of an exception. The helper's
 * create and upgrade hooks only log.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.read;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.applicationstatistics.ApplicationsDataUsage;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * SQLITE readable database.
 */
public class ApplicationStatisticsQueryCube {

    /**
     * Consts.
     */
    private static final String LOGGER_TAG = "V3D-APP-STATS-DB";

    /**
     * Encrypted database helper.
     */
    private class DatabaseHelper extends EncryptedDatabaseHelper {

        /**
         * Database name.
         */
        @NonNull
        private final String databaseName;

        /**
         * Constructor
         *
         * @param context       Context
         * @param name          Database name
         * @param factory       Factory
         * @param version       Database version
         */
        DatabaseHelper(@NonNull Context context, @NonNull String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            databaseName = name;
        }

        /**
         * On database created.
         *
         * @param db Database
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // No table is created here, so a query against a fresh database fails, and the query
            // methods catch and log that failure.
            EQLog.v(LOGGER_TAG, databaseName + " needs to be created");
        }

        /**
         * On database updated.
         *
         * @param db Database
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Also only logs, so a version change leaves the existing tables as they are.
            EQLog.v(LOGGER_TAG, databaseName + " needs to be upgraded");
        }
    }

    @NonNull
    private final DatabaseHelper databaseHelper;

    @NonNull
    private final String tableName;

    @NonNull
    private final CubeModelReader cubeReader;

    @NonNull
    private final SimSubscriptionResolver volumeProvider;

    @NonNull
    private final ApplicationsDataUsageReader dataUsageReader;

    @NonNull
    private final SimInformationWrapper simProvider;


    /**
     * Constructor.
     *
     * @param context               Context
     * @param databaseName          Database name
     * @param version               Database version
     * @param tableName             Table to query
     * @param simInformationWrapper SIM information
     */
    public ApplicationStatisticsQueryCube(@NonNull Context context, @NonNull String databaseName, int version, @NonNull String tableName, @NonNull SimInformationWrapper simInformationWrapper) {
        databaseHelper = new DatabaseHelper(context, databaseName, null, version);
        this.tableName = tableName;
        this.cubeReader = new CubeModelReader();
        this.volumeProvider = new SimSubscriptionResolver(context);
        this.dataUsageReader = new ApplicationsDataUsageReader();
        this.simProvider = simInformationWrapper;
    }

    /**
     * @return A list of applications statistics from the cube
     */
    @NonNull
    public ArrayList<ApplicationStatisticsCubeModel> queryStatistics(@Nullable Long startDate, @Nullable Long endDate, @Nullable String packageName, @Nullable EQNetworkGeneration generation, @Nullable Boolean roaming, @Nullable Integer subscriptionId) {
        // Starts empty so that a failure before the query still returns a non-null list.
        ArrayList<ApplicationStatisticsCubeModel> result = new ArrayList<>();
        try {
            SQLiteDatabase db = databaseHelper.getReadableDb();
            // Always yields a number, -1 when the subscription cannot be matched, so
            // buildWhereClause always receives a subscription id and always adds the
            // subscription-or-WiFi condition.
            int activeSubscriptionId = getActiveSubscriptionId(subscriptionId);

            // For example, startDate 1000, roaming true and active id 5 add DATE >= 1000, ROAMING
            // = 2 and (SUBSCRIPTION_ID = 5 OR AGGREGATE_BEARER = WIFI ordinal). How these are
            // joined depends on SqlUtils.
            String query = "SELECT * FROM " + tableName + buildWhereClause(startDate, endDate, packageName, generation, roaming, String.valueOf(activeSubscriptionId));
            EQLog.d(LOGGER_TAG, "get applications statistics = (" + query + ")");

            Cursor cursor = db.rawQuery(query, null);

            // Swaps the empty list for one sized to the row count.
            result = new ArrayList<>(cursor.getCount());

            EQLog.d(LOGGER_TAG, "Result count : " + cursor.getCount());

            // The count check is needed because the do-while reads a row before it asks
            // moveToNext, so an empty cursor would otherwise be read.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The reader works at the cursor's current position and receives both the
                    // caller's subscription argument and the resolved id.
                    ApplicationStatisticsCubeModel bucket = cubeReader.read(cursor, subscriptionId, activeSubscriptionId);
                    result.add(bucket);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            // A failure after the list is resized returns the rows added so far; a failure before
            // that returns the empty list.
            EQLog.w(LOGGER_TAG, e.getMessage());
        }

        return result;
    }

    /**
     * @return The aggregate data usage for all application
     */
    @NonNull
    public ApplicationsDataUsage queryDataUsage(@Nullable Long startDate, @Nullable Long endDate, @Nullable Integer subscriptionId) {
        ApplicationsDataUsage result = new ApplicationsDataUsage();
        try {
            SQLiteDatabase db = databaseHelper.getReadableDb();
            // These group columns go to SqlUtils.buildVolumeColumns with the four background and
            // foreground volume columns. The combined value comes back under the alias
            // total_volumes, and readVolume reads it by that name.
            List<String> groupBy = new ArrayList<String>() {
                {
                    add("DATE");
                    add("AGGREGATE_BEARER");
                    add("ROAMING");
                    add("SUBSCRIPTION_ID");
                }
            };

            String alias = "total_volumes";
            List<String> values = new ArrayList<String>() {
                {
                    add("DOWNLOADED_BACKGROUND_VOLUME");
                    add("DOWNLOADED_FOREGROUND_VOLUME");
                    add("UPLOADED_BACKGROUND_VOLUME");
                    add("UPLOADED_FOREGROUND_VOLUME");
                }
            };
            int activeSubscriptionId = getActiveSubscriptionId(subscriptionId);
            // No package, generation or roaming filter applies here, so every app, bearer and
            // roaming state inside the window and subscription is counted.
            @NonNull final String wherePart = buildWhereClause(startDate, endDate, null, null, null, String.valueOf(activeSubscriptionId));
            // Grouping by date, bearer and roaming gives one row per combination, and readVolume
            // merges those rows into the per-date history.
            final String group = SqlUtils.buildGroupBy("DATE", "AGGREGATE_BEARER", "ROAMING");
            final String sum = SqlUtils.buildVolumeColumns(groupBy, values, alias);

            String query = "SELECT " + sum + " FROM " + tableName + wherePart + group;
            EQLog.d(LOGGER_TAG, "get applications volumes exchanged = (" + query + ")");

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                EQLog.d(LOGGER_TAG, "Result count : " + cursor.getCount());

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Each row updates result in place, so the reader's return value is not
                        // needed.
                        dataUsageReader.readVolume(cursor, alias, result);
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

        } catch (Exception e) {
            EQLog.w(LOGGER_TAG, e.getMessage());
        }

        return result;
    }

    /**
     * @return The resolved subscription id if it belongs to a SIM with subscriber info, -1 otherwise.
     */
    private int getActiveSubscriptionId(@Nullable Integer subscriptionId) {
        // Returns -1 when the slot lookup gives null, or when no listed SIM with that id has
        // subscriber info. For example, a resolved id 7 is returned only if a SIM with id 7 passes
        // hasSubscriberInfo.
        int activeSubscriptionId = -1;
        Integer subId = volumeProvider.findSubscriptionIdForSlot(subscriptionId);
        if (subId != null) {
            for (SimIdentifier simIdentifier : simProvider.getSimIdentifiers()) {
                if (simIdentifier.getSubscriptionId() == subId && simProvider.hasSubscriberInfo(simIdentifier)) {
                    activeSubscriptionId = subId;
                    break;
                }
            }
        }
        return activeSubscriptionId;
    }

    /**
     * Helper
     *
     * @return Where clause
     */
    @NonNull
    private String buildWhereClause(@Nullable Long startDate, @Nullable Long endDate, @Nullable String packageName, @Nullable EQNetworkGeneration networkGeneration, @Nullable Boolean isRoaming, @Nullable String subscriptionId) {
        // Each non-null filter adds one condition and null filters add nothing; with no conditions
        // at all the result is empty, so the query has no WHERE.
        String whereClause;
        if (startDate != null) {
            // The start is inclusive and the end exclusive, so the ranges [0,100) and [100,200)
            // never both count a row dated 100.
            whereClause = SqlUtils.appendCondition("", "DATE >= " + startDate);
        } else {
            whereClause = "";
        }
        if (endDate != null) {
            whereClause = SqlUtils.appendCondition(whereClause, "DATE < " + endDate);
        }
        if (packageName != null) {
            // Quotes are doubled so the value stays a SQL string literal
            whereClause = SqlUtils.appendCondition(whereClause, "PACKAGE_NAME = '" + packageName.replace("'", "''") + "'");
        }
        if (networkGeneration != null) {
            // Compares the column with the enum ordinal, so this filter depends on the declaration
            // order of EQNetworkGeneration.
            whereClause = SqlUtils.appendCondition(whereClause, "AGGREGATE_BEARER = " + networkGeneration.ordinal());
        }
        if (isRoaming != null) {
            // Roaming is matched as 2 for true and 1 for false; for example, isRoaming false adds
            // ROAMING = 1.
            whereClause = SqlUtils.appendCondition(whereClause, "ROAMING = " + (isRoaming ? 2 : 1));
        }
        if (subscriptionId != null) {
            // The subscription test and the WiFi test are built as a separate clause and wrapped
            // in parentheses, so the OR covers only these two. WiFi rows therefore match whichever
            // subscription is asked for, while the other filters still apply to them.
            String clause = SqlUtils.appendCondition("", "SUBSCRIPTION_ID = " + subscriptionId);
            clause = SqlUtils.appendOrCondition(clause, "AGGREGATE_BEARER = " + EQNetworkGeneration.WIFI.ordinal());
            whereClause = SqlUtils.appendCondition(whereClause, "(" + clause + ")");
        }
        if (whereClause.length() > 0) {
            // The leading space lets the clause be appended directly after the table name.
            whereClause = " WHERE " + whereClause;
        }
        return whereClause;
    }
}
