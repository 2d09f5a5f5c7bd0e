/*
 * Maps the Wi-Fi calling switch by ordinal; unlike VoLTE, 0 means DISABLED.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums;

/**
 * Wi-Fi calling switch of the user; the ordinal is the value of the "wifi_call_enable" setting
 */
public enum WifiCallingUserPreference {
    DISABLED,
    ENABLED,
    NOT_AVAILABLE
}
