/*
 * Twelve data-free constants, one per kind of identifier, from private and public IPs to the
 * device's Wi-Fi MAC and short code.
 */
package com.v3d.android.library.core.anonymous

/**
 * The KPI fields that may be exempted from anonymisation, see [KpiAnonymousFilter].
 */
enum class AnonymousFilter {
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
