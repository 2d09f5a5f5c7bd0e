/*
 * Keep this order, since EnumConverter codes depend on each constant's position.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * State of a SIM card. Ordered as EnumConverter codes them.
 */
public enum EQSimStatus {
    UNKNOWN,
    ABSENT,
    NETWORK_LOCKED,
    PIN_REQUIRE,
    PUK_REQUIRE,
    READY
}
