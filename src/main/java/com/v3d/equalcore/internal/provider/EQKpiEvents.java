/*
 * Lists every event a KPI provider can raise, each paired with a fixed numeric id; fromInt maps an
 * id read from the configuration or TBM data back to its event.
 */
package com.v3d.equalcore.internal.provider;

import androidx.annotation.Nullable;

/**
 * Events that the KPI providers raise, each with the id that the server configuration and the
 * TBM values use for it. The id is also the event's index in values().
 */
public enum EQKpiEvents {
    RADIO_UPDATED(0),
    RADIO_BEARER_CHANGED(1),
    RADIO_DATA_STATE_CHANGED(2),
    RADIO_RSSI_CHANGED(3),
    RADIO_NETSTAT_CHANGED(4),
    RADIO_LOCATION_CHANGED(5),
    AGGREGATE_BEARER_CHANGED(6),
    AGGREGATE_DATA_STATE_CHANGED(7),
    GPS_LOCATION_CHANGED(8),
    WIFI_STATUS_CHANGED(9),
    WIFI_RSSI_CHANGED(10),
    WIFI_SCAN_COMPLETED(11),
    BATTERY_STATE_CHANGED(12),
    BATTERY_LEVEL_CHANGED(13),
    BATTERY_POWER_MODE_CHANGE(14),
    SCREEN_ON(15),
    SCREEN_OFF(16),
    SCREEN_STATE_CHANGED(17),
    VOICE_CALL_STARTED(18),
    VOICE_CALL_STATE_CHANGED(19),
    VOICE_CALL_HANGUP(20),
    VOICE_CALL_ENDED_NO_VSC(21),
    BLUETOOTH_CONNECTION_STATE_CHANGED(22),
    BLUETOOTH_ACTION_AUDIO_STATE_CHANGED(23),
    WIRED_HEADSET_STATE_CHANGED(24),
    TETHERING_STATUS_CHANGED(25),
    GLS_ACTIVITY_CHANGE(26),
    IP_PUBLIC_CHANGED(27),
    CONNECTION_CONNECTING(28),
    CONNECTION_CONNECTED(29),
    EVENT_APP_VOLUME(30),
    CONNECTION_STOP(31),
    DEVICE_POWER_OFF(32),
    DQA_STOPPED_OR_KILLED(33),
    DQA_CONFIGURATION_HAS_CHANGED(34),
    RESERVED_ALARM_TBM(35),
    AGGREGATED_KPI(36),
    LIMITED_MODE(37),
    BATTERY_PROTECTION_MODE_ACTIVATED(38),
    ROAMING_PROTECTION_MODE(39),
    /**
     * A new event goes after this one with id 41; inserting it elsewhere or skipping a number
     * breaks the match between id and position.
     */
    SCHEDULING_PROTECTION_MODE(40);

    private final int mServerId;

    EQKpiEvents(int serverId) {
        mServerId = serverId;
    }

    public int getServerId() {
        return mServerId;
    }

    /**
     * @return the event of this server id, or null when no event has it
     */
    @Nullable
    public static EQKpiEvents fromInt(int serverId) {
        // Scans values(), which builds a fresh array on every call; fromInt(8) returns
        // GPS_LOCATION_CHANGED, while fromInt(41) or any negative id returns null, so callers must
        // check the result.
        for (EQKpiEvents event : values()) {
            if (event.mServerId == serverId) {
                return event;
            }
        }
        return null;
    }
}
