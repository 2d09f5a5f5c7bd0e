/*
 * Maps the bearer events recorded during a call to a numeric voice call type from 1 to 6. When the
 * resolver reports neither VoLTE capability nor Wi-Fi calling, it returns 1 without looking at the
 * events. Otherwise it flags which bearer kinds occurred and chooses the type by a fixed
 * precedence.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

import java.util.ArrayList;

public class VoiceCallTypeClassifier {

    @NonNull
    private final VoiceOverDataResolver resolver;

    public VoiceCallTypeClassifier(@NonNull VoiceOverDataResolver voNetworkTypeResolver) {
        this.resolver = voNetworkTypeResolver;
    }

    public int classifyVoiceCallType(
            long startCallTimeStamp, long previousEventTimeStamp, EQDirection userDirection, @NonNull ArrayList<VoiceCallEventWrapper> events) {
        // 1 is the fallback: it is returned when support is missing, or when no qualifying event
        // occurred and no IMS call is detected now.
        int voiceCallType = 1;

        if (resolver.isVoLteCapable() || resolver.isWifiCallingAvailable()) {

            boolean is2GEvent = false;
            boolean is4GEvent = false;
            boolean isVoWifiEvent = false;

            EQLog.v("V3D-EQ-VOICE-SLM", "VoLTE Events : " + events);
            for (VoiceCallEventWrapper event : events) {
                switch (event.getVoiceOverDataType()) {
                    // A circuit event counts only for an incoming call, when it is later than the
                    // call start, or when the start equals the previous event's timestamp. For
                    // example, an outgoing call starting at 1000, with a circuit event at 900 and
                    // a previous event at 800, ignores that event.
                    case CIRCUIT_CALL:
                        //2G VO ?
                        if (userDirection == EQDirection.INCOMING ||
                                event.getTimestamp() > startCallTimeStamp ||
                                startCallTimeStamp == previousEventTimeStamp) {
                            is2GEvent = true;
                        }
                        break;
                    case VOLTE:
                        // 4G IMS VoLTE registered and 4G VO ?
                        is4GEvent = true;
                        break;
                    case VOWIFI:
                        // 4G VoWifi ?
                        isVoWifiEvent = true;
                        break;
                }
            }
            // Precedence: Wi-Fi alone gives 5, and Wi-Fi with anything else gives 6. Without
            // Wi-Fi, VoLTE without a counted circuit event gives 3 and VoLTE with one gives 4.
            // With no Wi-Fi or VoLTE event, the result is 2 only if IMS is detected at
            // classification time.
            if (isVoWifiEvent && !is4GEvent && !is2GEvent) {
                // (5) 4G VoWifi
                voiceCallType = 5;
            } else {
                if (isVoWifiEvent) {
                    //Handover to VoWifi
                    //(6) transition from (3) or (4) to VoWifi
                    voiceCallType = 6;
                } else {
                    if (is4GEvent && !is2GEvent) {
                        //(3) 4G VoLTE
                        voiceCallType = 3;
                    } else {
                        if (is4GEvent) {
                            //Handover to 4G
                            //(4) transition from (3) to (1)
                            voiceCallType = 4;
                        } else {
                            if (resolver.isCurrentCallImsDetected()) {
                                //(2) 3G VoIMS or 4G non VoLTE Ims
                                voiceCallType = 2;
                            }
                        }
                    }
                }
            }
        } else {
            // VoIMS : unknown information
            EQLog.d("V3D-EQ-VOICE-SLM", "voLTE API not available");
        }

        return voiceCallType;
    }
}
