/*
 * A two-valued connection state for a hands-free device, with no other data.
 */
package com.v3d.equalcore.internal.handsfreedetection.enums;

/**
 * Whether a hands-free device (headset, Bluetooth) has just connected or disconnected.
 */
public enum HandsFreeConnectionState {
    CONNECTED,
    DISCONNECTED
}
