/*
 * Holds one bucket of volume usage, exposing mobile, roaming and Wi-Fi byte counts through the
 * alerting details interface.
 */
package com.v3d.equalcore.internal.alerting.cube.volume.usage;

import com.v3d.equalcore.external.manager.alerting.data.EQVolumeDetailsAlerting;

public class VolumeUsageDetails implements EQVolumeDetailsAlerting {

    /**
     * These are public mutable fields that callers fill directly, and each starts at zero bytes.
     */
    public long mobileVolume = 0L;
    public long roamingVolume = 0L;
    public long wifiVolume = 0L;

    @Override
    public long getMobileVolumeInBytes() {
        return this.mobileVolume;
    }

    @Override
    public long getRoamingVolumeInBytes() {
        return this.roamingVolume;
    }

    @Override
    public long getWiFiVolumeInBytes() {
        return this.wifiVolume;
    }
}
