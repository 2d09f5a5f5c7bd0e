/*
 * Maps the VoLTE setting by ordinal: 0 is ENABLED and 1 is DISABLED.
 */
package com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.enums;

/**
 * VoLTE switch of the user; the ordinal is the value of the "voicecall_type" setting
 */
public enum VoLteUserPreference {
    ENABLED,
    DISABLED,
    NOT_AVAILABLE
}
