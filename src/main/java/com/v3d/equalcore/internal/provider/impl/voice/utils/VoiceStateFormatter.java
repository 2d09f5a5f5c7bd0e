/*
 * Turns audio mode and call state integers into "KEY;NAME" log strings, keeping the raw number for
 * any value it does not name.
 */
package com.v3d.equalcore.internal.provider.impl.voice.utils;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

/**
 * Readable forms of the audio mode and call state, for the logs
 */
public final class VoiceStateFormatter {

    private VoiceStateFormatter() {
    }

    public static String formatAudioMode(int mode) {
        switch (mode) {
            case AudioManager.MODE_NORMAL:
                return "AUDIO_MODE;NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "AUDIO_MODE;RINGTONE";
            case AudioManager.MODE_IN_CALL:
                return "AUDIO_MODE;IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "AUDIO_MODE;IN_COMMUNICATION";
            default:
                // An unnamed mode still logs, as its number: mode 5 gives "AUDIO_MODE;5".
                return "AUDIO_MODE;" + mode;
        }
    }

    /**
     * Uses the same KEY;VALUE scheme for the three telephony call states.
     */
    public static String formatCallState(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                return "CALL_STATE;IDLE";
            case TelephonyManager.CALL_STATE_RINGING:
                return "CALL_STATE;RINGING";
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return "CALL_STATE;OFFHOOK";
            default:
                // An unnamed state such as 7 logs as "CALL_STATE;7".
                return "CALL_STATE;" + state;
        }
    }
}
