/*
 * Reads the aggregated cellular radio measures back from the encrypted cube database and turns
 * them into per-tile, per-generation averages. Each public getter picks one measure type and calls
 * queryResults. queryResults builds an SQL query filtered by date, resolved subscription and
 * measure type, and optionally by technology, then grouped by quadkey and technology. It folds the
 * resulting rows into tiles at the requested quadkey level and keeps a running sum and total for
 * each tile and generation. The value reported for each is sum divided by total. Any exception
 * ends the read and returns what was gathered up to that point.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.cube.EQCellularNetworkResults;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.results.CellularNetworkByGeneration;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.results.CellularNetworkByLocation;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.utils.quadkey.QuadKey;
import com.v3d.equalcore.internal.utils.quadkey.QuadKeyUtils;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the cube
 */

public class CellularNetworkCubeReader {

    /**
     * DBHelper
     */
    @NonNull
    private final CubeDatabaseHelper dbHelper;

    /**
     * Table name
     */
    @NonNull
    private final String tableName;

    /**
     * Turns the caller's subscription argument into the value that is compared with the
     * SUBSCRIPTION_ID column.
     */
    @NonNull
    private final SimSubscriptionResolver volumeHelper;

    public CellularNetworkCubeReader(@NonNull Context context, @NonNull String tableName) {
        // Opens "CubeDatabase.db" at schema version 15 with the default cursor factory (null). The
        // helper is kept for the reader's whole lifetime.
        dbHelper = new CubeDatabaseHelper(context, "CubeDatabase.db", null, 15);
        this.tableName = tableName;
        volumeHelper = new SimSubscriptionResolver(context);
    }

    /**
     * Database helper
     */
    private static class CubeDatabaseHelper extends EncryptedDatabaseHelper {

