/*
 * Maps the Wi-Fi calling preference setting by ordinal: 0 is WIFI_ONLY, 1 is CELLULAR_PREFERRED
 * and 2 is WIFI_PREFERRED.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums;

/**
 * Wi-Fi calling preference of the user; the ordinal is the value of the "wifi_call_preferred" setting
 */
public enum WifiCallingOptionUserPreference {
    WIFI_ONLY,
    CELLULAR_PREFERRED,
    WIFI_PREFERRED,
    NOT_AVAILABLE
}
