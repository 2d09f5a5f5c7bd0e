/*
 * Holder whose fields are all final, carrying a set of schedule settings: counts, GPS cycles, ping
 * counts, a minimum distance, a send timing, three location-source switches, a list of names and a
 * limit. It always reports itself as not GPS-based. Values are stored exactly as given; the
 * no-argument constructor yields a disabled instance with every number zero, every switch false,
 * an empty name list and a new ScheduleCriteria.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.ArrayList;

public class ExtendedCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean enabled;

    private final int count;

    private final int gpsCycles;

    private final int gpsPingCount;

    private final boolean networkLocation;

    private final boolean fusedLocation;

    private final boolean gpsLocation;

    private final int minDistance;

    private final int wifiPingCount;

    private final int sendTiming;

    @NonNull
    private final ArrayList<String> names;

    private final int limit;

    /**
     * The parameter order differs from the field order: after minDistance come sendTiming, then
     * wifiPingCount, networkLocation, gpsLocation and fusedLocation. Positional calls must follow
     * this signature, and since several neighbours share a type, a swap still compiles. The names
     * list is kept by reference.
     */
    public ExtendedCriteria(@NonNull ScheduleCriteria criteria, boolean enabled, int count, int gpsCycles, int gpsPingCount, int minDistance, int sendTiming, int wifiPingCount, boolean networkLocation, boolean gpsLocation, boolean fusedLocation, @NonNull ArrayList<String> names, int limit) {
        this.criteria = criteria;
        this.enabled = enabled;
        this.count = count;
        this.gpsCycles = gpsCycles;
        this.gpsPingCount = gpsPingCount;
        this.minDistance = minDistance;
        this.wifiPingCount = wifiPingCount;
        this.networkLocation = networkLocation;
        this.fusedLocation = fusedLocation;
        this.gpsLocation = gpsLocation;
        this.names = names;
        this.sendTiming = sendTiming;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    /**
     * Always false for this type; among the criteria classes here, only GpsCriteria and
     * ScenarioCriteria return true.
     */
    @Override
    public boolean isGpsBased() {
        return false;
    }

    public int getCount() {
        return count;
    }

    public int getGpsCycles() {
        return gpsCycles;
    }

    public int getGpsPingCount() {
        return gpsPingCount;
    }

    /**
     * Returns the stored list itself, so additions or removals by a caller change this object's
     * names as well as the list originally passed in.
     */
    @NonNull
    public ArrayList<String> getNames() {
        return names;
    }

    public int getWifiPingCount() {
        return wifiPingCount;
    }

    public int getSendTiming() {
        return sendTiming;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFusedLocation() {
        return fusedLocation;
    }

    public boolean isGpsLocation() {
        return gpsLocation;
    }

    public boolean isNetworkLocation() {
        return networkLocation;
    }

    /**
     * Assigns the fields directly instead of delegating to the full constructor, so a field added
     * later must be set in both places.
     */
    public ExtendedCriteria() {
        criteria = new ScheduleCriteria();
        enabled = false;
        count = 0;
        gpsCycles = 0;
        gpsPingCount = 0;
        minDistance = 0;
        wifiPingCount = 0;
        networkLocation = false;
        fusedLocation = false;
        gpsLocation = false;
        names = new ArrayList<>();
        sendTiming = 0;
        limit = 0;
    }
}
