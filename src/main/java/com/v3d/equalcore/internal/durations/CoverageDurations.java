/*
 * Mutable holder that exposes coverage durations through EQCoverageResults. Each getter returns
 * its public field unchanged, and all fields start at 0.
 */
package com.v3d.equalcore.internal.durations;

import com.v3d.equalcore.external.manager.result.data.cube.EQCoverageResults;

public class CoverageDurations implements EQCoverageResults {

    public long duration2G = 0;
    public long duration3G = 0;
    public long duration4G = 0;
    public long duration5G = 0;
    public long durationNCG = 0;
    /**
     * Filled by whoever builds the result. No getter derives it from the per-technology fields, so
     * it can differ from their sum.
     */
    public long totalDuration = 0;

    @Override
    public long get2GDurationInMilliseconds() {
        return duration2G;
    }

    @Override
    public long get3GDurationInMilliseconds() {
        return duration3G;
    }

    @Override
    public long get4GDurationInMilliseconds() {
        return duration4G;
    }

    @Override
    public long get5GDurationInMilliseconds() {
        return duration5G;
    }

    @Override
    public long getNCGDurationInMilliseconds() {
        return durationNCG;
    }

    @Override
    public long getTotalDurationInMilliseconds() {
        return totalDuration;
    }
}
