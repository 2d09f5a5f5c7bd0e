/*
 * One day's bytes, split into mobile, roaming and Wi-Fi, each as a long.
 */
package com.v3d.equalcore.external.manager.alerting.data;

/**
 * The data volume of one day, by bearer.
 */
public interface EQVolumeDetailsAlerting {

    long getMobileVolumeInBytes();

    long getRoamingVolumeInBytes();

    long getWiFiVolumeInBytes();
}