        /**
         * Constructor
         *
         * @param context  Application Context
         * @param name     Database Name
         * @param factory  CursorFactory
         * @param version  Database Version
         */
        CubeDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context, name, factory, version);
        }

        /**
         * Neither callback creates or changes any table; both only log. The table named in
         * tableName must therefore already exist in the file. If it does not, rawQuery throws and
         * queryResults returns an empty result.
         */
        @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
            EQLog.v("EQ-V3D-CELL-NETWORK-CUBE", "CubeDatabase.db needs to be created");
        }

        @Override public void onUpgrade(SQLiteDatabase database, int oldVers, int newVers) {
            EQLog.v("EQ-V3D-CELL-NETWORK-CUBE", "CubeDatabase.db needs to be upgraded");
        }
    }

    /**
     * Get snr for a spatial request
     *
     */
    public @NonNull EQCellularNetworkResults getSnrResults(final int quadkeyLevel, final long fromDate, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... generation){
        // The three public getters differ only in the measure type they pass. Passing no
        // generations, or a null array, means every technology is included.
        return queryResults(CellularNetworkDimensions.CellularNetworkDimensionType.SNR, quadkeyLevel, fromDate, subscriptionId, generation);
    }

    /**
     * Get servedSignal for a spatial request
     */
    public @NonNull EQCellularNetworkResults getServedSignalResults(final int quadkeyLevel, final long fromDate, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... generation){
        return queryResults(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_SIGNAL, quadkeyLevel, fromDate, subscriptionId, generation);
    }

    /**
     * Get servedQuality for a spatial request
     *
     * @return the SQ values for each quadKey
     */
    public @NonNull EQCellularNetworkResults getServedQualityResults(final int quadkeyLevel, final long fromDate, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... generation){
        return queryResults(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_QUALITY, quadkeyLevel, fromDate, subscriptionId, generation);
    }

    private EQCellularNetworkResults queryResults(final @NonNull CellularNetworkDimensions.CellularNetworkDimensionType type, final int quadkeyLevel, final long fromDate, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... generation) {
        final CellularNetworkByLocation results = new CellularNetworkByLocation();
        // Holds a running [sum, total] pair for each tile and generation. It is kept apart from
        // results so the average can be recomputed when more rows arrive for the same tile.
        final Map<QuadKey, Map<EQNetworkGeneration, double[]>> totals = new HashMap<>();
        Cursor cursor;
        //generation == null if all;
        try{
            final SQLiteDatabase db  = dbHelper.getReadableDb();
            // dateDimension writes DATE as UTC start-of-day milliseconds. So a fromDate that falls
            // mid-day leaves out that day's bucket and keeps only later days.
            String sql = "SELECT QUAD_KEY AS QUAD_KEY, TECHNO AS TECHNO, SUM(SUM) AS SUM_VALUE, SUM(TOTAL) AS TOTAL_VALUE FROM " + tableName +
                    " WHERE DATE >= "+fromDate+" ";
            // The argument is resolved through the slot resolver before it is written into the
            // filter. A null result is written as -1, the value stored without a subscription.
            final int interfaceSubscriptionId = volumeHelper.findSubscriptionIdForSlotOrMissing(subscriptionId);
            sql = sql + "AND " + "SUBSCRIPTION_ID" + " = " + interfaceSubscriptionId + ' ';
            // TYPE holds the measure ordinal written by typeDimension: SERVED_SIGNAL is 0,
            // SERVED_QUALITY 1 and SNR 2.
            sql = sql + "AND TYPE = " + type.ordinal() + " ";
            // Each requested generation adds one "TECHNO = ordinal" test to a single OR group
            // inside parentheses. For example, two generations produce (TECHNO = a OR TECHNO = b).
            if(generation!=null && generation.length>0) {
                String where= "";
                for(EQNetworkGeneration g : generation){
                    where = SqlUtils.appendOr(where, "TECHNO = "+g.ordinal());
                }
                sql = SqlUtils.appendAnd(sql, "("+where+") ");
            }
            // Grouping by the stored level-23 quadkey and technology sums every matching day into
            // one row per cell. Coarser tiles are formed afterwards in Java.
            sql+= "GROUP BY QUAD_KEY, TECHNO;";
            EQLog.v("EQ-V3D-CELL-NETWORK-CUBE","getValuesCellularNetworkMap: "+sql);
            cursor = db.rawQuery(sql, null);
            if(cursor.getCount()>0){
                if(cursor.moveToFirst()){
                    do{
                        double sumValue = cursor.getDouble(cursor.getColumnIndex("SUM_VALUE"));
                        double totalValue = cursor.getDouble(cursor.getColumnIndex("TOTAL_VALUE"));
                        int ordinal = cursor.getInt(cursor.getColumnIndex("TECHNO"));
                        // TECHNO holds the ordinal that technoDimension writes, so the
                        // EQNetworkGeneration order must stay fixed. An ordinal outside the enum's
                        // range throws, which ends the read.
                        EQNetworkGeneration currentGeneration = EQNetworkGeneration.values()[ordinal];

                        String quadKey = cursor.getString(cursor.getColumnIndex("QUAD_KEY"));
                        // Re-parses the stored quadkey at the requested level, so several stored
                        // cells can land on the same key and are merged below. A null key skips
                        // the row.
                        QuadKey key = QuadKeyUtils.parseQuadKey(quadKey, quadkeyLevel);
                        if(key!=null){
                            Map<EQNetworkGeneration, double[]> byGeneration = totals.get(key);
                            if(byGeneration == null) {
                                byGeneration = new HashMap<>();
                                totals.put(key, byGeneration);
                            }
                            double[] acc = byGeneration.get(currentGeneration);
                            if(acc == null) {
                                acc = new double[2];
                                byGeneration.put(currentGeneration, acc);
                            }
                            // Example: two rows for one tile and generation, with (SUM 10, TOTAL
                            // 2) and then (SUM 30, TOTAL 3). After the first row the value is 10/2
                            // = 5. After the second it is (10+30)/(2+3) = 8, which replaces the 5.
                            acc[0] += sumValue;
                            acc[1] += totalValue;
                            // If the accumulated total is zero, the double division gives NaN or
                            // infinity instead of throwing.
                            float value = (float) (acc[0] / acc[1]);
                            // Rows that map to the same key are merged into one entry. For a
                            // repeated generation under that key, the value is the weighted
                            // average of all rows read so far.
                            if(results.networksByBounds.containsKey(key)) {
                                // The existing per-generation map is updated in place; putting it
                                // back stores the same object again.
                                CellularNetworkByGeneration kpiMap = (CellularNetworkByGeneration) results.networksByBounds.get(key);
                                if(kpiMap!=null) {
                                    kpiMap.valuesByGeneration.put(currentGeneration, value);
                                    results.networksByBounds.put(key, kpiMap);
                                }
                            }else{
                                CellularNetworkByGeneration map = new CellularNetworkByGeneration();
                                map.valuesByGeneration.put(currentGeneration, value);
                                results.networksByBounds.put(key, map);
                            }
                        }

                    }while(cursor.moveToNext());
                }
            }
            cursor.close();
        }catch (Exception e){
            // Any failure, from opening the database to decoding a row, is only logged as a
            // warning. The partial results are then returned.
            EQLog.w("EQ-V3D-CELL-NETWORK-CUBE", e.getMessage());
        }
        return results;
    }

}
