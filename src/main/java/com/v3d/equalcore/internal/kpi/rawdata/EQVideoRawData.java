/*
 * Extends the throughput sample with playback state: total length, buffering time, position,
 * quality, picture size and whether playback is buffering right now. Latency starts at -1 rather
 * than null, unlike the other throughput samples.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import androidx.annotation.Nullable;

/**
 * Progress of a video: loading, buffering and playing.
 */
public class EQVideoRawData extends EQThroughputRawData {

    private static final long serialVersionUID = 1;

    /** Length of the video in milliseconds */
    private Long mDuration;
    /** Time spent buffering in milliseconds */
    private Long mDurationBuffering;
    /** Playing position in milliseconds */
    private int mPosition;
    /**
     * Quality, width and height are wrappers and stay null until set, while position and the
     * buffering flag are primitives that start at 0 and false.
     */
    private Integer mQuality;
    private Integer mWidth;
    private Integer mHeight;
    private boolean mBuffering;

    /** A sample whose latency was not measured reads -1, as the video KPI aggregator takes it */
    public EQVideoRawData() {
        setLatency(-1L);
    }

    public Long getDuration() {
        return mDuration;
    }

    public void setDuration(@Nullable Long duration) {
        mDuration = duration;
    }

    public Long getDurationBuffering() {
        return mDurationBuffering;
    }

    /**
     * Takes a primitive, so once called the buffering time can no longer be reset to null;
     * getDurationBuffering returns null before the first call.
     */
    public void setDurationBuffering(long durationBuffering) {
        mDurationBuffering = durationBuffering;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public Integer getQuality() {
        return mQuality;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public Integer getWidth() {
        return mWidth;
    }

    public void setWidth(Integer width) {
        mWidth = width;
    }

    public Integer getHeight() {
        return mHeight;
    }

    public void setHeight(Integer height) {
        mHeight = height;
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    /**
     * Named setIsBuffering while the getter is isBuffering; both read and write the same flag.
     */
    public void setIsBuffering(boolean buffering) {
        mBuffering = buffering;
    }
}
