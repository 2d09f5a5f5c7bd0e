/*
 * Inserting a constant shifts every later code, so a stored SPEAKER (4) would then be read back as
 * another kind.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Kind of hands-free kit. Stored by ordinal (EnumConverter reads it back with values()).
 */
public enum HandsFreeType {
    UNKNOWN,
    NONE,
    WIRED_HEADSET,
    BLUETOOTH_HEADSET,
    SPEAKER,
    BLUETOOTH_A2DP
}
