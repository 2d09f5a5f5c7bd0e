/*
 * Per-technology transfer: the generation, URL, socket count, size and timeout; Serializable like
 * the step detail that returns it.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import java.io.Serializable;

/**
 * The transfer of a throughput step on one network technology.
 */
public interface EQOnClickThroughputStepDetailTechnology extends Serializable {

    EQNetworkDetailedGeneration getTechnology();

    String getStepUrl();

    int getNbSockets();

    int getSize();

    int getTimeOut();
}
