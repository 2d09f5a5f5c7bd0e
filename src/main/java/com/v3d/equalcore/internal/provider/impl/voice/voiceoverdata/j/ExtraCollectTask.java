/*
 * Builds one voice call event per run. Each run resolves the current voice-over-data type, fills a
 * fresh Wi-Fi KPI part and reads the three user preferences, then hands the event to the sink. The
 * event carries no KPI event and is stamped with wall-clock milliseconds. ExtraEventCollector
 * creates this task and runs it repeatedly on its scheduled executor.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.j;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.UserPreferenceReader;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataType;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceUserSettings;

class ExtraCollectTask implements Runnable {

    @NonNull
    private final VoiceOverDataResolver typeProvider;

    @NonNull
    private final KpiProviderService wifiProvider;

    @NonNull
    private final UserPreferenceReader preferences;

    @NonNull
    private final EventSink sink;

    ExtraCollectTask(@NonNull VoiceOverDataResolver typeResolver, @NonNull KpiProviderService wifiProvider, @NonNull UserPreferenceReader preferences, @NonNull EventSink sink) {
        this.sink = sink;
        this.preferences = preferences;
        this.wifiProvider = wifiProvider;
        this.typeProvider = typeResolver;
    }

    @Override
    public void run() {
        VoiceOverDataType type = typeProvider.resolveCurrentType();
        // Created fresh on each run and passed to fillKpi2; its status is also logged below.
        EQWiFiKpiPart wifiKpiPart = new EQWiFiKpiPart();

        // The null argument is the KPI event slot, which these periodic events leave empty.
        VoiceCallEventWrapper extraEvent = new VoiceCallEventWrapper(System.currentTimeMillis(),
                null, wifiProvider.fillKpi2(wifiKpiPart),
                type, new VoiceUserSettings(preferences.getWifiCallingOptionUserPreference(),
                preferences.getWifiCallingUserPreference(), preferences.getVoLteUserPreference()));

        sink.addEvent(extraEvent);
        // The log line reads the preferences again instead of reusing those stored in the event,
        // so it reports the settings as read at logging time.
        EQLog.i("V3D-EQ-VOICE-SLM", "Add extra event, voice type : " + type + ", wfc user enabled: " + preferences.getWifiCallingUserPreference()
                + ", wfc prefs : " + preferences.getWifiCallingOptionUserPreference() + ", volte user pref : " + preferences.getVoLteUserPreference() + ",  wifi status : " + wifiKpiPart.getStatus());
    }
}
