package com.v3d.equalcore.external.manager.result.enums;

import java.io.Serializable;

/**
 * Network generation enumeration
 */
public enum EQNetworkGeneration implements Serializable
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
     * 3G network
     */
    NORM_3G,
    /**
     * 4G network
     */
    NORM_4G,
    /**
     * WiFi network
     */
    WIFI,
    /**
     * GSM
     */
    NORM_GSM,
    /*
     * 5G
     */
    NORM_5G,
}
