/*
 * Records into an EQNetworkKpiPart the network a voice call is carried on. Each updateNetworkType
 * call adds a timed event, and stopCollecting adds a closing event and then asks the part to
 * compute its time values.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

public class HandOverTracker {

    @NonNull
    private final EQNetworkKpiPart networkKpiPart;
    /**
     * Holds the last cellular type passed in, even while a VoWiFi event is recorded as WIFI;
     * stopCollecting reuses it for the closing event.
     */
    @Nullable
    private EQNetworkType currentNetworkType = null;

    public HandOverTracker(@NonNull KpiProviderService kpiProviderService, @NonNull EQNetworkKpiPart eqNetworkKpiPart) {
        this.networkKpiPart = eqNetworkKpiPart;
    }

    public void stopCollecting() {
        EQLog.v("V3D-EQ-VOICE-SLM", "stopCollectingHandOvers()");
        // No closing event is added if updateNetworkType was never called.
        if (currentNetworkType != null) {
            addHandOverEvent(currentNetworkType, System.currentTimeMillis());
        }
        networkKpiPart.computeTimeValues();
    }

    private void addHandOverEvent(@NonNull EQNetworkType networkTypeUntil, long timeStamp) {
        networkKpiPart.addEvent(networkTypeUntil, networkTypeUntil, timeStamp);
    }

    public void updateNetworkType(@NonNull VoiceOverDataType voOverDataType,
                                  @NonNull EQNetworkType kpiNetworkType,
                                  long timeStamp) {

        currentNetworkType = kpiNetworkType;

        if (voOverDataType == VoiceOverDataType.VOWIFI) {
            addHandOverEvent(EQNetworkType.WIFI, timeStamp);
        } else {
            addHandOverEvent(kpiNetworkType, timeStamp);
        }
    }
}
