/*
 * Defines the hourly application-statistics cube table. Its constructors name the table, pick
 * eight dimension columns with an hour-resolution date, and register a fixed list of volume, usage
 * and throughput value columns with the CubeTable base. The public constructor delegates to the
 * protected one, so a subclass can reuse the same column layout under another table name. All
 * column setup runs inside the constructor, after the super call, and ends with one setColumns
 * call.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class maintain the Cube table for the APPLICATION_STATISTICS_RESULT
 */
public class ApplicationStatisticsCube extends CubeTable {

    /**
     * Constructor
     * @param dbAccess Application to Manager to database access
     */
    public ApplicationStatisticsCube(@NonNull SQLiteDatabase dbAccess) {
        // Forwards to the protected constructor with a fixed table name, so both paths build the
        // identical column layout.
        this("ApplicationStatisticsCube", dbAccess);
    }

    /**
     * Get Interesting dimensions
     * @return Interesting dimensions
     */
    @NonNull
    private List<Dimension> createTable(){
        // Double-brace initialisation creates an anonymous ArrayList subclass whose initialiser
        // block adds the dimensions. The order here is the order handed to setColumns, and
        // dateHour places each event in the hour it began.
        List<Dimension> list = new ArrayList<Dimension>(8) {{
            add(ApplicationsStatisticsDimensions.dateHour);
            add(ApplicationsStatisticsDimensions.packageName);
            add(ApplicationsStatisticsDimensions.packageVersion);
            add(ApplicationsStatisticsDimensions.appName);
            add(ApplicationsStatisticsDimensions.aggregateBearer);
            add(ApplicationsStatisticsDimensions.roaming);
            add(ApplicationsStatisticsDimensions.subscriberId);
            add(ApplicationsStatisticsDimensions.subscriptionId);
        }};
        return list;
    }

    /**
     * protected constructor
     * @param dbName : db name
     * @param dbAccess : Application to Manager to database access
     */
    protected ApplicationStatisticsCube(@NonNull String dbName, @NonNull SQLiteDatabase dbAccess) {
        //Create Table with all dimensions
        super(dbAccess, dbName, 30L);
        // Dimensions are gathered first and values next. Both go to setColumns only at the end, so
        // the layout is set once from complete lists.
        List<Dimension> dimensions = createTable();

        //Create Data columns
        List<Value> values = new ArrayList<Value>(3);
        //Volume data
        values.add(ApplicationsStatisticsValues.Volume.uploadedForegroundVolume);
        values.add(ApplicationsStatisticsValues.Volume.downloadedForegroundVolume);
        values.add(ApplicationsStatisticsValues.Volume.uploadedBackgroundVolume);
        values.add(ApplicationsStatisticsValues.Volume.downloadedBackgroundVolume);
        values.add(ApplicationsStatisticsValues.Volume.measureTime);
        values.add(ApplicationsStatisticsValues.Volume.parsingMethod);

        //Usage data
        values.add(ApplicationsStatisticsValues.Usage.duration);
        values.add(ApplicationsStatisticsValues.Usage.launches);
        // addAll appends every percentile Value from the usage list at this point, so these
        // columns follow that list's own order.
        values.addAll(ApplicationsStatisticsValues.Usage.usagePercentiles);

        //Throughput
        values.add(ApplicationsStatisticsValues.Throughput.screenOnDownloadedVolume);
        values.add(ApplicationsStatisticsValues.Throughput.screenOnUploadedVolume);
        values.add(ApplicationsStatisticsValues.Throughput.volumeDownloaded);
        values.add(ApplicationsStatisticsValues.Throughput.maximumDownloadThroughput);
        values.add(ApplicationsStatisticsValues.Throughput.volumeUploaded);
        values.add(ApplicationsStatisticsValues.Throughput.maximumUploadThroughput);
        values.add(ApplicationsStatisticsValues.Throughput.downloadDataActivityTime);
        values.add(ApplicationsStatisticsValues.Throughput.uploadDataActivityTime);
        // Download percentiles are appended before upload percentiles. The ArrayList grows past
        // its initial capacity of 3 as needed.
        values.addAll(ApplicationsStatisticsValues.Throughput.downloadPercentiles);
        values.addAll(ApplicationsStatisticsValues.Throughput.uploadPercentiles);

        //Create table
        setColumns(dimensions, values);
    }
}
