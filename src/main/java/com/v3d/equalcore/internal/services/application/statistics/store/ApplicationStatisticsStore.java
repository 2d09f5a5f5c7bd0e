/*
 * Persists application usage records, already converted to CubeInsertionModel instances, into an
 * injected statistics cube, either one at a time or as a batch, always passing the same "DATE"
 * argument to the cube.
 */
package com.v3d.equalcore.internal.services.application.statistics.store;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.services.application.statistics.cube.ApplicationStatisticsCubeUserInterface;
import com.v3d.equalcore.internal.services.application.statistics.cube.insertion.CubeInsertionModel;

import java.util.List;

/**
 * Stores application usage data in the statistics cube
 */
public class ApplicationStatisticsStore {

    @NonNull
    private final ApplicationStatisticsCubeUserInterface store;

    public ApplicationStatisticsStore(@NonNull final ApplicationStatisticsCubeUserInterface store) {
        this.store = store;
    }

    public void saveEvent(@NonNull CubeInsertionModel model) {
        store.store(model, "DATE");
    }

    /**
     * Unlike saveEvent, this passes back the boolean from storeAll so the caller can see the
     * outcome of the batch.
     */
    public boolean saveEvents(@NonNull List<CubeInsertionModel> data) {
        return store.storeAll(data, "DATE");
    }
}
