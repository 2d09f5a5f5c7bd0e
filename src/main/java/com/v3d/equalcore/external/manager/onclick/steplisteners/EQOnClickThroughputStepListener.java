/*
 * Callbacks for a throughput step: the file chosen for a network technology, the start of the
 * transfer with its file size, progress, the end, and latency updates. Only the selection call
 * carries the step detail.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;

/**
 * Told of the progress of a throughput step.
 */
public interface EQOnClickThroughputStepListener {

    void onSelectedFileToTransfer(EQNetworkDetailedGeneration technology, EQOnClickThroughputStepDetailTechnology stepDetail);

    void onTransferStart(long fileSize);

    void onTransferProgress(int percent, long bytesTransferred, long activityTime);

    void onTransferFinished();

    void onLatencyUpdate(int latency);
}
