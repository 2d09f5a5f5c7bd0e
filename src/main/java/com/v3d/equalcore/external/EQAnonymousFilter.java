/*
 * Listed by getAllFieldsNotAnonymised to name each identifier left readable in collected data.
 */
package com.v3d.equalcore.external;

/**
 * The KPI fields that the client may exempt from anonymisation.
 */
public enum EQAnonymousFilter {
    IP_PRIVATE,
    IP_PUBLIC,
    MSISDN,
    PHONE_NUMBER,
    UID,
    IMEI,
    IMSI,
    SSID,
    BSSID,
    ADVERTISING_ID,
    WIFI_DEVICE_MAC_ADDRESS,
    SHORT_CODE
}
