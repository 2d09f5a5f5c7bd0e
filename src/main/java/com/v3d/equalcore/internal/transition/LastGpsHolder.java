/*
 * Keeps one process-wide copy of the most recent valid GPS reading. Callers get the shared
 * instance through getInstance, which creates it under a lock on first use, then store readings
 * with setGpsPart and read them back with getGpsPart.
 */
package com.v3d.equalcore.internal.transition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

/**
 * Holder of the latest known GPS coordinates
 */
public class LastGpsHolder {

    private static final Object lock = new Object();
    private static LastGpsHolder instance;
    @Nullable
    private EQGpsKpiPart gpsPart;

    private LastGpsHolder() {
    }

    /**
     * thread safe lazy instantiation of singleton
     *
     * @return the singleton instance
     */
    @NonNull
    public static LastGpsHolder getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LastGpsHolder();
            }
            return instance;
        }
    }

    @Nullable
    public EQGpsKpiPart getGpsPart() {
        return gpsPart;
    }

    public void setGpsPart(@NonNull EQGpsKpiPart gpsPart) {
        // Invalid readings are dropped, so the last valid part is kept. Until a valid one arrives,
        // getGpsPart returns null.
        if (gpsPart.isValid()) {
            this.gpsPart = gpsPart;
        }
    }
}
