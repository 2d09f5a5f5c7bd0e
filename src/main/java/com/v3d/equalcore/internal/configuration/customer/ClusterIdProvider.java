/*
 * Reordering the constants changes their ordinals; isEnabled is false only for DISABLED.
 */
package com.v3d.equalcore.internal.configuration.customer;

/**
 * Where the cluster id shared by the applications of one device comes from ("multiapp" of the
 * customer configuration, by index).
 */
public enum ClusterIdProvider {
    DISABLED, IMEI, SSAID;

    public boolean isEnabled() {
        return this != DISABLED;
    }
}
