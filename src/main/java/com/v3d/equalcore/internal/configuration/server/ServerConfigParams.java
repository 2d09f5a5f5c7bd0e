/*
 * Immutable holder for the parameters of the last received configuration, which ServerConfigLoader
 * reads to describe the device and SIM in its next request. Values are fixed in the constructor
 * and exposed through getters, with no validation.
 */
package com.v3d.equalcore.internal.configuration.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

import java.util.List;

public class ServerConfigParams {

    /**
     * GPS coordinate
     */
    private final @Nullable EQGpsKpiPart gpsPart;

    /**
     * Timestamp
     */
    private final long timestamp;

    /**
     * The cluster id
     */
    private final @NonNull String clusterId;

    /**
     * The url
     */
    private final @NonNull String url;

    /**
     * The integer pairs
     */
    private final @NonNull List<Pair<Integer, Integer>> pairs;

    /**
     * The label
     */
    @Nullable
    private final String label;

    /**
     * The network name
     */
    private final @NonNull String networkName;

    /**
     * The enablement status
     */
    private final boolean enabled;

    /**
     * The description
     */
    private final @NonNull String description;

    /**
     * The activation flag.
     */
    private final boolean active;

    /**
     * Plain constructor
     */
    public ServerConfigParams(@Nullable EQGpsKpiPart gpsPart, long timestamp, @NonNull String clusterId, @NonNull String url, @NonNull String networkName, boolean enabled, @NonNull List<Pair<Integer, Integer>> pairs, @Nullable String label, @NonNull String description, boolean active) {
        // Argument order differs from field order: networkName and enabled come before pairs, and
        // label and description after it, so positional calls must follow the signature.
        this.gpsPart = gpsPart;
        this.timestamp = timestamp;
        this.clusterId = clusterId;
        this.url = url;
        this.networkName = networkName;
        this.enabled = enabled;
        // The list reference is kept as given, so later changes to the caller's list show through
        // getPairs().
        this.pairs = pairs;
        this.label = label;
        this.description = description;
        this.active = active;
    }

    /**
     * Label getter
     */
    @Nullable
    public String getLabel() {
        // May be null; ServerConfigLoader passes it straight into the request's agent version.
        return label;
    }

    /**
     * Url getter
     */
    public @NonNull String getUrl() {
        // ServerConfigLoader sends this value as the request's model field.
        return url;
    }

    /**
     * Description getter
     */
    public @NonNull String getDescription() {
        return description;
    }

    /**
     * Timestamp getter
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * GPS getter
     */
    public @Nullable
    EQGpsKpiPart getGpsPart() {
        return gpsPart;
    }

    /**
     * Cluster id getter
     */
    public @NonNull String getClusterId() {
        // ServerConfigLoader sends this value as the request's manufacturer field.
        return clusterId;
    }

    /**
     * Network name getter
     */
    public @NonNull String getNetworkName() {
        // ServerConfigLoader sends this value as the request's OS version.
        return networkName;
    }

    /**
     * Pairs getter
     */
    public @NonNull List<Pair<Integer, Integer>> getPairs() {
        // ServerConfigLoader reads only element 0, first value as SIM MCC and second as MNC; an
        // empty list sends no SIM fields.
        return pairs;
    }

    /**
     * Activation flag getter
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Enablement status getter
     */
    public boolean isEnabled() {
        return enabled;
    }
}
