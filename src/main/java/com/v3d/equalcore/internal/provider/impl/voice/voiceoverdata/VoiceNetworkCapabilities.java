/*
 * Reads IMS, VoLTE and Wi-Fi calling state from TelephonyInternals and reduces it to plain
 * booleans, or to -1 for the feature value. Each of these queries returns a nullable value, and
 * null means the answer is unknown. Only isVoiceOverDataAvailable is fixed at construction; the
 * other methods query again on each call.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.utils.telephony.TelephonyInternals;

public class VoiceNetworkCapabilities {

    @NonNull
    private final TelephonyInternals telephonyInfo;
    /**
     * Computed once in the constructor, so later changes on the device do not change it.
     */
    private final boolean voiceOverDataAvailable;

    public VoiceNetworkCapabilities(@NonNull TelephonyManager telephonyManager) {
        this(new TelephonyInternals(telephonyManager));
    }

    @VisibleForTesting
    VoiceNetworkCapabilities(@NonNull TelephonyInternals telephonyInfo) {
        this.telephonyInfo = telephonyInfo;
        this.voiceOverDataAvailable = checkCapabilities();
    }

    /**
     * True when at least one IMS query and at least one VoLTE query give a non-null answer,
     * whatever their values.
     */
    private boolean checkCapabilities() {

        // At least one network to support VoLTE, and one to support IMS detection
        return (telephonyInfo.isImsCall() != null
                || telephonyInfo.isCurrentCallImsDetected() != null
                || telephonyInfo.isImsRegistered() != null) && (telephonyInfo.isVolteAvailable() != null
                || telephonyInfo.isVolteImsRegistered() != null);
    }

    public int getImsRegisteredFeature() {
        Integer imsFeature = telephonyInfo.getImsRegisteredFeature();
        return imsFeature != null ? imsFeature : -1;
    }

    /**
     * A true answer from any of the three IMS queries is enough; unknown counts as false.
     */
    public boolean isCurrentCallImsDetected() {
        Boolean isImsCall = telephonyInfo.isImsCall();
        if (isImsCall != null && isImsCall) {
            return true;
        }
        Boolean currentCallImsDetected = telephonyInfo.isCurrentCallImsDetected();
        Boolean imsRegistered = telephonyInfo.isImsRegistered();
        return (currentCallImsDetected != null && currentCallImsDetected)
                || (imsRegistered != null && imsRegistered);
    }

    public boolean isVoiceOverDataAvailable() {
        return voiceOverDataAvailable;
    }

    /**
     * isVolteAvailable decides whenever it is known, even when it is false and
     * isVolteImsRegistered would say true; if both are unknown the result is false.
     */
    public boolean isVolteImsRegistered() {
        Boolean voLteAvailable = telephonyInfo.isVolteAvailable();
        if (voLteAvailable != null) {
            return voLteAvailable;
        }
        Boolean volteImsRegistered = telephonyInfo.isVolteImsRegistered();
        if (volteImsRegistered != null) {
            return volteImsRegistered;
        }

        return false;
    }

    /**
     * An unknown answer counts as Wi-Fi calling being unavailable.
     */
    public boolean isWifiCallingAvailable() {
        Boolean wificall = telephonyInfo.isWifiCallingAvailable();
        if (wificall != null)
            return wificall;

        return false;
    }
}
