/*
 * Roaming choice with off, on and a Wi-Fi only value.
 */
package com.v3d.equalcore.external.manager;

public enum RoamingMode {
    OFF, ON, WIFI_ONLY
}
