/*
 * Adds time-bucket helpers to a CubeTable: timestamps are cut back to the start of their hour or
 * day, and the SQL type of the date column follows the aggregation mode.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.common;

import androidx.annotation.NonNull;

import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

import com.v3d.equalcore.internal.cube.CubeTable;

public class TbmAggregationTable extends CubeTable {

    protected TbmAggregationTable(SQLiteDatabase db, String pTableName, Long pRetentionMs) {
        super(db, pTableName, pRetentionMs);
    }


    protected long truncateTime(long pInDate, @NonNull TbmAggregationMode aggregationMode) {

        // Uses the default time zone. For example, 14:37:12.500 becomes 14:00:00.000, or
        // 00:00:00.000 that day in DAY mode; any mode but DAY truncates to the hour.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(pInDate);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (aggregationMode == TbmAggregationMode.DAY) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
        }

        return cal.getTimeInMillis();
    }

    protected long getCurrentTruncatedTime(@NonNull TbmAggregationMode hour) {
        return truncateTime(System.currentTimeMillis(), hour);
    }

    @NonNull
    protected String getDateColumnType(TbmAggregationMode aggregationMode) {
        // Only HOUR keeps the time of day, in a DATETIME column.
        String dateColumnType = "DATE";
        if (aggregationMode == TbmAggregationMode.HOUR) dateColumnType = "DATETIME";
        return dateColumnType;
    }
}
