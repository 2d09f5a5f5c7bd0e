/*
 * Sends a voice KPI only once both its GPS and radio extras are marked collected, wrapping it in a
 * ResultEnvelope and passing it to KpiDispatcher.finalizeTask. VoiceLocationCollector sets the GPS
 * flag and then calls sendIfComplete, so the call made after the second flag is set lets the send
 * through.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;

public class VoiceKpiSender {

    public void sendIfComplete(EQVoiceKpi internalVoiceEvent, @NonNull ManagerRegistry registry) {
        // While either flag is still false the KPI is only logged, not sent, so sending depends on
        // a later call after the missing part is marked collected.
        if (internalVoiceEvent.isExtraGpsCollected() && internalVoiceEvent.isExtraRadioCollected()) {
            checkAndSendKpi(internalVoiceEvent, registry);
        } else {
            EQLog.w("V3D-EQ-VOICE-SLM", "Wait for GPS collect (" + internalVoiceEvent.isExtraGpsCollected() +
                    ") or radio collect (" + internalVoiceEvent.isExtraRadioCollected() + ")");
        }
    }

    /**
     * Package private : used in test suite
     * @param internalVoiceEvent the complete voice event
     */
    @VisibleForTesting
    void checkAndSendKpi(EQVoiceKpi internalVoiceEvent, @NonNull ManagerRegistry registry) {
        EQLog.i("V3D-EQ-VOICE-SLM", "checkAndSendKpi(" + internalVoiceEvent + ")");
        // Create an Envelope with KPI voice result
        Bundle extras = new Bundle();
        // The envelope carries the KPI plus a Bundle whose only extra is "isResult" set to TRUE.
        extras.putSerializable("isResult", Boolean.TRUE);
        ResultEnvelope voiceResult = new ResultEnvelope(internalVoiceEvent, extras);
        // Send the voice result
        KpiDispatcher.finalizeTask(voiceResult, registry);
    }
}
