/*
 * Reads per-technology sample counts from a table in an encrypted cube database and turns them
 * into per-area technology maps. The constructor opens a readable database once. If that fails,
 * the handle stays null and both query methods return empty results. Both queries sum the
 * NETWORK_* counters per QUADKEY for rows at or after a date limit that match the subscription id
 * resolved for a SIM slot. getBestTechnoMap keeps the highest generation seen in each area, while
 * getMeanTechnoMap keeps the summed totals and picks the generation with the most samples. Rows
 * whose key does not parse at the given radius are dropped.
 */
package com.v3d.equalcore.internal.cube.technology;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.cube.EQLatLngBounds;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnology;
import com.v3d.equalcore.external.manager.result.data.cube.EQTechnologyCounts;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.cube.technology2.BestTechnologyBounds;
import com.v3d.equalcore.internal.cube.technology2.MeanTechnologyBounds;
import com.v3d.equalcore.internal.cube.technology2.TechnologyCounts;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.utils.quadkey.QuadKey;
import com.v3d.equalcore.internal.utils.quadkey.QuadKeyUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Helper for Database access for CubeTechnology Calcul
 */
public class TechnoCubeDatabase {

    /**
     * The DB helper
     */
    @NonNull
    private final CubeDatabaseHelper cubeDbHelper;

    /**
     * The database
     */
    @Nullable
    private SQLiteDatabase database;

    /**
     * The volume provider
     */
    @NonNull
    private final SimSubscriptionResolver volumeProvider;

    /**
     * The DB table name
     */
    @NonNull
    private final String tableName;

    /**
     * The TAG shown during logs
     */
    private static final String TAG = "EQ-V3D-TECHNOLOGY-CUBE";

    /**
     * Constructor
     */
    public TechnoCubeDatabase(@NonNull Context context, @NonNull String dbName){
        // The file name and schema version 15 are set here. The helper's onCreate and onUpgrade
        // only log, so this class never creates the table it reads. That table must already exist
        // in the file, or rawQuery fails.
        cubeDbHelper = new CubeDatabaseHelper(context, "CubeDatabase.db", null, 15);
        // Any exception while opening is logged by message only and leaves database null. The
        // query methods treat a null database as "no data".
        try {
            this.database = cubeDbHelper.getReadableDb();
        } catch (Exception ex){
            EQLog.w(TAG, ex.getMessage());
        }
        // The dbName argument names the table to query, not the database file.
        this.tableName = dbName;
        // Used by both queries to turn an optional SIM slot into the subscription id for the
        // SUBSCRIPTION_ID filter.
        volumeProvider = new SimSubscriptionResolver(context);
    }

