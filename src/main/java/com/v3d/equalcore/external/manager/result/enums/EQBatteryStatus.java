/*
 * The charging state: UNKNOWN, charging, discharging or full.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Charging state of the battery.
 */
public enum EQBatteryStatus {
    UNKNOWN,
    CHARGING,
    DISCHARGING,
    FULL
}
