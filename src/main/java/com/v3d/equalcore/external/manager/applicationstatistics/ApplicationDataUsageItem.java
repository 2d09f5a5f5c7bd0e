/*
 * Accumulates bytes per bearer for one date. Each counter starts at zero and only changes through
 * the add methods.
 */
package com.v3d.equalcore.external.manager.applicationstatistics;

/**
 * The data volume of one date: Wi-Fi, mobile and roaming.
 */
public class ApplicationDataUsageItem {

    private long wifi;
    private long mobile;
    private long roaming;

    public void addWifi(long bytes) {
        wifi += bytes;
    }

    /**
     * Adds bytes by roaming state: 1 mobile, 2 roaming; any other state is dropped.
     */
    public void addMobileUsageForRoaming(int roamingState, long bytes) {
        // Example: addMobileUsageForRoaming(2, 500) adds 500 to roaming, while states 0 or 3 add
        // nothing.
        if (roamingState == 1) {
            mobile += bytes;
        } else if (roamingState == 2) {
            roaming += bytes;
        }
    }

    public long getWifi() {
        return wifi;
    }

    public long getMobile() {
        return mobile;
    }

    public long getRoaming() {
        return roaming;
    }
}
