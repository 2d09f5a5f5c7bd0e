/*
 * Callbacks for the stages of a shooter step: server selection, the URL chosen for a technology,
 * progress and the end of the transfer. Unlike the scoring listener, progress here carries no step
 * detail, only percent, bytes and activity time.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import java.net.URL;

/**
 * Told of the progress of a shooter step.
 */
public interface EQOnClickShooterStepListener {

    void onShooterServerSelectionStarted(EQOnClickShooterStepDetail stepDetail);

    void onShooterSelectedURL(EQNetworkDetailedGeneration technology, EQOnClickShooterStepDetail stepDetail, URL url, int serverSelectionStatus);

    void onShooterTransferProgress(int percent, long bytesTransferred, long activityTime);

    void onShooterTransferFinished();
}
