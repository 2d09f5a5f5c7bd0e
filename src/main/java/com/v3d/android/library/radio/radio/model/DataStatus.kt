/*
 * Enum of mobile data connection states, including the user-disabled case.
 */
package com.v3d.android.library.radio.radio.model

/**
 * State of the mobile data connection.
 */
enum class DataStatus {
    UNKNOWN,
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    SUSPENDED,
    DISCONNECTING,
    DISABLED_BY_USER
}
