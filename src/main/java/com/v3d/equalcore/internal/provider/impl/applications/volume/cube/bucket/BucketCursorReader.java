/*
 * Turns the current row of a database cursor into an ApplicationVolumeBucket. Columns are looked
 * up by name, and several integer codes pass through a NetworkTypeMapper. The percentile columns
 * are gathered into two ten-slot arrays. The time range is either the row's own begin and duration
 * or, when a pair is supplied, the pair's values. The cursor must already be positioned on a row;
 * this class never moves it.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.equalcore.internal.services.application.statistics.convert.NetworkTypeMapper;

/**
 * BucketCursorReader : used to transform a cursor with bucket attributes as data bases columns, into an
 * applicationBucket.
 */
public class BucketCursorReader  {


    /**
     * Created once per reader and reused for every row it converts.
     */
    private NetworkTypeMapper statisticsConverter ;

    public BucketCursorReader() {
        statisticsConverter = new NetworkTypeMapper();
    }

    public ApplicationVolumeBucket readBucket(@NonNull final Cursor cursor, @Nullable final Pair<Long, Long> networkBlackoutPeriod) {
        // The begin time is resolved before the bucket is built because the end time is computed
        // from it. For example, BEGIN_DATE 1000 with DURATION 60 gives 1000 to 1060. With a pair
        // of 5000 and 300, the range becomes 5000 to 5300 whatever the row holds.
        final long beginTimestamp = resolveBeginTime(cursor.getLong(cursor.getColumnIndex("BEGIN_DATE")), networkBlackoutPeriod);
        // Arguments follow the constructor's order, so APP_VERSION comes before APP_NAME; the
        // subscription id is always null here.
        return new ApplicationVolumeBucket(
                statisticsConverter.toNetworkClass(cursor.getInt(cursor.getColumnIndex("PARSING_METHOD"))),
                cursor.getString(cursor.getColumnIndex("PACKAGE_NAME")),
                cursor.getString(cursor.getColumnIndex("APP_VERSION")),
                cursor.getString(cursor.getColumnIndex("APP_NAME")),
                statisticsConverter.toSimState(cursor.getInt(cursor.getColumnIndex("FOREGROUND"))),
                statisticsConverter.toRoamingState(cursor.getInt(cursor.getColumnIndex("ROAMING"))),
                statisticsConverter.toGeneration(cursor.getInt(cursor.getColumnIndex("AGGREGATE_BEARER"))),
                statisticsConverter.toRadioType(cursor.getInt(cursor.getColumnIndex("DATA_ACTIVITY"))),
                cursor.getInt(cursor.getColumnIndex("SCREEN_ON")) == 1,
                cursor.getString(cursor.getColumnIndex("SUBSCRIBER_ID")),
                beginTimestamp,
                resolveEndTime(beginTimestamp,cursor.getLong(cursor.getColumnIndex("DURATION")),networkBlackoutPeriod),
                cursor.getLong(cursor.getColumnIndex("DOWNLOADED_VOLUME")),
                cursor.getLong(cursor.getColumnIndex("UPLOADED_VOLUME")),
                cursor.getLong(cursor.getColumnIndex("UPLOAD_DATA_ACTIVITY_TIME")),
                cursor.getLong(cursor.getColumnIndex("DOWNLOAD_DATA_ACTIVITY_TIME")),
                cursor.getDouble(cursor.getColumnIndex("MAX_THROUGHPUT_DL")),
                cursor.getDouble(cursor.getColumnIndex("MAX_THROUGHPUT_UL")),
                readDownloadPercentiles(cursor),
                readUploadPercentiles(cursor),
                null
        );
    }

    @NonNull
    private int[] readUploadPercentiles(final Cursor cursor) {
        // Reads the ten columns PERCENTILE_UPLOAD_0 to PERCENTILE_UPLOAD_9 in index order, so slot
        // i matches column suffix i.
        final int[] uploadPercentile = new int[10];
        for (int i = 0; i < uploadPercentile.length; i++) {
            uploadPercentile[i] = cursor.getInt(cursor.getColumnIndex("PERCENTILE_UPLOAD_"+i));
        }
        return uploadPercentile;
    }

    // When a period is given, its first value replaces the begin date.
    private long resolveBeginTime(long beginDate, @Nullable final Pair<Long, Long> networkBlackoutPeriod) {
        if(networkBlackoutPeriod!=null){
            return networkBlackoutPeriod.first;
        }
        return beginDate;
    }

    // When a period is given, its second value replaces the duration.
    private long resolveEndTime(final long beginTime, final long duration, @Nullable final Pair<Long, Long> networkBlackoutPeriod) {
        if(networkBlackoutPeriod!=null){
            return beginTime+networkBlackoutPeriod.second;
        }
        return beginTime + duration;
    }

    @NonNull
    private int[] readDownloadPercentiles(final Cursor cursor) {
        // Uses the same layout as the upload array, filled from PERCENTILE_DOWNLOAD_0 to
        // PERCENTILE_DOWNLOAD_9.
        final int[] downloadPercentile = new int[10];
        for (int i = 0; i < downloadPercentile.length; i++) {
            downloadPercentile[i] = cursor.getInt(cursor.getColumnIndex("PERCENTILE_DOWNLOAD_"+i));
        }
        return downloadPercentile;
    }
}
