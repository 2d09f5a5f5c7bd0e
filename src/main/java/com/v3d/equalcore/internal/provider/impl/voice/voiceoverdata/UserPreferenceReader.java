/*
 * Reads the user's Wi-Fi calling, Wi-Fi calling option and VoLTE settings from Android's system
 * settings store and maps each stored integer onto an enum by ordinal. The public getters pass the
 * running SDK level into package-level readers, which take the level as a parameter so a caller
 * can choose which branch runs. Any of these yields NOT_AVAILABLE: a missing setting, an API level
 * below 17 for the two Settings.Global keys, or an integer outside the enum's ordinal range.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.VoLteUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingOptionUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingUserPreference;

/**
 * Wrapper for Settings.Global and Settings.System access
 */
public class UserPreferenceReader {

    /**
     * Resolver used for every settings lookup; it is set once at construction.
     */
    private final ContentResolver contentResolver;

    public UserPreferenceReader(@NonNull ContentResolver resolver) {
        contentResolver = resolver;
    }

    WifiCallingUserPreference readWifiCallingUserPreference(int sdkVer) {
        int status;
        // Settings.Global exists from API 17 (JELLY_BEAN_MR1), so older levels skip the lookup
        // entirely.
        if (sdkVer >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // getInt throws SettingNotFoundException when the key is absent or its value is
                // not an integer, and the catch turns that into NOT_AVAILABLE.
                status = Settings.Global.getInt(contentResolver, "wifi_call_enable");
            } catch (Settings.SettingNotFoundException err) {
                // this means not available on this device / os
                return WifiCallingUserPreference.NOT_AVAILABLE;
            }
        } else {
            status = WifiCallingUserPreference.NOT_AVAILABLE.ordinal();
        }

        WifiCallingUserPreference wifiCallingPreference;
        try {
            // The stored integer is used directly as an ordinal, so the enum's declaration order
            // must match the setting's values. A negative or too-large value, such as -1, throws
            // and falls back to NOT_AVAILABLE.
            wifiCallingPreference = WifiCallingUserPreference.values()[status];
        } catch (ArrayIndexOutOfBoundsException e) {
            wifiCallingPreference = WifiCallingUserPreference.NOT_AVAILABLE;//if unexpected value received
        }

        return wifiCallingPreference;
    }

    public WifiCallingUserPreference getWifiCallingUserPreference() {
        return readWifiCallingUserPreference(Build.VERSION.SDK_INT);
    }

    @NonNull
    public WifiCallingOptionUserPreference getWifiCallingOptionUserPreference() {
        return readWifiCallingOptionUserPreference(Build.VERSION.SDK_INT);
    }

    @NonNull
    WifiCallingOptionUserPreference readWifiCallingOptionUserPreference(int sdkVersion) {
        int status;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                status = Settings.Global.getInt(contentResolver, "wifi_call_preferred");
            } catch (Settings.SettingNotFoundException err) {
                return WifiCallingOptionUserPreference.NOT_AVAILABLE;
            }
        } else {//on unsupported versions, just put a standard status
            status = WifiCallingOptionUserPreference.NOT_AVAILABLE.ordinal();
        }

        WifiCallingOptionUserPreference wifiCallingPreference;
        try {
            wifiCallingPreference = WifiCallingOptionUserPreference.values()[status];
        } catch (ArrayIndexOutOfBoundsException e) {
            wifiCallingPreference = WifiCallingOptionUserPreference.NOT_AVAILABLE;//if unexpected value received
        }

        return wifiCallingPreference;
    }

    public VoLteUserPreference getVoLteUserPreference() {

        int status;
        try {
            // Unlike the two Wi-Fi calling keys, this lookup in Settings.System has no API level
            // check.
            status = Settings.System.getInt(contentResolver, "voicecall_type");
        } catch (Settings.SettingNotFoundException e) {
            return VoLteUserPreference.NOT_AVAILABLE;
        }

        VoLteUserPreference voLteUserPreference;
        try {
            voLteUserPreference = VoLteUserPreference.values()[status];
        } catch (ArrayIndexOutOfBoundsException e) {
            voLteUserPreference = VoLteUserPreference.NOT_AVAILABLE;//if unexpected value received
        }

        return voLteUserPreference;
    }
}
