/*
 * Reads and writes the user's preferences through a PreferencesEndpoint: reporting data, reporting
 * in roaming, WiFi mode, location both globally and per service mode and service, and tests
 * synchronization. Each getter has a matching setter that forwards the new value. The class keeps
 * no copy, so a read after a write returns whatever the endpoint holds.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.EQUserPreferencesManager;
import com.v3d.equalcore.inpc.client.endpoint.PreferencesEndpoint;

/**
 * Public user preferences manager of the client: every call goes to the PreferencesEndpoint.
 */
public class UserPreferencesManagerProxy implements EQUserPreferencesManager, ConnectableManager {

    @NonNull
    private final PreferencesEndpoint endpoint;

    public UserPreferencesManagerProxy(@NonNull PreferencesEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public boolean isReportDataEnabled() {
        return endpoint.isReportDataEnabled();
    }

    @Override
    public void setReportDataEnabled(boolean enabled) {
        // The value is forwarded with no local caching.
        endpoint.setReportDataEnabled(enabled);
    }

    @Override
    public boolean isReportDataEnabledInRoaming() {
        return endpoint.isReportDataEnabledInRoaming();
    }

    @Override
    public void setReportDataEnabledInRoaming(boolean enabled) {
        endpoint.setReportDataEnabledInRoaming(enabled);
    }

    @Override
    public boolean isWiFiModeEnabled() {
        return endpoint.isWiFiModeEnabled();
    }

    @Override
    public void setWiFiModeEnabled(boolean enabled) {
        endpoint.setWiFiModeEnabled(enabled);
    }

    @Override
    public boolean isLocationEnabled() {
        return endpoint.isLocationEnabled();
    }

    @Override
    public void setLocationEnabled(boolean enabled) {
        endpoint.setLocationEnabled(enabled);
    }

    @Override
    public boolean isLocationEnabled(EQServiceMode mode, EQService service) {
        // Unlike the agent information proxy, this endpoint gets the enums as objects, not
        // ordinals, with mode before service.
        return endpoint.isLocationEnabled(mode, service);
    }

    @Override
    public void setLocationEnabled(EQServiceMode mode, EQService service, boolean enabled) {
        // Same mode-then-service order as the getter, with the flag last.
        endpoint.setLocationEnabled(mode, service, enabled);
    }

    @Override
    public boolean isTestsSynchronizationEnabled() {
        return endpoint.isTestsSynchronizationEnabled();
    }

    @Override
    public void setTestsSynchronizationEnabled(boolean enabled) {
        endpoint.setTestsSynchronizationEnabled(enabled);
    }
}
