/*
 * Adds up, for each of eight quality levels, the seconds a video spent at that level.
 */
package com.v3d.equalcore.internal.kpi.part;

import java.io.Serializable;

/**
 * Time spent by a video at each quality level.
 */
public class VideoQualityPercentile implements Serializable {

    private static final long serialVersionUID = 1;

    /** Number of quality levels */
    private static final int LEVELS = 8;

    /** Seconds spent at each level */
    private final int[] mPercentile = new int[LEVELS];

    /**
     * Adds the time spent at a level; a level out of range goes to the nearest one
     */
    public void addVideoQualityPercentile(int level, long seconds) {
        // Clamps the level to the range 0 to 7: level 10 adds to index 7, and level -2 adds to
        // index 0.
        int index = Math.max(0, Math.min(LEVELS - 1, level));
        // The seconds are narrowed to int before they are added.
        mPercentile[index] += (int) seconds;
    }

    /**
     * Returns the live array, not a copy, so changes made by the caller alter this object's
     * counts.
     */
    public int[] getPercentile() {
        return mPercentile;
    }
}
