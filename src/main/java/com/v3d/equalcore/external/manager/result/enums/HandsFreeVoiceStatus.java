/*
 * Keep this order, since EnumConverter codes follow each constant's position.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Whether a hands-free kit was used during a call. Ordered as EnumConverter codes them.
 */
public enum HandsFreeVoiceStatus {
    UNKNOWN,
    WITHOUT_VOICE_CALL,
    DURING_VOICE_CALL
}
