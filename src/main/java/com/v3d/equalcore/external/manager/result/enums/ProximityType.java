/*
 * UNKNOWKN sits at position 0, NEAR at 1 and FAR at 2, matching EnumConverter's codes.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Reading of the proximity sensor. Ordered as EnumConverter codes them.
 */
public enum ProximityType {
    UNKNOWKN,
    NEAR,
    FAR
}
