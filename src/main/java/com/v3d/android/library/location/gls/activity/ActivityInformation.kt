/*
 * Data record of one activity recognition result. It holds a status telling whether recognition
 * could run, the recognised activity type, its confidence and its timestamp.
 */
package com.v3d.android.library.location.gls.activity

/**
 * The user's activity as recognised at [time], with the recognition's [confidence] in percent.
 */
data class ActivityInformation(val connectionStatus: ConnectionStatus, val activityType: ActivityType, val confidence: Int, val time: Long) {

    enum class ConnectionStatus {
        SUCCESS, OS_DISABLED, SCENARIO_DISABLED, NOT_AVAILABLE, UNKNOWN
    }

    enum class ActivityType {
        IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL, TILTING, WALKING, RUNNING, UNKNOWN
    }
}
