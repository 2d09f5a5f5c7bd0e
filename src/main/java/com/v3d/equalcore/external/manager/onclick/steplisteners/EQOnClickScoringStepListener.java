/*
 * Callbacks for the stages of a scoring step: server selection starts, a URL is chosen for a
 * network technology, transfer progress is reported, and the transfer ends. The finishing call has
 * no arguments, so a listener that needs the step detail must keep it from an earlier call.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickScoringStepDetail;
import java.net.URL;

/**
 * Told of the progress of a scoring step.
 */
public interface EQOnClickScoringStepListener {

    void onScoringServerSelectionStarted(EQOnClickScoringStepDetail stepDetail);

    void onScoringSelectedURL(EQNetworkDetailedGeneration technology, EQOnClickScoringStepDetail stepDetail, URL url, int serverSelectionStatus);

    void onScoringTransferProgress(EQOnClickScoringStepDetail stepDetail, int percent, long bytesTransferred, long activityTime);

    void onScoringTransferFinished();
}
