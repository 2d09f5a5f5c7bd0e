/*
 * Shared helpers that turn raw NetworkStats codes into the values stored in snapshots, sending
 * each code they do not recognise to -1.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.source.parser.database;

import android.net.ConnectivityManager;

import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.SnapshotParser;

abstract class AbstractSummaryParser implements SnapshotParser
{

    /**
     * Only roaming codes 1 and 2 pass through. Any other value, such as 0 or 3, becomes -1.
     */
    int mapRoaming(int roaming)
    {
        switch (roaming)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Bucket states follow the same rule: 1 and 2 are kept and every other value maps to -1.
     */
    int mapState(int state)
    {
        switch (state)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Mobile becomes 0 and Wi-Fi becomes 1. Any other ConnectivityManager type, such as
     * TYPE_ETHERNET, becomes -1.
     */
    int mapNetworkType(int networkType)
    {
        switch (networkType)
        {
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            default:
                return -1;
        }
    }
}
