/*
 * Overwrites the start and end technology bearers of a voice KPI with the network type derived
 * from its start and end radio info, guided by the first and last recorded call events.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;
import com.v3d.equalcore.internal.utils.EnumConverter;

import java.util.ArrayList;

public class VoiceKpiBearerUpdater {

    public EQVoiceKpi updateTechnologyBearers(@NonNull EQVoiceKpi kpi, @NonNull ArrayList<VoiceCallEventWrapper> events) {
        // Lists with fewer than two events leave the KPI untouched.
        if (!events.isEmpty() && events.size() > 1) {
            VoiceCallEventWrapper firstEvent = events.get(0);
            VoiceCallEventWrapper lastEvent = events.get(events.size() - 1);

            // A leg that began or ended on VoWiFi keeps its existing bearer, as does one without
            // radio info. The same KPI object is changed in place and returned.
            if (!firstEvent.getVoiceOverDataType().equals(VoiceOverDataType.VOWIFI) && kpi.getRadioInfoStart() != null) {
                kpi.getTechnologyStart().setTechnologyBearer(
                        EnumConverter.NetworkGenerationConverter.generationToNetworkType(
                        kpi.getRadioInfoStart().getNetworkTechnology()
                ));
            }

            if (!lastEvent.getVoiceOverDataType().equals(VoiceOverDataType.VOWIFI) && kpi.getRadioInfoEnd() != null) {
                kpi.getTechnologyEnd().setTechnologyBearer(
                        EnumConverter.NetworkGenerationConverter.generationToNetworkType(
                        kpi.getRadioInfoEnd().getNetworkTechnology()
                ));
            }
        }

        return kpi;
    }
}
