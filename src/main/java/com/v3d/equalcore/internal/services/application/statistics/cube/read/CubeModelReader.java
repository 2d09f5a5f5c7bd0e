/*
 * Turns the current row of a statistics cursor into an ApplicationStatisticsCubeModel. The stored
 * bearer, parsing method and roaming codes are mapped through NetworkTypeMapper, and three groups
 * of numbered percentile columns are read into arrays. read only reads the row the caller has
 * positioned the cursor on; it does not move the cursor. The two optional subscription ids decide
 * whether the four background and foreground volumes are kept or replaced by 0.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube.read;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.services.application.statistics.convert.NetworkTypeMapper;

import net.sqlcipher.Cursor;

class CubeModelReader {

    private NetworkTypeMapper converter = new NetworkTypeMapper();

    /**
     * Looks up every column by name on each call and passes the values to the model constructor in
     * its parameter order, so the order of arguments here must follow that constructor.
     */
    @NonNull public ApplicationStatisticsCubeModel read(@NonNull Cursor cursor,
                                                        @Nullable Integer nSimSubId,
                                                        @Nullable Integer n2SimSubId) {
        int subscriptionId = cursor.getInt(cursor.getColumnIndex("SUBSCRIPTION_ID"));
        EQNetworkGeneration generation = converter.toGeneration(cursor.getInt(
                cursor.getColumnIndex("AGGREGATE_BEARER")));
        // Volumes are kept only for the matching subscription or for WiFi; otherwise they are zeroed
        boolean volumes = nSimSubId == null || (n2SimSubId != null && subscriptionId == n2SimSubId)
                || (generation == EQNetworkGeneration.WIFI);
        return new ApplicationStatisticsCubeModel(
                converter.toRadioType(cursor.getInt(cursor.getColumnIndex("PARSING_METHOD"))),
                cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")),
                cursor.getString(cursor.getColumnIndex("APP_NAME")),
                cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION")),
                converter.toRoamingState(cursor.getInt(cursor.getColumnIndex("ROAMING"))),
                generation,
                cursor.getLong(cursor.getColumnIndex("DATE")),
                cursor.getLong(cursor.getColumnIndex("DATE"))
                        + cursor.getLong(cursor.getColumnIndex("MEASURE_TIME")),
                cursor.getString(cursor.getColumnIndex("SUBSCRIBER_ID")),
                subscriptionId,
                volumes ? cursor.getLong(cursor.getColumnIndex("DOWNLOADED_BACKGROUND_VOLUME")) : 0,
                volumes ? cursor.getLong(cursor.getColumnIndex("UPLOADED_BACKGROUND_VOLUME")) : 0,
                volumes ? cursor.getLong(cursor.getColumnIndex("DOWNLOADED_FOREGROUND_VOLUME")) : 0,
                volumes ? cursor.getLong(cursor.getColumnIndex("UPLOADED_FOREGROUND_VOLUME")) : 0,
                cursor.getInt(cursor.getColumnIndex("DURATION")),
                cursor.getInt(cursor.getColumnIndex("LAUNCHES")),
                readUsagePercentiles(cursor),
                cursor.getInt(cursor.getColumnIndex("DOWNLOAD_DATA_ACTIVITY_TIME")),
                cursor.getInt(cursor.getColumnIndex("UPLOAD_DATA_ACTIVITY_TIME")),
                cursor.getLong(cursor.getColumnIndex("VOLUME_DOWNLOADED")),
                cursor.getLong(cursor.getColumnIndex("VOLUME_UPLOADED")),
                cursor.getLong(cursor.getColumnIndex("SCREEN_ON_DOWNLOADED_VOLUME")),
                cursor.getLong(cursor.getColumnIndex("SCREEN_ON_UPLOADED_VOLUME")),
                cursor.getDouble(cursor.getColumnIndex("MAXIMUM_DOWNLOAD_THROUGHPUT")),
                cursor.getDouble(cursor.getColumnIndex("MAXIMUM_UPLOAD_THROUGHPUT")),
                readDownloadPercentiles(cursor),
                readUploadPercentiles(cursor));
    }

    /**
     * Reads PERCENTILE_UPLOAD_0 through PERCENTILE_UPLOAD_9, in that order, into a ten-entry
     * array. The download reader below follows the same pattern.
     */
    @NonNull private int[] readUploadPercentiles(@NonNull Cursor cursor) {
        int[] percentiles = new int[10];
        for (int i = 0; i < 10; i++) {
            percentiles[i] = cursor.getInt(cursor.getColumnIndex("PERCENTILE_UPLOAD_" + i));
        }
        return percentiles;
    }

    /**
     * Reads only six usage columns, PERCENTILE_USAGE_0 to PERCENTILE_USAGE_5, so usage arrays have
     * six entries.
     */
    @NonNull private int[] readUsagePercentiles(@NonNull Cursor cursor) {
        int[] percentiles = new int[6];
        for (int i = 0; i < 6; i++) {
            percentiles[i] = cursor.getInt(cursor.getColumnIndex("PERCENTILE_USAGE_" + i));
        }
        return percentiles;
    }

    @NonNull private int[] readDownloadPercentiles(@NonNull Cursor cursor) {
        int[] percentiles = new int[10];
        for (int i = 0; i < 10; i++) {
            percentiles[i] = cursor.getInt(cursor.getColumnIndex("PERCENTILE_DOWNLOAD_" + i));
        }
        return percentiles;
    }
}
