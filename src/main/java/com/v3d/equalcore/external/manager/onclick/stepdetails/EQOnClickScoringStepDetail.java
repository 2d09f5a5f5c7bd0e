/*
 * Scoring step settings: candidate URLs and parameters, direction, port, sockets, timeout, volume
 * and bit-rate settings.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * A scoring test against the best of a list of servers.
 */
public interface EQOnClickScoringStepDetail extends EQOnClickStepDetail {

    List<URL> getUrls();

    HashMap<String, String> getParameters();

    boolean isDownload();

    int getPort();

    int getSocketsNumber();

    int getTimeoutInMilliseconds();

    long getVolumeInBytes();

    /**
     * A boxed Integer, unlike the other settings, so it may be null.
     */
    Integer getMscoreModule();

    int getConstantBitRate();

    int getVariableBitRate();

    int getVariableBitRatePercentage();
}
