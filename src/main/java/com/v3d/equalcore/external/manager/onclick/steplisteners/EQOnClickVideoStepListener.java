/*
 * Callbacks for a video step: initial buffering time, buffering on and off, playback position,
 * picture size, quality changes and load progress with bytes transferred.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

/**
 * Told of the progress of a video step.
 */
public interface EQOnClickVideoStepListener {

    void onInitBuffering(long bufferingTime);

    void onVideoBuffering(boolean buffering, long time);

    void onVideoPlaying(int position, long duration);

    void onVideoSizeChanged(int width, int height);

    void onLoadProgress(int progress, long bytesTransferred, long duration);

    void onQualityChange(int quality);
}
