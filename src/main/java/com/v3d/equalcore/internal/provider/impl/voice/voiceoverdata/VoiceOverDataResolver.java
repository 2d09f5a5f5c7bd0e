/*
 * Decides which voice-over-data type a call uses, based on the capabilities and, for a call in
 * progress, on the bearer network type.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;

public class VoiceOverDataResolver {

    @NonNull
    private final VoiceNetworkCapabilities capabilities;

    public VoiceOverDataResolver(@NonNull VoiceNetworkCapabilities voiceNetworkCapabilities) {
        this.capabilities = voiceNetworkCapabilities;
    }

    /**
     * Reports whether VoLTE and IMS queries are answerable, as fixed when the capabilities were
     * built, not whether VoLTE is registered.
     */
    public boolean isVoLteCapable() {
        return capabilities.isVoiceOverDataAvailable();
    }

    /**
     * Wi-Fi calling with IMS detected wins. Otherwise, IMS detection plus either VoLTE
     * registration or a 4G bearer gives VOLTE, and anything else gives CIRCUIT_CALL. For example,
     * Wi-Fi calling off, IMS detected, VoLTE unregistered and a 4G bearer give VOLTE, while a null
     * bearer in the same setup gives CIRCUIT_CALL.
     */
    VoiceOverDataType resolveByNetworkType(@Nullable EQNetworkType networkType) {
        logCapabilities();
        if (isWifiCallingAvailable() && isCurrentCallImsDetected()) {
            return VoiceOverDataType.VOWIFI;
        } else {
            boolean is4gConnected = networkType != null && networkType.getGeneration() == EQNetworkGeneration.NORM_4G;
            if ((capabilities.isVolteImsRegistered() && isCurrentCallImsDetected()) || (isCurrentCallImsDetected() && is4gConnected)) {
                return VoiceOverDataType.VOLTE;
            } else {
                return VoiceOverDataType.CIRCUIT_CALL;
            }
        }
    }

    /**
     * IMS detection is ignored here: Wi-Fi calling availability alone gives VOWIFI, and otherwise
     * VoLTE registration alone gives VOLTE.
     */
    public VoiceOverDataType resolveCurrentType() {
        logCapabilities();
        if (isWifiCallingAvailable()) {
            return VoiceOverDataType.VOWIFI;
        } else if (capabilities.isVolteImsRegistered()) {
            return VoiceOverDataType.VOLTE;
        }
        return VoiceOverDataType.CIRCUIT_CALL;
    }

    boolean isWifiCallingAvailable() {
        return capabilities.isWifiCallingAvailable();
    }

    boolean isCurrentCallImsDetected() {
        return capabilities.isCurrentCallImsDetected();
    }

    /**
     * Each value is queried again for the log, separately from the queries used for the decision.
     */
    private void logCapabilities() {
        EQLog.v("V3D-EQ-VOICE-SLM", "isWifiCallingAvailable() : " + capabilities.isWifiCallingAvailable()
                + ", isVoLTECapable() : " + capabilities.isVoiceOverDataAvailable() + ", isVolteImsRegistered() : " + capabilities.isVolteImsRegistered()
                + ", isCurrentCallImsDetected() : " + capabilities.isCurrentCallImsDetected()
                + ", getImsRegisteredFeature() : " + capabilities.getImsRegisteredFeature());
    }
}