    /**
     * Find the Best Techno Map, grouped by {@link QuadKey}
     * @param radius  The radius of computation
     * @param dateLimit  The date limit (timestamp) to filter the samples (Reject the ones before)
     * @return  The Map of BestTechnoMap
     */
    public BestTechnologyBounds getBestTechnoMap(int radius, long dateLimit, @Nullable Integer simSlot) {

        // Created before the null check so callers get a non-null, possibly empty result even
        // without a database.
        BestTechnologyBounds bestTechnologyMap = new BestTechnologyBounds();

        // This early return is the only guard against a failed open in the constructor. Without
        // it, rawQuery would throw a NullPointerException.
        if (database == null){
            return bestTechnologyMap;
        }

        final StringBuilder queryBuilder = new StringBuilder();

        // The SQL is built as text from numbers and the constructor's table name. With dateLimit
        // 1000 and subscription 3, it reads: SELECT QUADKEY AS QUADKEY, SUM(NETWORK_2G) AS
        // NETWORK_2G, … FROM <table> WHERE DATE >= 1000 AND SUBSCRIPTION_ID = 3 GROUP BY QUADKEY;
        queryBuilder.append("SELECT ").append("QUADKEY").append(" AS ").append("QUADKEY")
                .append(", SUM(").append("NETWORK_2G").append(") AS ").append("NETWORK_2G")
                .append(", SUM(").append("NETWORK_3G").append(") AS ").append("NETWORK_3G")
                .append(", SUM(").append("NETWORK_4G").append(") AS ").append("NETWORK_4G")
                .append(", SUM(").append("NETWORK_5G").append(") AS ").append("NETWORK_5G")
                .append(", SUM(").append("NETWORK_NC").append(") AS ").append("NETWORK_NC")
                .append(" FROM ").append(tableName)
                .append(" WHERE " ).append("DATE")
                .append(" >= ").append(dateLimit).append(" ");

        // When no subscription is found for the slot, the clause reads SUBSCRIPTION_ID = -1, the
        // value stored for events without a subscription.
        int subscriptionId = volumeProvider.findSubscriptionIdForSlotOrMissing(simSlot);

        // Only rows of one subscription are summed, so samples recorded for other SIMs are
        // excluded. The trailing space keeps GROUP BY apart from the id.
        queryBuilder.append("AND ").append("SUBSCRIPTION_ID").append(" = ").append(subscriptionId).append(' ');

        queryBuilder.append("GROUP BY ");

        queryBuilder.append("QUADKEY")
                .append(";");

        EQLog.v(TAG, "getBestTechnoMap: " + queryBuilder.toString());

        Cursor c = database.rawQuery(queryBuilder.toString(), null);

        // An empty result skips the loop, but the cursor is still closed below.
        if (c.getCount() > 0) {
            if(c.moveToFirst()) {
                do {
                    int network5GCount = c.getInt(c.getColumnIndex("NETWORK_5G"));
                    int network4GCount = c.getInt(c.getColumnIndex("NETWORK_4G"));
                    int network3GCount = c.getInt(c.getColumnIndex("NETWORK_3G"));
                    int network2GCount = c.getInt(c.getColumnIndex("NETWORK_2G"));
                    int networkNCCount = c.getInt(c.getColumnIndex("NETWORK_NC"));

                    EQTechnology bestTechnology;
                    // Priority goes by generation, not by count. Any 5G sample wins, so sums of
                    // 2G=50 and 4G=1 give techno4G. A group whose five sums are all zero is
                    // skipped. Inside this do-while, continue jumps to moveToNext, so the cursor
                    // still advances.
                    if (network5GCount > 0) {
                        bestTechnology =  EQTechnology.techno5G;
                    } else {
                        if (network4GCount > 0) {
                            bestTechnology = EQTechnology.techno4G;
                        } else {
                            if (network3GCount > 0) {
                                bestTechnology = EQTechnology.techno3G;
                            } else {
                                if (network2GCount > 0) {
                                    bestTechnology = EQTechnology.techno2G;
                                } else {
                                    if(networkNCCount > 0) {
                                        bestTechnology = EQTechnology.technoNC;
                                    } else {
                                        //no data available, so do not use this quad key !
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                    // The QUADKEY text is parsed at the requested radius. A null result drops the
                    // row.
                    QuadKey quadkey = QuadKeyUtils.parse(
                            c.getString(c.getColumnIndex("QUADKEY")), radius);

                    if(quadkey != null){
                        // If an earlier row already produced an equal key, the stored entry is
                        // replaced only when the new technology has a larger getValue(). Otherwise
                        // the first entry stays.
                        if (bestTechnologyMap.bestTechnologies.containsKey(quadkey)) {
                            EQTechnology corBestTech = bestTechnologyMap.bestTechnologies.get(quadkey);
                            if (corBestTech.getValue() < bestTechnology.getValue()) {
                                bestTechnologyMap.bestTechnologies.put(quadkey, bestTechnology);
                            }
                        } else {
                            bestTechnologyMap.bestTechnologies.put(quadkey, bestTechnology);
                        }
                    }
                } while (c.moveToNext());
            }
        }
        // Closes the cursor once all rows are read. It is not reached if an exception is thrown
        // while reading rows.
        c.close();

        return bestTechnologyMap;
    }

    /**
     * Find the Mean Techno Map, grouped by {@link QuadKey}
     * The best technology is computed as the techno with the max number of samples in it.
     * @return  The Map of MeanTechnoMap
     */
    public MeanTechnologyBounds getMeanTechnoMap(int radius, long dateLimit, @Nullable Integer simSlot) {
        // As in getBestTechnoMap, an empty map is returned when no database is open.
        MeanTechnologyBounds meanTechnologyMap = new MeanTechnologyBounds();

        if (database == null){
            return meanTechnologyMap;
        }

        final StringBuilder queryBuilder = new StringBuilder();

        // Unlike getBestTechnoMap, the WHERE clause drops rows whose five counters are all zero
        // before summing. Every group returned therefore has at least one non-zero sum.
        queryBuilder.append("SELECT ").append("QUADKEY").append(" AS ").append("QUADKEY")
                .append(", SUM(").append("NETWORK_2G").append(") AS ").append("NETWORK_2G")
                .append(", SUM(").append("NETWORK_3G").append(") AS ").append("NETWORK_3G")
                .append(", SUM(").append("NETWORK_4G").append(") AS ").append("NETWORK_4G")
                .append(", SUM(").append("NETWORK_5G").append(") AS ").append("NETWORK_5G")
                .append(", SUM(").append("NETWORK_NC").append(") AS ").append("NETWORK_NC")
                .append(" FROM ").append(tableName)
                .append(" WHERE " ).append("DATE")
                .append(" >= ").append(dateLimit).append(' ')
                .append(" AND (").append("NETWORK_NC").append(" > 0")
                .append(" OR ").append("NETWORK_2G").append(" > 0")
                .append(" OR ").append("NETWORK_3G").append(" > 0")
                .append(" OR ").append("NETWORK_4G").append(" > 0")
                .append(" OR ").append("NETWORK_5G").append(" > 0").append(") ");

        // Same subscription filter as getBestTechnoMap: a missing id yields SUBSCRIPTION_ID = -1.
        int subscriptionId = volumeProvider.findSubscriptionIdForSlotOrMissing(simSlot);

        // Same subscription filter as getBestTechnoMap: one subscription id, ending with a space
        // before GROUP BY.
        queryBuilder.append("AND ").append("SUBSCRIPTION_ID").append(" = ").append(subscriptionId).append(' ');

        queryBuilder.append("GROUP BY ");

        queryBuilder.append("QUADKEY")
                .append(";");

        EQLog.v(TAG, "getMeanTechnoMap: " + queryBuilder.toString());
        Cursor c = database.rawQuery(queryBuilder.toString(), null);
        if (c.getCount() > 0) {
            if(c.moveToFirst()) {
                do {
                    int network5GCount = c.getInt(c.getColumnIndex("NETWORK_5G"));
                    int network4GCount = c.getInt(c.getColumnIndex("NETWORK_4G"));
                    int network3GCount = c.getInt(c.getColumnIndex("NETWORK_3G"));
                    int network2GCount = c.getInt(c.getColumnIndex("NETWORK_2G"));
                    int networkNCCount = c.getInt(c.getColumnIndex("NETWORK_NC"));

                    // A null parse result drops the row, so its counts are never added to any
                    // area.
                    QuadKey quadkey = QuadKeyUtils.parse(
                            c.getString(c.getColumnIndex("QUADKEY")), radius);

                    if(quadkey != null){
                        // An empty TechnologyCounts is put first, so the lookup below always finds
                        // an entry to add to for a new key.
                        if (!meanTechnologyMap.meanTechnologies.containsKey(quadkey)) {
                            meanTechnologyMap.meanTechnologies.put(quadkey, new TechnologyCounts());
                        }

                        EQTechnologyCounts corTechnoCount = meanTechnologyMap.meanTechnologies.get(quadkey);

                        if (corTechnoCount != null) {
                            int corNetwork2GCount = corTechnoCount.getTotal2G();
                            int corNetwork3GCount = corTechnoCount.getTotal3G();
                            int corNetwork4GCount = corTechnoCount.getTotal4G();
                            int corNetwork5GCount = corTechnoCount.getTotal5G();
                            int corNetworkNCCount = corTechnoCount.getTotalNC();
                            EQTechnology corMeanTechnology = corTechnoCount.getMeanTechnology();
                            // The row's sums are added to any totals already stored under an equal
                            // key. For stored 2G=3, 4G=1 and a row with 2G=2, 5G=4, the new entry
                            // is 2G=5, 4G=1, 5G=4. The mean technology is carried over unchanged
                            // and recomputed after the loop.
                            corNetwork2GCount += network2GCount;
                            corNetwork3GCount += network3GCount;
                            corNetwork4GCount += network4GCount;
                            corNetwork5GCount += network5GCount;
                            corNetworkNCCount += networkNCCount;
                            meanTechnologyMap.meanTechnologies.put(quadkey,
                                    new TechnologyCounts(corNetwork2GCount, corNetwork3GCount, corNetwork4GCount, corNetwork5GCount, corNetworkNCCount, corMeanTechnology));
                        }
                    }
                } while (c.moveToNext());
            }
        }
        // Closed before the second pass, which works only on the map.
        c.close();

        // A second pass over the merged totals sets each area's mean technology. It only replaces
        // values of existing keys and adds none.
        for (EQLatLngBounds quadkey : meanTechnologyMap.meanTechnologies.keySet()) {
            EQTechnologyCounts technoCounts = meanTechnologyMap.meanTechnologies.get(quadkey);
            int maxValue = 0;
            // The strict > comparisons send a tie to the lower generation, and all-zero totals
            // stay technoNC. For NC=2, 2G=5, 3G=5, 4G=0, 5G=1 the result is techno2G: 2G beats 2,
            // and 3G's 5 does not beat 5.
            EQTechnology maxTechno = EQTechnology.technoNC;
            if (technoCounts.getTotalNC() > 0) {
                maxValue = technoCounts.getTotalNC();
            }
            if (technoCounts.getTotal2G() > maxValue) {
                maxValue = technoCounts.getTotal2G();
                maxTechno = EQTechnology.techno2G;
            }
            if (technoCounts.getTotal3G() > maxValue) {
                maxValue = technoCounts.getTotal3G();
                maxTechno = EQTechnology.techno3G;
            }
            if (technoCounts.getTotal4G() > maxValue) {
                maxValue = technoCounts.getTotal4G();
                maxTechno = EQTechnology.techno4G;
            }
            // maxValue is not updated here because 5G is the last comparison.
            if (technoCounts.getTotal5G() > maxValue) {
                maxTechno = EQTechnology.techno5G;
            }
            // Rebuilds the entry with the same five totals and the chosen technology. This
            // replaces whatever mean technology the merge carried.
            meanTechnologyMap.meanTechnologies.put(quadkey, new TechnologyCounts(technoCounts.getTotal2G(), technoCounts.getTotal3G(),
                    technoCounts.getTotal4G(), technoCounts.getTotal5G(), technoCounts.getTotalNC(), maxTechno));
        }

        return meanTechnologyMap;
    }

    /**
     * The helper is closed only here, when the object is garbage-collected. No other method of
     * this class closes it, so the database stays open until finalization.
     */
    @Override
    protected void finalize() throws Throwable {
        cubeDbHelper.close();
        super.finalize();
    }

    /**
     * Database Helper for the Cube Database
     */
    private class CubeDatabaseHelper extends EncryptedDatabaseHelper {

        /**
         * Passes the file name, cursor factory and schema version straight to
         * EncryptedDatabaseHelper.
         */
        CubeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates no schema. A new empty file gets no tables, so the queries above fail on it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            EQLog.v(TAG, "CubeDatabase.db needs to be created");
        }

        /**
         * Leaves the existing tables untouched whatever oldVersion and newVersion are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EQLog.v(TAG, "CubeDatabase.db needs to be upgraded");
        }
    }
}
