/*
 * Contract for state watchers: start begins reporting changes, and stop ends it.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

/**
 * Watches one state (screen, roaming, tethering...) and reports its changes to its listener while started.
 */
public interface Trigger {

    void start();

    void stop();
}
