/*
 * Usage statistics of one application: its identity, launches, use time, technology and roaming.
 * For download and for upload separately, it gives the activity time, the average and maximum
 * throughput, and the volume split into background, foreground and screen-on parts.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

public interface EQApplicationStatisticsData {
    long getActivityTime();

    String getApplicationName();

    String getApplicationPackageName();

    String getApplicationVersion();

    /**
     * This date is a long, unlike the Date that EQCommonData returns.
     */
    long getDate();

    int getDownloadActivityTime();

    float getDownloadAverageThroughput();

    float getDownloadMaximumThroughput();

    long getDownloadVolume();

    long getDownloadVolumeInBackground();

    long getDownloadVolumeInForeground();

    long getDownloadVolumeInScreenOn();

    int getLaunches();

    int getRoaming();

    EQNetworkGeneration getTechnologyNetwork();

    long getTotalUseDuration();

    long getTotalVolume();

    int getUploadActivityTime();

    float getUploadAverageThroughput();

    float getUploadMaximumThroughput();

    long getUploadVolume();

    long getUploadVolumeInBackground();

    long getUploadVolumeInForeground();

    long getUploadVolumeInScreenOn();
}
