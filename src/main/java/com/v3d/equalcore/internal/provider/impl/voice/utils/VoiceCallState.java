/*
 * Lists call states whose ordinals are stored, so ACTIVE is 0 and IDLE is 5, and reordering them
 * changes saved codes.
 */
package com.v3d.equalcore.internal.provider.impl.voice.utils;

/**
 * State of a voice call, from the telephony call state or the radio logs. The first five follow
 * the radio's own order of call states; the ordinal is kept as the status code of a call.
 */
public enum VoiceCallState {
    ACTIVE,
    HOLD,
    DIAL,
    ALERT,
    INCOME,
    IDLE,
    OFFHOOK,
    TIMEOUT_IDLE,
    UNKNOWN
}
