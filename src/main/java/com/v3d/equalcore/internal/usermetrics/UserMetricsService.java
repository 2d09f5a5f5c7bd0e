/*
 * Manager that waits for the cube database before it creates any metric processor. start() only
 * registers a cube listener. When cubes are ready, the listener builds the bearer processor
 * through the factory, appends it to the list and starts every non-null entry. If the cube
 * database is not initialized, the service stops itself instead. stop() stops each processor in
 * the list, and startInternal() exposes the most recently created processor.
 */
package com.v3d.equalcore.internal.usermetrics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.FlagCriteria;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.cube.CubeProvider.CubeListener;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.usermetrics.processor.UserMetricsProcessor;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class UserMetricsService extends BaseManager<FlagCriteria> {

    private static final String TAG = "UserMetricsService";

    /**
     * KPI provider handed to the created processors
     */
    @NonNull
    private final KpiProviderService provider;

    /**
     * Each onCubesReady call appends one entry and then starts every entry in the list, including
     * entries that were started by earlier calls.
     */
    private ArrayList<UserMetricsProcessor> processors = new ArrayList<>();

    /**
     * Service constructor
     */
    public UserMetricsService(@NonNull Context ctx, @NonNull FlagCriteria config, @NonNull KpiProviderService provider) {
        super(ctx, config);
        this.provider = provider;
    }

    /**
     * Null until the cubes are ready, and also null if the factory returned none.
     */
    @Nullable
    private UserMetricsProcessor processor;

    /**
     * Returns the last processor created by the listener, or null when called before onCubesReady.
     */
    @Nullable
    public UserMetricsProcessor startInternal() {
        return processor;
    }

    @Override
    protected void start() {

        EQLog.v(TAG, "starting : UserMetrics");

        // processors are created once the cube database is ready
        final CubeListener cubeListener = new CubeListener() {
            @Override
            public void onCubesReady() {
                EQLog.v(TAG, "DB ready : starting : UserMetrics");
                try {
                    // type 0 is the bearer processor
                    processor = new BearerMetricProcessorFactory(CubeDatabaseManager.getInstance().getSdkCubeDatabase(), provider).createProcessor(0);
                    // A null from the factory is still added; the null check in the loop below
                    // skips it when starting.
                    processors.add(processor);
                    for (UserMetricsProcessor processor : processors) {
                        if (processor != null) {
                            processor.start();
                        }
                    }
                } catch (NotInitializedException e) {
                    EQLog.e(TAG, "Failed to create processors, stop the service");
                    // Passes no events, since the stop comes from a failure and not from a KPI
                    // event.
                    UserMetricsService.this.stop(null);
                }
            }

            // Database readiness alone triggers nothing; creation waits for the cubes.
            @Override
            public void onDatabaseReady(SQLiteDatabase db) {
            }
        };

        // Creation happens later, when the cube database calls back, and not inside start().
        CubeDatabaseManager.getInstance().getCubeDatabase().addListener(cubeListener);
    }

    @Override
    protected void stop(EQKpiEvents events) {
        EQLog.v(TAG, "stopping : UserMetrics");
        // Before the cubes are ready the list is empty, so stopping does nothing.
        for (UserMetricsProcessor processor : processors) {
            processor.stop();
        }
    }

    @Override
    public String getName() {
        return "UserMetrics";
    }
}
