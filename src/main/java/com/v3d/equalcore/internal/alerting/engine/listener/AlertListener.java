/*
 * Callbacks without arguments; the implementer has to fetch the new volume, voice or battery data
 * itself.
 */
package com.v3d.equalcore.internal.alerting.engine.listener;

/**
 * Told by the alerting cubes when they have stored new data.
 */
public interface AlertListener {

    void onNewVolumeData();

    void onNewVoiceData();

    void onNewBatteryData();
}
