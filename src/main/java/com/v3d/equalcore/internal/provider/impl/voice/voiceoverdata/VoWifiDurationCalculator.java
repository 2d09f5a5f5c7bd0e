package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

import java.util.ArrayList;

public class VoWifiDurationCalculator {

    /**
     * Sums each gap whose earlier event is VOWIFI, so events must be in time order. For example,
     * VOWIFI@1000, VOLTE@4000, VOWIFI@6000 gives 3000. A trailing VOWIFI adds nothing, and a gap
     * whose earlier timestamp is 0 is skipped.
     */
    public int computeVoWifiDuration(@NonNull ArrayList<VoiceCallEventWrapper> events) {
        int voWifiDuration = 0;
        VoiceOverDataType previousEventType = null;
        long previousEventTimeStamp = 0;

        // When several events of wifi calling detected during the call, we want to add all durations into voWifiDuration
        // (i.e we want to sum delta in time for all wi-fi events)
        for (VoiceCallEventWrapper event : events) {
            if (previousEventType != null && (previousEventType == VoiceOverDataType.VOWIFI)
                    && (previousEventTimeStamp != 0)) {
                voWifiDuration += (event.getTimestamp() - previousEventTimeStamp);
            }
            previousEventType = event.getVoiceOverDataType();
            previousEventTimeStamp = event.getTimestamp();
        }

        return voWifiDuration;
    }
}
