package com.v3d.equalcore.internal.scenario.step.voice.excluded;

/**
 * Status of a call end read from the fail reasons that the radio stack reports with its codes.
 */
public enum EQVoiceErrorCodeStatus {
    /** Every reason tells of a normal clearing. */
    CODE_NORMAL,
    /** At least one reason tells of a failure. */
    CODE_ERROR
}
