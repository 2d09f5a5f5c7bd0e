/*
 * Location state: disabled by the user, the OS or the server, success or error, or which providers
 * are on.
 */
package com.v3d.equalcore.external.manager.result.enums;

public enum EQLocationStatus {
    UNKNOWN,
    DISABLE_BY_USER,
    DISABLE_BY_OS,
    DISABLE_BY_SERVER,
    SUCCESS,
    ERROR,
    NOT_AVAILABLE,
    GPS_ONLY,
    NETWORK_ONLY,
    BOTH
}
