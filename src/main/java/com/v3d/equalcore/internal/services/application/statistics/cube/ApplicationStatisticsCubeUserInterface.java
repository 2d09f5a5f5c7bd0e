/*
 * Builds the daily application-statistics cube. The constructor registers eight dimensions with a
 * day-resolution date and the same volume, usage and throughput value columns as the hourly cube,
 * then calls setColumns once. store logs each incoming event with its state at verbose level
 * before handing it to the base CubeTable. createTable is package-private and builds a fresh list
 * on each call.
 */
package com.v3d.equalcore.internal.services.application.statistics.cube;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class maintain the Cube table for the APPLICATION_STATISTICS_RESULT
 */
public class ApplicationStatisticsCubeUserInterface extends CubeTable {

    /**
     * Constructor
     * @param dbAccess Application to Manager to database access
     */
    public ApplicationStatisticsCubeUserInterface(@NonNull SQLiteDatabase dbAccess) {

        //Create Table with all dimensions
        super(dbAccess, "ApplicationStatisticsCubeUserInterface", 30L);
        // createTable runs from the constructor after super has returned. It only reads static
        // dimension fields, so it needs no instance state to be ready.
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
        values.addAll(ApplicationsStatisticsValues.Throughput.downloadPercentiles);
        values.addAll(ApplicationsStatisticsValues.Throughput.uploadPercentiles);

        //Create table
        setColumns(dimensions, values);
    }

    @Override
    public void store(CubeEvent cubeEvent, String state) {
        // Logging happens before delegating, so the event and state are recorded even if the base
        // store then throws.
        EQLog.v("EXAMPLECO-APP-STATS", "onNewResult(" + state + ", "+cubeEvent+")");
        super.store(cubeEvent, state);
    }

    /**
     * Get Interesting dimensions
     * @return Interesting dimensions
     */
    List<Dimension> createTable(){
        // Unlike the hourly cube, the date dimension here is dateDay, which truncates the begin
        // time to local midnight. Every event of one local day therefore gets the same DATE value.
        // Both date dimensions use the column name DATE.
        List<Dimension> list = new ArrayList<Dimension>(6);
        list.add(ApplicationsStatisticsDimensions.dateDay);
        list.add(ApplicationsStatisticsDimensions.packageVersion);
        list.add(ApplicationsStatisticsDimensions.appName);
        list.add(ApplicationsStatisticsDimensions.packageName);
        list.add(ApplicationsStatisticsDimensions.aggregateBearer);
        list.add(ApplicationsStatisticsDimensions.roaming);
        list.add(ApplicationsStatisticsDimensions.subscriberId);
        list.add(ApplicationsStatisticsDimensions.subscriptionId);
        return list;
    }

}
