/*
 * Three values, so a call can be left undecided with UNKNOWN rather than marked NO_KIT.
 */
package com.v3d.equalcore.internal.handsfreedetection.enums;

/**
 * Whether a hands-free kit was seen during a voice call.
 */
public enum HandsFreeVoiceKit {
    UNKNOWN,
    NO_KIT,
    KIT_DETECTED
}
