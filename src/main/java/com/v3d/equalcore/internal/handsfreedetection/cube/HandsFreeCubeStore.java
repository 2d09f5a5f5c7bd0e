/*
 * Backs the hands-free cube with an SQLCipher table named HandsFreeDetectionCube, keyed by nine
 * HandsFreeCubeColumns dimensions with the hour-truncated DATE first and carrying the COUNT and
 * USE_DURATION metrics. Queries and deletions are wrapped in runnables and submitted to the
 * inherited executor, so the methods return at once and results arrive through callbacks on the
 * executor's thread. HandsFreeCubeAggregator forwards its inserts, reads and purges here.
 */
package com.v3d.equalcore.internal.handsfreedetection.cube;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.storage.cube.Predicate2;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * {@link HandsFreeDetectionModel} related cube table.
 */
public class HandsFreeCubeStore extends CubeTable {

    /**
     * Constructor.
     *
     * @param databaseProvider cube database
     */
    public HandsFreeCubeStore(SQLiteDatabase databaseProvider) {
        super(databaseProvider, "HandsFreeDetectionCube", 30L);
        // Runs during construction, so each instance has its dimensions and metrics set before the
        // aggregator stores or queries anything.
        setColumns(createTable(), getAggregates());
    }

    /**
     * List of columns
     *
     * @return a list of columns
     */
    List<Dimension> createTable() {
        List<Dimension> aggregates = new ArrayList<>(9);
        // DATE comes from dateHour, so rows are keyed per UTC hour rather than per day, and the
        // DELETE below compares against these hour-start values.
        aggregates.add(HandsFreeCubeColumns.dateHour);
        aggregates.add(HandsFreeCubeColumns.aggregateBearer);
        aggregates.add(HandsFreeCubeColumns.netState);
        aggregates.add(HandsFreeCubeColumns.proximity);
        aggregates.add(HandsFreeCubeColumns.userLocation);
        aggregates.add(HandsFreeCubeColumns.voiceCall);
        aggregates.add(HandsFreeCubeColumns.wifiStatus);
        aggregates.add(HandsFreeCubeColumns.handsFreeType);
        // SIM slot is one of the keys, so events from different slots are kept in separate rows.
        aggregates.add(HandsFreeCubeColumns.simSlot);
        return aggregates;
    }

    /**
     * List of cube metrics
     *
     * @return a list of metrics
     */
    List<Value> getAggregates() {

        List<Value> values = new ArrayList<>(2);
        values.add(HandsFreeCubeMetrics.count);
        values.add(HandsFreeCubeMetrics.useDuration);
        return values;
    }

    /**
     * Queries all {@link HandsFreeDetectionModel} models between two dates.
     *
     * @param startDate         starting date
     * @param endDate           ending date
     * @param callback          operation callback
     */
    public void queryModelsBetween(@Nullable final Long startDate,
                                   @Nullable final Long endDate,
                                   @NonNull final Predicate2<List<HandsFreeDetectionModel>> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Either date may be null; the aggregator's queryModels passes 0 as the start to
                // read everything up to its end date.
                List<HandsFreeDetectionModel> models = HandsFreeDetectionCubeQueries.queryHandsFreeModels(startDate,
                        endDate,
                        database,
                        getTableName(),
                        null);
                // The callback runs on the executor thread, and the boolean it returns is ignored.
                callback.test(models);
            }
        };

        // Returns before the query runs; the models reach the caller only through the callback.
        executor.submit(runnable);
    }

    /**
     * Deletes entries older than a given date from the cube.
     *
     * @param date          date
     * @param callback      operation callback.
     */
    public void deleteOlderThan(@Nullable final Long date, @Nullable final Predicate2<Boolean> callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String sqlQuery = "DELETE FROM " + getTableName() +
                        (date != null ? " WHERE DATE < " + date : "");
                EQLog.v("HandsFreeDetectionCube", sqlQuery);
                SQLiteStatement statement = database.compileStatement(sqlQuery);
                // True only when at least one row was removed; an empty table or no matching row
                // reports false.
                boolean deleted = statement.executeUpdateDelete() > 0;
                if (callback != null) {
                    callback.test(deleted);
                }
                statement.close();
            }
        };

        executor.submit(runnable);
    }

}
