/*
 * The device's power source: UNKNOWN, AC or USB.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * What the device is plugged into.
 */
public enum EQBatteryPowerMode {
    UNKNOWN,
    AC,
    USB
}
