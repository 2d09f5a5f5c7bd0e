/*
 * Keep this order, since moving a constant changes what EnumConverter's codes map to.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * State of the mobile data connection. Ordered as EnumConverter codes them.
 */
public enum EQDataStatus {
    UNKNOWN,
    CONNECTING,
    CONNECTED,
    SUSPENDED,
    DISCONNECTING,
    DISCONNECTED,
    DISABLED_BY_USER
}
