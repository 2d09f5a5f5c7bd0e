/*
 * Sums coverage durations from the cube table in the encrypted CubeDatabase.db for one
 * subscription, from a given date onward. The constructor opens a readable database and builds a
 * SimSubscriptionResolver that turns a SIM slot into the subscription id used in the WHERE clause.
 * If opening fails, database stays null and both query methods return newly constructed, unfilled
 * result objects. getCoverageResults sorts the grouped rows into buckets by network status and
 * generation, while getNetstatResults sorts them by raw netstat code. The helper is closed only in
 * finalize.
 */
package com.v3d.equalcore.internal.coverage;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.durations.CoverageDurations;
import com.v3d.equalcore.internal.durations.NetstatDurations;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read coverage cube
 */
public class CubeCoverageReader
{
    /** Logger Tag */
    private final static String TAG = "EQ-ACME-COVERAGE-CUBE";

    /** Database manager */
    @Nullable private SQLiteDatabase database;
    @NonNull private final CubeDatabase helper;
    /**
     * Concatenated straight into the SQL text of both queries, so it must be a valid table name.
     */
    @NonNull  private final String tableName;

    @NonNull
    private final SimSubscriptionResolver subscriptionResolver;

    /**
     * Local database manager for the cube
     */
    private class CubeDatabase extends EncryptedDatabaseHelper
    {
        /**
         * constructor
         *
         * @param context application context
         * @param name name of db
         * @param factory cursorFactory
         * @param version db version
         */
        CubeDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * onCreate and onUpgrade only log, so this helper never creates or migrates the schema;
         * the table must already exist in the file for the queries to succeed.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            EQLog.v(TAG, "CubeDatabase.db needs to be created");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            EQLog.v(TAG, "CubeDatabase.db needs to be upgraded");
        }
    }

    /**
     * Constructor
     * @param ctx context
     */
    public CubeCoverageReader(@NonNull Context ctx, @NonNull String tableName)
    {
        // Create cube table helper
        helper = new CubeDatabase(ctx, "CubeDatabase.db", null, 15);

        // Get database
        try {
            // Any exception is logged and swallowed, leaving database null for the lifetime of
            // this reader, because the connection is never retried.
            database = helper.getReadableDb();
        }catch(Exception e){
            EQLog.w(TAG, e.getMessage());
        }

        this.tableName = tableName;

        this.subscriptionResolver = new SimSubscriptionResolver(ctx);
    }

    /**
     * Sums coverage durations per technology since the given date
     * @return coverage durations
     */
    public CoverageDurations getCoverageResults(long olderThan, @Nullable Integer simSlot)
    {
        CoverageDurations toReturn = new CoverageDurations();

        if(database!=null) {

            // olderThan works as an inclusive lower bound: with olderThan = 1000, rows dated 1000
            // and later are summed.
            String query =
                    "SELECT NETSTAT AS NETSTAT, TECHNO AS TECHNO, SUM(DURATION) AS DURATION FROM " + tableName
                    + " WHERE DATE >= " + olderThan + " ";

            // When no subscription is found, the clause reads the rows stored without one (-1).
            int subscriptionId = subscriptionResolver.findSubscriptionIdForSlotOrMissing(simSlot);

            // Generate results
            query += "AND " + "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
            // Grouping yields one row per TECHNO/NETSTAT pair, with DURATION already summed across
            // all matching dates.
            query += "GROUP BY TECHNO, NETSTAT;"; // Note: Keep final semicolon !

            EQLog.v(TAG, "getCoverageResults: " + query);

            // Execute query
            Cursor c = database.rawQuery(query, null);

            // Collect results
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    // Gather data
                    long duration = c.getLong(c.getColumnIndex("DURATION"));
                    // TECHNO holds the EQNetworkGeneration ordinal written by technoRule, so
                    // values()[n] maps it back; an ordinal outside the enum's range throws.
                    EQNetworkGeneration generation = EQNetworkGeneration.values()[(int) c.getLong(c.getColumnIndex("TECHNO"))];
                    EQNetworkStatus status = EQNetworkStatus.getValue(c.getInt(c.getColumnIndex("NETSTAT")));

                    // Statuses that getValue does not recognise are skipped; inside a do-while,
                    // continue jumps to moveToNext, so the cursor still advances.
                    if(status == null){
                        continue;
                    }

                    // Apply collected data in sum related attribute
                    switch (status){
                        case HOME_NETWORK:
                        case ROAMING_NATIONAL:
                        case ROAMING_INTERNATIONAL:
                        case ROAMING:
                            // Home and roaming time is split by technology
                            switch (generation){
                                case NORM_2G:
                                    toReturn.duration2G += duration;
                                    break;
                                case NORM_3G:
                                    toReturn.duration3G += duration;
                                    break;
                                case NORM_4G:
                                    toReturn.duration4G += duration;
                                    break;
                                case NORM_5G:
                                    toReturn.duration5G += duration;
                                    break;
                                default:
                                    // Do nothing
                                    continue;
                            }
                            break;
                        // These statuses add to durationNCG whatever the technology, so a 2G row
                        // and a 5G row in SEARCHING both land there.
                        case NO_SERVICE:
                        case EMERGENCY_ONLY:
                        case SEARCHING:
                        case BUSY:
                        case DENIED:
                            toReturn.durationNCG += duration;
                            break;
                        default:
                            continue;
                    }

                    // Increase total
                    toReturn.totalDuration += duration;

                } while (c.moveToNext());
            }

            // Cleanup
            c.close();
        }

        // End
        return toReturn;
    }

    /**
     * Get coverage durations computed from netstat
     * @return NetstatDurations
     */
    public NetstatDurations getNetstatResults(long olderThan, @Nullable Integer simSlot)
    {
        // Uses the same query as getCoverageResults, but buckets rows by the raw netstat code
        // instead of the EQNetworkStatus enum.
        NetstatDurations toReturn = new NetstatDurations();

        if(database!=null) {

            String query =
                            "SELECT NETSTAT AS NETSTAT, TECHNO AS TECHNO, SUM(DURATION) AS DURATION FROM " + tableName
                            + " WHERE DATE >= " + olderThan + " ";

            // Generate results
            int subscriptionId = subscriptionResolver.findSubscriptionIdForSlotOrMissing(simSlot);
            query += "AND " + "SUBSCRIPTION_ID" + " = " + subscriptionId + " ";
            query += "GROUP BY TECHNO, NETSTAT;"; // Note: Keep final semicolon !

            EQLog.v(TAG, "getNetstatResults: " + query);

            // Execute query
            Cursor c = database.rawQuery(query, null);

            // Collect results
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    // Gather data
                    long duration = c.getLong(c.getColumnIndex("DURATION"));
                    EQNetworkGeneration generation = EQNetworkGeneration.values()[(int) c.getLong(c.getColumnIndex("TECHNO"))];
                    // Rows with netstat 8, -1 or 0 are never written by netstatRule, so they fall
                    // into the default case only if already present in the table.
                    long netstat = c.getLong(c.getColumnIndex("NETSTAT"));

                    // Apply collected data in sum related attribute
                    switch ((int) netstat){
                        // Codes 1 to 4 and 6 count as emergency time for any technology; 5 and 9
                        // count as home and 7 and 10 as roaming, only on 2G to 5G; every other
                        // code is skipped.
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            toReturn.emergencyDuration += duration;
                            break;
                        case 5:
                        case 9:
                            // A non-2G–5G generation hits continue, so the row is left out of both
                            // its bucket and the total.
                            switch (generation){
                                case NORM_2G:
                                case NORM_3G:
                                case NORM_4G:
                                case NORM_5G:
                                    toReturn.homeNetworkDuration += duration;
                                    break;
                                default:
                                    // Do nothing
                                    continue;
                            }
                            break;
                        case 7:
                        case 10:
                            switch (generation){
                                case NORM_2G:
                                case NORM_3G:
                                case NORM_4G:
                                case NORM_5G:
                                    toReturn.roamingDuration += duration;
                                    break;
                                default:
                                    // Do nothing
                                    continue;
                            }
                            break;
                        default:
                            continue;

                    }

                    // Increase total
                    toReturn.totalDuration += duration;

                } while (c.moveToNext());
            }

            // Cleanup
            c.close();
        }

        // End
        return toReturn;
    }

    /**
     * No explicit close method exists, so the helper stays open until the garbage collector
     * finalizes this reader.
     */
    @Override
    protected void finalize() throws Throwable {
        helper.close();
        super.finalize();
    }
}
