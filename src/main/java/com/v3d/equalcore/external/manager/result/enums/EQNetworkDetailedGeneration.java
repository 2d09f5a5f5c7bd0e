package com.v3d.equalcore.external.manager.result.enums;

import java.io.Serializable;

/**
 * Network detailed generation enumeration
 */
public enum EQNetworkDetailedGeneration implements Serializable
{
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * 2G network
     */
    NORM_2G,
    /**
     * 2G+ network
     */
    NORM_2GP,
    /**
     * 3G network
     */
    NORM_3G,
    /**
     * 3G+ network
     */
    NORM_3GP,
    /**
     * 4G network
     */
    NORM_4G,
    /**
     * 4G+ network
     */
    NORM_4GP,
    /**
     * WiFi network
     */
    WIFI,
    /**
     * GSM
     */
    NORM_GSM,
    /**
     * 5G
     */
    NORM_5G,
}
