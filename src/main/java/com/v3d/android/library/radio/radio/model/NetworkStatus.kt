/*
 * Enum of network registration states, separating home, national and international roaming, and
 * airplane mode.
 */
package com.v3d.android.library.radio.radio.model

/**
 * Registration status of the device on the mobile network.
 */
enum class NetworkStatus {
    UNKNOWN,
    NO_SERVICE,
    EMERGENCY_ONLY,
    SEARCHING,
    BUSY,
    HOME_NETWORK,
    DENIED,
    ROAMING,
    ROAMING_NATIONAL,
    ROAMING_INTERNATIONAL,
    AIRPLANE
}
