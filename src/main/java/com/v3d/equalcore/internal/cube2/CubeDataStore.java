/*
 * Reads aggregated performance sums from the encrypted cube database and reduces them to one
 * number per map tile keyed by QuadKey. The constructor opens the database once through the nested
 * helper. Each public query then builds an SQL aggregation over the configured table from a start
 * date onward, walks the cursor, and merges rows whose quadkey strings parse to equal keys at the
 * requested zoom. The merged sums become a success percentage or an average time to service per
 * tile. If opening failed, the database stays null and every query returns an empty result object.
 */
package com.v3d.equalcore.internal.cube2;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.cube.results.MobilePerfResults;
import com.v3d.equalcore.internal.cube.results.SuccessRateResults;
import com.v3d.equalcore.internal.cube.results.WifiPerfResults;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.utils.quadkey.QuadKey;
import com.v3d.equalcore.internal.utils.quadkey.QuadKeyUtils;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Cube data store
 */
public class CubeDataStore {
    /**
     * Database helper
     */
    @NonNull
    private final CubeOpenHelper openHelper;
    /**
     * Database
     */
    @Nullable
    private SQLiteDatabase database;
    /**
     * Table name
     */
    @NonNull
    private final String tableName;
    /**
     * SIM subscription resolver
     */
    @NonNull
    private final SimSubscriptionResolver subscriptionResolver;

    /**
     * Constructor
     *
     * @param context           Used context
     * @param tableName         Table name used in queries
     */
    public CubeDataStore(@NonNull Context context, @NonNull String tableName) {
        // The helper must exist before the read below. The file name and schema version 15 are
        // fixed here, and no cursor factory is passed.
        openHelper = new CubeOpenHelper(context, "CubeDatabase.db", null, 15);
        try {
            // Opening can throw. The exception is only logged, which leaves database null, so each
            // query method skips its work and returns an empty result instead of failing.
            database = openHelper.getReadableDb();
        } catch (Exception e) {
            EQLog.w("EQ-V3D-DATA-CUBE", e.getMessage());
        }
        this.tableName = tableName;
        subscriptionResolver = new SimSubscriptionResolver(context);
    }

