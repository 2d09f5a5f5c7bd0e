/*
 * The two WiFi bands reported: 2.4 GHz and 5 GHz.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Band of a WiFi network.
 */
public enum WiFiBand {
    BAND_2_4GHz,
    BAND_5GHz
}
