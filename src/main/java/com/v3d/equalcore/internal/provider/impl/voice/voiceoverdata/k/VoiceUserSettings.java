/*
 * Holds the user's voice settings attached to a call event, of which only the VoLTE preference is
 * kept and exposed. VoiceOverAnalyzer.hasVoLteDisabled reads it through getVoLteUserPreference to
 * detect a DISABLED preference.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.VoLteUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingOptionUserPreference;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums.WifiCallingUserPreference;

public class VoiceUserSettings {

    private final VoLteUserPreference volteUserPreference;

    public VoiceUserSettings(@NonNull WifiCallingOptionUserPreference wifiCallingOptionPreference, WifiCallingUserPreference wifCallingPreference, VoLteUserPreference lteUserPreference) {
        this.volteUserPreference = lteUserPreference;
    }

    public VoLteUserPreference getVoLteUserPreference() {
        return this.volteUserPreference;
    }
}
