/*
 * Answers yes/no questions about an ordered list of voice call events: whether any event used
 * VoLTE or VoWiFi, whether any VoLTE user preference was DISABLED, whether VoWiFi was directly
 * followed by a circuit-switched call, and whether the SSID changed. Each check scans in order and
 * stops at its first match, and an empty list gives false.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.VoLteUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

import java.util.ArrayList;

public class VoiceOverAnalyzer {

    public boolean hasVoLte(ArrayList<VoiceCallEventWrapper> events) {
        for (VoiceCallEventWrapper eventWrapper : events) {
            if (eventWrapper.getVoiceOverDataType().equals(VoiceOverDataType.VOLTE)) {
                return true;
            }
        }
        return false;

    }

    public boolean hasVoLteDisabled(ArrayList<VoiceCallEventWrapper> events) {
        for (VoiceCallEventWrapper eventWrapper : events) {
            if (eventWrapper.getUserSettings().getVoLteUserPreference() == VoLteUserPreference.DISABLED) {
                return true;
            }
        }
        return false;
    }

    public boolean hasVoWifi(@NonNull ArrayList<VoiceCallEventWrapper> events) {
        for (VoiceCallEventWrapper eventWrapper : events) {
            if (eventWrapper.getVoiceOverDataType().equals(VoiceOverDataType.VOWIFI)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only adjacent pairs count: [VOLTE, VOWIFI, CIRCUIT_CALL] returns true, while [VOWIFI, VOLTE,
     * CIRCUIT_CALL] returns false.
     */
    public boolean hasVoWifiToCircuitSwitch(ArrayList<VoiceCallEventWrapper> events) {
        VoiceOverDataType previousType = null;
        for (VoiceCallEventWrapper eventWrapper : events) {
            if (previousType != null) {
                if (previousType.equals(VoiceOverDataType.VOWIFI) && eventWrapper.getVoiceOverDataType().equals(VoiceOverDataType.CIRCUIT_CALL)) {
                    return true;
                }
            }
            previousType = eventWrapper.getVoiceOverDataType();
        }

        return false;

    }

    public boolean hasSsidChange(@NonNull ArrayList<VoiceCallEventWrapper> events) {
        // Events without Wi-Fi data are skipped, and the first non-null SSID becomes the
        // reference. A later event whose proto SSID is non-null and whose SSID differs returns
        // true, so SSIDs "A", "A", "B" return true at the third event.
        String protoSsid = null;
        for (VoiceCallEventWrapper wrapper : events) {
            EQWiFiKpiPart wifiKpi = wrapper.getWifiKpiPart();
            if (wifiKpi != null) {
                if (protoSsid == null) {
                    protoSsid = wifiKpi.getSsid();
                    continue;
                }
                if (wifiKpi.getProtoSsid() != null && !protoSsid.equals(wifiKpi.getSsid())) {
                    return true;
                }
            }
        }


        return false;
    }
}
