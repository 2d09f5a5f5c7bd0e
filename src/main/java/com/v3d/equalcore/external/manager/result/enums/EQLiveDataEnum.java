/*
 * One constant for each EQLiveData getter; SIM covers both the single SIM and the list.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * What the client asks the live data for.
 */
public enum EQLiveDataEnum {
    BATTERY,
    LOCATION,
    RADIO,
    SIM,
    WIFI,
    WIFI_ACCESS_POINTS,
    GATEWAY,
    NETWORK_INFORMATION,
    NETWORK_TECHNOLOGY
}
