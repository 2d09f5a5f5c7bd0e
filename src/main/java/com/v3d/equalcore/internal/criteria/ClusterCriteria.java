/*
 * Describes a cluster criterion by an active flag, a duration, a cluster id, an id provider and a
 * restricted flag, exposing all but the restricted flag through getters. matches is a
 * field-by-field equality test that stops at the first difference, and getGps returns a new
 * default configuration on each call.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;

public class ClusterCriteria implements Criteria2 {
    private final boolean active;
    private final long duration;
    @NonNull
    private final String clusterId;
    @NonNull
    private final ClusterIdProvider provider;
    /**
     * Has no getter; it is read only by matches.
     */
    private final boolean restricted;

    public ClusterCriteria() {
        // Defaults: inactive, duration -1, id "undefined", provider DISABLED and restricted set to
        // true.
        this(false, -1L, "undefined", ClusterIdProvider.DISABLED, true);
    }

    public ClusterCriteria(boolean active, long duration, @NonNull String clusterId, @NonNull ClusterIdProvider provider, boolean restricted) {
        this.active = active;
        this.duration = duration;
        this.clusterId = clusterId;
        this.provider = provider;
        this.restricted = restricted;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override
    public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    public long getDuration() {
        return duration;
    }

    @NonNull
    public String getClusterId() {
        return clusterId;
    }

    @NonNull
    public ClusterIdProvider getProvider() {
        return provider;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof ClusterCriteria)) {
            return false;
        }

        ClusterCriteria _value = (ClusterCriteria) value;
        if (active != _value.active) {
            return false;
        }
        if (duration != _value.duration) {
            return false;
        }
        if (restricted != _value.restricted) {
            return false;
        }
        // The id and provider are compared with equals, so equal values held in different
        // instances still match; this relies on clusterId being non-null as annotated.
        if (!clusterId.equals(_value.clusterId)) {
            return false;
        }
        if (!provider.equals(_value.provider)) {
            return false;
        }

        return true;
    }
}
