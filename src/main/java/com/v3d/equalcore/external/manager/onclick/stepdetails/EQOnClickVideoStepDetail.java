/*
 * Video step: provider, video id and timeout.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * A video streaming step.
 */
public interface EQOnClickVideoStepDetail extends EQOnClickStepDetail {

    /**
     * Where the video is played from; the configuration gives its ordinal.
     */
    enum EQVideoProvider {
        /**
         * Since the configuration gives the ordinal, YOUTUBE must keep index 0.
         */
        YOUTUBE
    }

    EQVideoProvider getProvider();

    String getVideoId();

    int getTimeOut();
}