    /**
     * Returns map values
     *
     * @param zoom              Used zoom
     * @param startAggregation  Used start aggregation
     * @return                  Map values
     */
    @NonNull
    public SuccessRateResults getDataAccessMap(int zoom, long startAggregation, @Nullable Integer slotIndex) {
        SuccessRateResults data = new SuccessRateResults();
        if (database != null) {
            // Holds, for each parsed tile, the pair (success sum, total sum). Because androidx
            // Pair fields are final, each update stores a new pair rather than changing the old
            // one.
            Map<QuadKey, Pair<Long, Long>> rates = new HashMap<>(25);
            // DATE>= keeps rows dated at or after startAggregation. Both the table name and the
            // numbers are concatenated into the SQL text; no bound arguments are used.
            String queryRaw = "SELECT QUADKEY AS QUADKEY" +
                    ", SUM(SUCCESS_COUNT) AS SUCCESS_COUNT" +
                    ", SUM(TOTAL_COUNT) AS TOTAL_COUNT" +
                    " FROM " + tableName +
                    " WHERE DATE>=" + startAggregation + " ";
            // The resolver maps the slot index, which may be null, to one subscription id, and
            // rows of any other subscription are left out of the sums.
            int subscriptionId = subscriptionResolver.findSubscriptionIdForSlotOrMissing(slotIndex);
            queryRaw += "AND SUBSCRIPTION_ID = " + subscriptionId + " ";
            queryRaw += "GROUP BY QUADKEY;";
            EQLog.v("EQ-V3D-DATA-CUBE", "getDataAccessMap: " + queryRaw);
            Cursor cursor = database.rawQuery(queryRaw, null);
            // An empty cursor skips the loop, so rates stays empty and the returned
            // SuccessRateResults has no entries.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    // A row whose quadkey does not parse at this zoom gives null and is dropped.
                    // Rows whose strings parse to equal keys are summed into one entry, which is
                    // why the map merges again after the SQL GROUP BY.
                    QuadKey quadKey = QuadKeyUtils.parse(cursor.getString(cursor.getColumnIndex("QUADKEY")), zoom);
                    if (quadKey != null) {
                        if (!rates.containsKey(quadKey)) {
                            rates.put(quadKey, new Pair<>(0l, 0l));
                        }
                        Pair<Long, Long> aggregations = rates.get(quadKey);
                        // first accumulates SUCCESS_COUNT and second accumulates TOTAL_COUNT for
                        // the tile.
                        aggregations = new Pair<>(
                                aggregations.first + cursor.getLong(cursor.getColumnIndex("SUCCESS_COUNT")),
                                aggregations.second + cursor.getLong(cursor.getColumnIndex("TOTAL_COUNT"))
                        );
                        rates.put(quadKey, aggregations);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed once all rows are merged, because the reduction below only
            // needs the map.
            cursor.close();
            for (Map.Entry<QuadKey, Pair<Long, Long>> rateEntry : rates.entrySet()) {
                Pair<Long, Long> aggregations = rateEntry.getValue();
                // Stored as a percentage. For example, 45 successes out of 60 in total give 100 *
                // 45 / 60 = 75.0.
                data.successRates.put(rateEntry.getKey(), 100. * (double)aggregations.first / (double)aggregations.second);
            }
        }
        return data;
    }

    /**
     * Returns map values
     *
     * @param zoom              Used zoom
     * @param startAggregation  Used start aggregation
     * @return                  Map values
     */
    @NonNull
    public MobilePerfResults getMobilePerformanceMap(int zoom, long startAggregation, @Nullable Integer slotIndex) {
        MobilePerfResults data = new MobilePerfResults();
        if (database != null) {
            // Unlike the data-access map, first here accumulates SUCCESS_COUNT and second
            // accumulates the TTS sum.
            Map<QuadKey, Pair<Long, Long>> tts = new HashMap<>(25);
            String queryRaw = "SELECT QUADKEY AS QUADKEY" +
                    ", TECHNO AS TECHNO" +
                    ", SUM(TTS) AS TTS" +
                    ", SUM(SUCCESS_COUNT) AS SUCCESS_COUNT" +
                    " FROM " + tableName +
                    " WHERE DATE>=" + startAggregation + " ";
            // TECHNO holds EQNetworkGeneration ordinals, as written by TechnoColumns, so this
            // keeps only the 2G, 3G, 4G and 5G rows.
            queryRaw += "AND (TECHNO = " + EQNetworkGeneration.NORM_2G.ordinal() +
                    " OR TECHNO = " + EQNetworkGeneration.NORM_3G.ordinal() +
                    " OR TECHNO = " + EQNetworkGeneration.NORM_4G.ordinal() +
                    " OR TECHNO = " + EQNetworkGeneration.NORM_5G.ordinal() + ") ";
            int subscriptionId = subscriptionResolver.findSubscriptionIdForSlotOrMissing(slotIndex);
            queryRaw += "AND SUBSCRIPTION_ID = " + subscriptionId + " ";
            // Grouping by TECHNO as well yields one row per tile and technology. The merge below
            // therefore adds all cellular technologies of a tile into one pair.
            queryRaw += "GROUP BY QUADKEY, TECHNO;";
            EQLog.v("EQ-V3D-DATA-CUBE", "getMobilePerformanceMap: " + queryRaw);
            Cursor cursor = database.rawQuery(queryRaw, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    QuadKey quadKey = QuadKeyUtils.parse(cursor.getString(cursor.getColumnIndex("QUADKEY")), zoom);
                    if (quadKey != null) {
                        if (!tts.containsKey(quadKey)) {
                            tts.put(quadKey, new Pair<>(0l, 0l));
                        }
                        Pair<Long, Long> timeToService = tts.get(quadKey);
                        timeToService = new Pair<>(
                                timeToService.first + cursor.getLong(cursor.getColumnIndex("SUCCESS_COUNT")),
                                timeToService.second + cursor.getLong(cursor.getColumnIndex("TTS"))
                        );
                        tts.put(quadKey, timeToService);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (Map.Entry<QuadKey, Pair<Long, Long>> timeToService : tts.entrySet()) {
                Pair<Long, Long> aggregations = timeToService.getValue();
                // Average time to service per success. For example, a TTS sum of 9000 over 6
                // successes gives 9000 / 6 = 1500.0.
                data.timeToServiceMap.put(timeToService.getKey(), (double)aggregations.second / (double)aggregations.first);
            }
        }
        return data;
    }

    /**
     * Returns map values
     *
     * @param zoom              Used zoom
     * @param startAggregation  Used start aggregation
     * @return                  Map values
     */
    @NonNull
    public WifiPerfResults getWifiPerformanceMap(int zoom, long startAggregation) {
        WifiPerfResults data = new WifiPerfResults();
        if (database != null) {
            Map<QuadKey, Pair<Long, Long>> tts = new HashMap<>(25);
            String queryRaw = "SELECT QUADKEY AS QUADKEY" +
                    ", TECHNO AS TECHNO" +
                    ", SUM(TTS) AS TTS" +
                    ", SUM(SUCCESS_COUNT) AS SUCCESS_COUNT" +
                    " FROM " + tableName +
                    " WHERE DATE>=" + startAggregation + " ";
            // Only Wi-Fi rows are read, and no SUBSCRIPTION_ID condition is added, so rows of
            // every subscription are summed together.
            queryRaw += "AND TECHNO = " + EQNetworkGeneration.WIFI.ordinal() + " ";
            queryRaw += "GROUP BY QUADKEY, TECHNO;";
            EQLog.v("EQ-V3D-DATA-CUBE", "getWifiPerformanceMap: " + queryRaw);
            Cursor cursor = database.rawQuery(queryRaw, null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    QuadKey quadKey = QuadKeyUtils.parse(cursor.getString(cursor.getColumnIndex("QUADKEY")), zoom);
                    if (quadKey != null) {
                        if (!tts.containsKey(quadKey)) {
                            tts.put(quadKey, new Pair<>(0l, 0l));
                        }
                        Pair<Long, Long> timeToService = tts.get(quadKey);
                        timeToService = new Pair<>(
                                timeToService.first + cursor.getLong(cursor.getColumnIndex("SUCCESS_COUNT")),
                                timeToService.second + cursor.getLong(cursor.getColumnIndex("TTS"))
                        );
                        tts.put(quadKey, timeToService);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            for (Map.Entry<QuadKey, Pair<Long, Long>> timeToService : tts.entrySet()) {
                Pair<Long, Long> aggregations = timeToService.getValue();
                // Same reduction as the mobile map. For example, a TTS sum of 2400 over 3
                // successes gives 800.0.
                data.timeToServiceMap.put(timeToService.getKey(), (double)aggregations.second / (double)aggregations.first);
            }
        }
        return data;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs when the store is finalized by the garbage collector and closes the helper that
        // opened the database in the constructor.
        openHelper.close();

        super.finalize();
    }

    /**
     * Database open helper
     */
    private class CubeOpenHelper extends EncryptedDatabaseHelper {

        /**
         * Constructor
         *
         * @param context      Used context
         * @param databaseName Used database name
         * @param factory      Used factory
         * @param databaseVersion Used database version
         */
        CubeOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This override only logs; it runs no SQL on the new database.
            EQLog.v("EQ-V3D-DATA-CUBE", "CubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This override only logs; it runs no migration SQL between versions.
            EQLog.v("EQ-V3D-DATA-CUBE", "CubeDatabase.db needs to be upgraded");
        }
    }

}
