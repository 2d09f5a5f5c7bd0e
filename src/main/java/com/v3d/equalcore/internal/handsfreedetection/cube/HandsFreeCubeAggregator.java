package com.v3d.equalcore.internal.handsfreedetection.cube;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.storage.cube.Predicate2;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link HandsFreeDetectionModel} related cube aggregation logic.
 */
public class HandsFreeCubeAggregator {

    /**
     * Tag shared by the insertion callback's debug and warning logs.
     */
    private static final String LOG_TAG = "HandsFreeCubeAggregator";

    @NonNull
    private final HandsFreeCubeStore cubeStore;

    @NonNull
    private final InsertionCallback insertionCallback = new InsertionCallback();

    /**
     * Cube insertion callback, logging the cube operation result.
     */
    private class InsertionCallback extends CubeTable.Callback2 {

        /**
         * Logs only inserts that reported at least one row; a zero count stays silent, while the
         * base handler still runs first.
         */
        @Override
        public void onComplete(CubeEvent event, long count) {
            super.onComplete(event, count);
            if (count > 0) {
                EQLog.d(LOG_TAG, "Insertion succeeded into " + cubeStore.getTableName() + " of " +event);
            }
        }

        @Override
        public void onError(String message) {
            // Calls the base handler before logging the message as a warning.
            super.onError(message);
            EQLog.w(LOG_TAG, message);
        }
    }

    @NonNull
    private final HandsFreeConfig config;

    /**
     * Constructor.
     *
     * @param config configuration
     * @param cubeStore cube database
     */
    public HandsFreeCubeAggregator(@NonNull HandsFreeConfig config, @NonNull HandsFreeCubeStore cubeStore) {
        this.config = config;
        this.cubeStore = cubeStore;
    }

    /**
     * Inserts model into the cube database. During a voice call, the network generation is
     * replaced by the radio bearer generation; other models are inserted as they are.
     *
     * @param model    model to be inserted
     */
    public void insert(@NonNull HandsFreeDetectionModel model) {
        EQLog.v(LOG_TAG, "Cube Insertion status : " + model.toString());
        // During a voice call the stored copy carries the radio bearer generation in place of the
        // network generation; every other status is stored as given.
        if (model.getCallStatus() == HandsFreeVoiceStatus.DURING_VOICE_CALL) {
            EQNetworkGeneration generation = model.getRadioBearerGeneration();
            // "DATE" is the name shared by the date dimensions in HandsFreeCubeColumns.
            cubeStore.storeAsync(model.newBuilder().setNetworkGeneration(generation).build(), "DATE", insertionCallback);
        } else {
            cubeStore.storeAsync(model, "DATE", insertionCallback);
        }
    }


    /**
     * Queries all models up to the given date, with normalized network generations.
     *
     * @param date      ending date of the period specification
     * @param callback  operation callback
     */
    public                  void queryModels(@Nullable Long date, @NonNull final Predicate2<List<HandsFreeDetectionModel>> callback){

        // Starting at 0 takes every stored model up to date. The wrapper always returns false,
        // whatever the caller's callback returns.
        queryModelsBetween(0L, date, (Predicate2<List<HandsFreeDetectionModel>>)
                input -> {
                  callback.test(normalizeGenerations(input));
                    return false;
                });

    }

    /**
     * When the generation mode is 1, reports all listed cellular generations as GSM.
     *
     * @param models      database models
     * @return            input models, with modified network generations if the generation mode is 1
     */
    private List<HandsFreeDetectionModel> normalizeGenerations(List<HandsFreeDetectionModel> models) {
        // Any other mode returns the very same list, unchanged.
        if(config.getGenerationMode() == 1){
            List<HandsFreeDetectionModel> normalized = new ArrayList<>();
            // Keeps the input order and builds a new list. Only 2G, 3G, 4G, 5G and GSM become
            // NORM_GSM; every other generation passes through as it is.
            for(HandsFreeDetectionModel model : models){
                switch(model.getNetworkGeneration()){
                    case NORM_2G:
                    case NORM_3G:
                    case NORM_4G:
                    case NORM_5G:
                    // Falls into the empty default, so nothing more happens for these cases.
                    case NORM_GSM:{
                        model = model.newBuilder().setNetworkGeneration(EQNetworkGeneration.NORM_GSM).build();
                    }
                    default:{}
                }
                normalized.add(model);
            }
            return normalized;
        }
        return models;
    }

    /**
     * Queries all {@link HandsFreeDetectionModel} models between two dates.
     *
     * @param startDate starting date of the period specification
     * @param endDate   ending date of the period specification
     * @param callback  operation callback
     */
    public void queryModelsBetween(@Nullable Long startDate,
                                   @Nullable Long endDate,
                                   @NonNull Predicate2<List<HandsFreeDetectionModel>> callback) {
        cubeStore.queryModelsBetween(startDate, endDate, callback);
    }

    /**
     * Deletes all entries older than given date
     *
     * @param date date
     */
    public void deleteOlderThan(@Nullable Long date) {
        // Passes no callback, so whether any row was removed is not reported.
        cubeStore.deleteOlderThan(date, null);
    }

}
