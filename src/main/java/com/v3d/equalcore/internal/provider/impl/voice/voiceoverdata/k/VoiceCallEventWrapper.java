/*
 * Immutable record of one voice call observation: when it happened, the voice-over-data type, a
 * Wi-Fi KPI snapshot, the user's voice settings and an optional KPI event. ExtraCollectTask builds
 * them with a null KPI event, and VoiceOverAnalyzer reads their type, Wi-Fi part and settings.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataType;

public class VoiceCallEventWrapper {

    @Nullable
    private final EQKpiEventInterface kpiEvent;

    /**
     * Milliseconds since the epoch when built by ExtraCollectTask, which passes
     * System.currentTimeMillis().
     */
    private final long timestamp;

    @NonNull
    private final VoiceOverDataType voiceOverDataType;

    /**
     * May be null; VoiceOverAnalyzer.hasSsidChange skips events that have no Wi-Fi part.
     */
    @Nullable
    private final EQWiFiKpiPart wifiKpiPart;

    @NonNull
    private final VoiceUserSettings userSettings;

    public VoiceCallEventWrapper(long timestamp, @Nullable EQKpiEventInterface kpiEvent, @Nullable  EQWiFiKpiPart wifiKpiPart, @NonNull VoiceOverDataType type, @NonNull VoiceUserSettings voiceUserSettings) {
        this.timestamp = timestamp;
        this.kpiEvent = kpiEvent;
        this.wifiKpiPart = wifiKpiPart;
        this.voiceOverDataType = type;
        this.userSettings = voiceUserSettings;
    }

    @Nullable
    public EQKpiEventInterface getKpiEvent() {
        return kpiEvent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public VoiceOverDataType getVoiceOverDataType() {
        return voiceOverDataType;
    }

    @NonNull
    public VoiceUserSettings getUserSettings() {
        return userSettings;
    }

    @Nullable
    public EQWiFiKpiPart getWifiKpiPart() {
        return wifiKpiPart;
    }

    @Override
    public String toString() {
        // Used for log output; nested objects are rendered through their own toString.
        return "VoiceCallEventWrapper{" +
                "mTimestamp=" + timestamp +
                ", mVoiceOverDataType=" + voiceOverDataType +
                ", mKpiEventInterface=" + kpiEvent +
                ", mWiFiKpiPart=" + wifiKpiPart +
                ", mVoiceUserSettings=" + userSettings +
                '}';
    }
}
