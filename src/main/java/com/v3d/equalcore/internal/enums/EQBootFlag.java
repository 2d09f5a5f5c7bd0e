/*
 * Lists the events a boot KPI reports, each with a fixed numeric code and a technical flag.
 */
package com.v3d.equalcore.internal.enums;

/**
 * The event that a boot KPI reports. Technical events are reported only while debug sampling is
 * on; the others always.
 */
public enum EQBootFlag {
    /**
     * Codes are given explicitly rather than taken from the ordinal, so reordering the constants
     * keeps them. Each code from 1 to 20 is used once, and a new flag needs an unused code.
     */
    KERNEL_START(1, true),
    KERNEL_STOP(2, true),
    CONFIG_UPDATE(3, true),
    CONFIG_FAILED(4, true),
    AGENT_UPDATE(5, false),
    POWER_OFF(6, false),
    LOCATION(7, true),
    WIFI_MODE_ENABLED(8, false),
    WIFI_MODE_DISABLED(9, false),
    UPDATE_CUSTOMER_INFORMATION(10, false),
    SIM_INFORMATION_CHANGED(11, false),
    PERMISSIONS_CHANGED(12, false),
    OPTIN(13, false),
    OPTOUT(14, false),
    ACCEPT_COLLECT_ON_ROAMING(15, false),
    DENY_COLLECT_ON_ROAMING(16, false),
    CLUSTER_ID(17, true),
    BEST_USER_TECHNO(18, true),
    BATTERY_PROTECTION_ACTIVATED(19, false),
    BATTERY_PROTECTION_DEACTIVATED(20, false);

    private final int code;
    private final boolean technical;

    EQBootFlag(int code, boolean technical) {
        this.code = code;
        this.technical = technical;
    }

    public int getCode() {
        return code;
    }

    public boolean isTechnical() {
        return technical;
    }
}
