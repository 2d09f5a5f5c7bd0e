/*
 * Keep this order, since moving a constant changes what an EnumConverter code means.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Source of a location. Ordered as EnumConverter codes them.
 */
public enum EQLocationProvider {
    UNKNOWN,
    NETWORK,
    GPS,
    GPS_ASSISTED,
    USER,
    CELLREF,
    FUSED
}
