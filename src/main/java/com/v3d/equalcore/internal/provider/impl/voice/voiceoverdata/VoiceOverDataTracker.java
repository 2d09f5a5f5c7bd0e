/*
 * Keeps the list of voice-over-data events for one call, in the order they were added. Each record
 * method resolves a VoiceOverDataType through VoiceOverDataResolver and appends it together with
 * the KPI event, the Wi-Fi state and a snapshot of the user's Wi-Fi calling and VoLTE preferences.
 * Other classes in this package read the list by position: VoiceKpiBearerUpdater uses its first
 * and last entries, and the classifier scans all of them, so insertion order is treated as time
 * order. Nothing in this class removes events.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStateChanged;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallState;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceUserSettings;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.ArrayList;

public class VoiceOverDataTracker {

    @NonNull
    private final VoiceOverDataResolver resolver;
    /**
     * Grows for the tracker's lifetime; nothing here clears it.
     */
    @NonNull
    private final ArrayList<VoiceCallEventWrapper> events;
    @NonNull
    private final UserPreferenceReader settings;

    public VoiceOverDataTracker(@NonNull VoiceOverDataResolver resolver, @NonNull UserPreferenceReader userPreferenceReader) {
        this.resolver = resolver;
        this.events = new ArrayList<>();
        this.settings = userPreferenceReader;
    }

    /**
     * Records an event with an optional KPI event; a null state is resolved the same way as a call
     * in progress.
     */
    public void recordCallState(
            long timeStamp,
            @Nullable EQKpiEventInterface kpiEvent,
            @Nullable EQWiFiKpiPart wiFiStatusKpiPart,
            @Nullable VoiceCallState state,
            @Nullable EQNetworkType bearerNetworkType
    ) {
        addEvent(timeStamp, kpiEvent, wiFiStatusKpiPart, resolveVoiceOverDataType(state, bearerNetworkType));
    }

    /**
     * Returns the live list, so callers see later additions and can modify it.
     */
    @NonNull
    public ArrayList<VoiceCallEventWrapper> getEvents() {
        return events;
    }

    /**
     * Same as recordCallState with no KPI event attached, so getActiveSubscriptionId never selects
     * entries added this way.
     */
    public void recordCallStateWithoutKpi(
            long timeStamp,
            @Nullable EQWiFiKpiPart wiFiStatusKpiPart,
            VoiceCallState state,
            @Nullable EQNetworkType bearerNetworkType
    ) {
        addEvent(timeStamp, null, wiFiStatusKpiPart, resolveVoiceOverDataType(state, bearerNetworkType));
    }

    /**
     * Scans in insertion order and returns the SIM subscription of the first
     * EQVoiceCallStateChanged event whose state is 2, or an empty value when none matches.
     */
    @NonNull
    public OptionalValue<Integer> getActiveSubscriptionId() {
        for (VoiceCallEventWrapper voiceCallEvent : events) {
            if (voiceCallEvent.getKpiEvent() instanceof EQVoiceCallStateChanged) {
                EQVoiceCallStateChanged voiceCallEventChanged = (EQVoiceCallStateChanged) voiceCallEvent.getKpiEvent();
                if (voiceCallEventChanged.getState() == 2) {
                    return new OptionalValue<>(voiceCallEventChanged.getSimIdentifier().getSubscriptionId());
                }
            }
        }
        return new OptionalValue<>();
    }

    /**
     * Only IDLE uses the capability-only resolution; every other state, null included, resolves by
     * bearer type.
     */
    public VoiceOverDataType resolveVoiceOverDataType(@Nullable VoiceCallState currentState, @Nullable EQNetworkType bearerNetworkType) {
        EQLog.e("V3D-EQ-VOICE-SLM", "getVoiceOverDataType with bearer network type = " + bearerNetworkType);
        if (currentState == VoiceCallState.IDLE) {
            return resolver.resolveCurrentType();
        } else {
            return resolver.resolveByNetworkType(bearerNetworkType);
        }
    }

    /**
     * The preferences are read on each call, so each event keeps the values that were current when
     * it was added.
     */
    public void addEvent(long timeStamp, @Nullable EQKpiEventInterface kpiEvent, @Nullable EQWiFiKpiPart wiFiStatusKpiPart, VoiceOverDataType voiceOverDataType) {
        events.add(new VoiceCallEventWrapper(
                timeStamp,
                kpiEvent,
                wiFiStatusKpiPart,
                voiceOverDataType,
                new VoiceUserSettings(settings.getWifiCallingOptionUserPreference(), settings.getWifiCallingUserPreference(), settings.getVoLteUserPreference())
        ));
        EQLog.v("V3D-EQ-VOICE-SLM", "Add event, voice type : " +
                voiceOverDataType +
                ", wfc user enabled: " + settings.getWifiCallingUserPreference()
                + ", wfc prefs : " + settings.getWifiCallingOptionUserPreference()
                + ", volte user pref : " + settings.getVoLteUserPreference()
                + ",  wifi status : " + (wiFiStatusKpiPart != null ? (Object) wiFiStatusKpiPart.getStatus() : "null"));
    }
}
