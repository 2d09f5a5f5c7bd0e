/*
 * Holds a fixed set of radio and GLS activity events as a constant for use within the package and
 * cannot be instantiated.
 */
package com.v3d.equalcore.internal.provider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Events that no named provider serves: the information providers' hub ({@link ProviderManager})
 * detects them and {@link InformationProviderEventDetector} raises them.
 */
final class KpiProviderRegistry {

    /**
     * Read-only view of an EnumSet: it iterates in declaration order, and add or remove throws
     * UnsupportedOperationException.
     */
    static final Set<EQKpiEvents> eventProviders = Collections.unmodifiableSet(EnumSet.of(
            EQKpiEvents.RADIO_UPDATED,
            EQKpiEvents.RADIO_BEARER_CHANGED,
            EQKpiEvents.RADIO_DATA_STATE_CHANGED,
            EQKpiEvents.RADIO_RSSI_CHANGED,
            EQKpiEvents.RADIO_NETSTAT_CHANGED,
            EQKpiEvents.RADIO_LOCATION_CHANGED,
            EQKpiEvents.GLS_ACTIVITY_CHANGE));

    private KpiProviderRegistry() {
    }
}
