/*
 * The state of the WiFi radio and its connection, with UNKNOWN first.
 */
package com.v3d.equalcore.external.manager.result.enums;

public enum EQWiFiStatus {
    UNKNOWN,
    DISABLED,
    SEARCHING,
    CONNECTED,
    DISCONNECTED
}
