/*
 * Aggregates volume usage as running totals per network type plus a per-day map of detail entries,
 * all read back through the alerting result interface.
 */
package com.v3d.equalcore.internal.alerting.cube.volume.usage;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.alerting.data.EQVolumeDetailsAlerting;
import com.v3d.equalcore.external.manager.alerting.data.EQVolumeResultAlerting;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VolumeUsageResult implements EQVolumeResultAlerting {

    public long totalMobileVolume = 0L;
    public long totalRoamingVolume = 0L;
    public long totalWiFiVolume = 0L;

    /**
     * The map is keyed by day Date, and the getter returns this same instance rather than a copy,
     * so callers see entries added later and can change the contents themselves.
     */
    public final Map<Date, EQVolumeDetailsAlerting> dayByDayUsage = new HashMap<>(7);

    @Override
    @NonNull
    public Map<Date, EQVolumeDetailsAlerting> getDayByDayUsage() {
        return dayByDayUsage;
    }

    @Override
    public long getTotalMobileVolumeInBytes() {
        return totalMobileVolume;
    }

    @Override
    public long getTotalRoamingVolumeInBytes() {
        return totalRoamingVolume;
    }

    @Override
    public long getTotalWiFiVolumeInBytes() {
        return totalWiFiVolume;
    }
}
