package com.v3d.equalcore.internal.handsfreedetection.cube.storage;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionModel;

/**
 * Manager class for Hands Free Module using CUBE datastore
 *
 */
public class HandsFreeCubeAggregator {

    /**
     * Only the storage interface is kept; the config passed to the constructor is not stored.
     */
    @NonNull
    private final HandsFreeCubeUserInterface userInterface;

    public HandsFreeCubeAggregator(@NonNull HandsFreeConfig handsFreeConfig,
            @NonNull HandsFreeCubeUserInterface userInterface) {
        this.userInterface = userInterface;
    }

    /**
     * Fill the hands free cube with the data sent by the hands free detection module
     *
     * @param handsFreeModel : data sent by the hands free detection module
     */
    public void insertCubeModel(@NonNull HandsFreeDetectionModel handsFreeModel) {
        EQLog.v("HandsFreeCubeAggregator", "Cube Insertion status : " + handsFreeModel.toString());
        // During a voice call a copy is built through newBuilder() with the radio bearer
        // generation set explicitly. Any other status stores the model unchanged. Both paths pass
        // "DATE" to store().
        if (handsFreeModel.getCallStatus() == HandsFreeVoiceStatus.DURING_VOICE_CALL) {
            EQNetworkGeneration radioBearerGeneration = handsFreeModel.getRadioBearerGeneration();
            HandsFreeDetectionModel newHandsFreeDetectionModel = handsFreeModel.newBuilder()
                    .setRadioBearerGeneration(radioBearerGeneration).build();
            userInterface.store(newHandsFreeDetectionModel, "DATE");
        } else {
            userInterface.store(handsFreeModel, "DATE");
        }
    }
}
