/*
 * Enumerates why a rule chain refuses a step: screen, SIM, airplane mode, coverage, data access,
 * roaming, Wi-Fi, filters, active period, cancellation or a missing event.
 */
package com.v3d.equalcore.internal.scenario.doctor;

/**
 * Why a rule chain refused to run a step; NONE goes with an accepted result.
 */
public enum RejectedReason {
    NONE,
    SCREEN_IS_TURNED_ON,
    NETWORK_NO_SIM_AVAILABLE,
    NETWORK_AIRPLANE_MODE,
    NETWORK_NO_COVERAGE,
    DATA_DISABLED_BY_USER,
    DATA_DISABLED_BY_DATA_SAVER,
    DATA_DISABLED_BY_DOZE_MODE,
    DATA_NOT_AVAILABLE,
    DATA_NOT_AVAILABLE_FROM_DETAILED,
    ROAMING_MODE_ENABLED,
    WIFI_MODE_ENABLED,
    FILTERS_CONDITIONS_NOT_MET,
    OUTSIDE_ACTIVE_PERIOD,
    CANCELED,
    NO_EVENT_RECEIVED
}
