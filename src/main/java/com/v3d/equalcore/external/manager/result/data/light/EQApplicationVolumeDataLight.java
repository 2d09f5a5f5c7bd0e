/*
 * A light record of one application's traffic: package, name and version, date and duration,
 * technology and roaming, upload and download volumes, start and end timestamps, an event id and
 * an int value.
 */
package com.v3d.equalcore.external.manager.result.data.light;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

public interface EQApplicationVolumeDataLight {
    String getPackageName();

    long getDate();

    long getDuration();

    EQNetworkGeneration getGeneration();

    long getUploadVolume();

    boolean isRoaming();

    long getDownloadVolume();

    String formatString();

    String getApplicationName();

    String getApplicationVersion();

    long getBeginTimestampInMillis();

    long getEndTimestampInMillis();

    int getIntValue();

    int getEventId();
}
