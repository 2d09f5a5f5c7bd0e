/*
 * Folds one grouped volume row from the cursor into an ApplicationsDataUsage, updating both the
 * per-date history item and the overall totals. Rows that share a DATE update a single history
 * item. WiFi rows go to the WiFi counters, and every other generation goes to the mobile counters
 * keyed by roaming state.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.read;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.applicationstatistics.ApplicationDataUsageItem;
import com.v3d.equalcore.external.manager.applicationstatistics.ApplicationsDataUsage;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.services.application.statistics.convert.NetworkTypeMapper;

import java.util.Date;

import net.sqlcipher.Cursor;

public class ApplicationsDataUsageReader {

    /**
     * Converts cube values to generation and roaming state.
     */
    @NonNull
    private final NetworkTypeMapper converter = new NetworkTypeMapper();

    /**
     * Build volume model.
     *
     * @param cursor            SQLite cursor
     * @param alias             Column alias
     * @param result            Result
     */
    @NonNull
    public ApplicationsDataUsage readVolume(@NonNull Cursor cursor, @NonNull String alias, @NonNull ApplicationsDataUsage result) {
        long timestamp = cursor.getLong(cursor.getColumnIndex("DATE"));
        Date date =  new Date(timestamp);
        // Reuses the item already stored for this date so that rows for the same day with a
        // different bearer or roaming state add up. For example, a WiFi row of 500 and a mobile
        // row of 300 on one date end up in one item.
        ApplicationDataUsageItem aggregate = result.getVolumeHistory().get(date);
        if (aggregate == null) {
            aggregate = new ApplicationDataUsageItem();
        }

        int cubeGeneration = cursor.getInt(cursor.getColumnIndex("AGGREGATE_BEARER"));
        EQNetworkGeneration generation = converter.toGeneration(cubeGeneration);
        int roaming = converter.toRoamingState(cursor.getInt(cursor.getColumnIndex("ROAMING")));

        long totalDownloaded = cursor.getLong(cursor.getColumnIndex(alias));

        if (generation == EQNetworkGeneration.WIFI) {
            aggregate.addWifi(totalDownloaded);
            result.addWifiBytes(totalDownloaded);
        } else {
            aggregate.addMobileUsageForRoaming(roaming, totalDownloaded);
            result.addMobileUsage(roaming, totalDownloaded, generation);
        }

        // Stored back on every row, which is what saves a newly created item into the history.
        result.getVolumeHistory().put(date, aggregate);
        return result;
    }
}
