/*
 * Direction, plus a lookup from a network generation to that generation's transfer settings.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;

/**
 * A throughput (HTTP or FTP) step: one transfer for each network technology.
 */
public interface EQOnClickThroughputStepDetail extends EQOnClickStepDetail {

    boolean isDownload();

    /**
     * Takes an EQNetworkDetailedGeneration and returns the transfer for it.
     */
    EQOnClickThroughputStepDetailTechnology getStepDetail(EQNetworkDetailedGeneration technology);
}
