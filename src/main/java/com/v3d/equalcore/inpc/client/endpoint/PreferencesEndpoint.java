/*
 * Reads and writes the user preferences through a binder to the core service, and keeps a local
 * copy of each value. Every getter goes through callRemoteMethod with the matching local value as
 * the default. Every setter passes false as the default and writes the local value only when the
 * call returns true. The proxy arrives through receiveBinder, and a disconnect leaves the local
 * copy in place.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.v3d.equalcore.aidl.settings.SettingsStub;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.service.connector.BoundServiceConnector;
import com.v3d.equalcore.service.connector.UserPreferences;

/**
 * Client-side endpoint of the user preferences kept by the core. Each value the core accepts is
 * also written to the local UserPreferences, which answer while the service is unreachable.
 */
public class PreferencesEndpoint extends BoundServiceConnector {

    @NonNull
    private final UserPreferences localPreferences;

    /**
     * The remote proxy built from the binder. It is null until receiveBinder runs, and the lambdas
     * read it only when callRemoteMethod invokes them, not when they are created.
     */
    private SettingsStub settings;

    /**
     * The local preferences must not be null, because every getter reads its default from them and
     * every setter writes to them.
     */
    public PreferencesEndpoint(Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry, @NonNull UserPreferences localPreferences) {
        super(context, sessionFactory, clientRegistry);
        this.localPreferences = localPreferences;
    }

    @Override
    public String getServiceAction() {
        // The action name of the core's preferences service. Every callRemoteMethod call below
        // passes the same string, so changing it here means changing them all.
        return "USER_PREFERENCES_MANAGER";
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // Wraps the binder in the SettingsStub proxy; asInterface returns the local object when
        // the binder lives in this process.
        settings = SettingsStub.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceDisconnected() {
        // nothing: the local preferences keep answering
    }

    public boolean isReportDataEnabled() {
        // Returns the core's answer when it can be reached, and the local data-collect flag
        // otherwise; for example, with the service down and the local flag true, this returns
        // true.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_REPORT_DATA_ENABLED", () -> settings.isReportDataEnabled(), localPreferences.getDataCollectEnabled());
    }

    public void setReportDataEnabled(boolean enabled) {
        // Because false is the default, a failed or unreachable call skips the local write, so the
        // local copy only takes values the core accepted. For example, setReportDataEnabled(true)
        // with the service down leaves the local flag as it was.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_REPORT_DATA_ENABLED", () -> settings.setReportDataEnabled(enabled), false)) {
            localPreferences.setDataCollectEnabled(enabled);
        }
    }

    public boolean isReportDataEnabledInRoaming() {
        // The same pattern, falling back to the local roaming data-collect flag.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_REPORT_DATA_ENABLED_IN_ROAMING", () -> settings.isReportDataEnabledInRoaming(), localPreferences.getDataCollectInRoamingEnabled());
    }

    public void setReportDataEnabledInRoaming(boolean enabled) {
        // The local roaming flag changes only after the core accepts the value.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_REPORT_DATA_ENABLED_IN_ROAMING", () -> settings.setReportDataEnabledInRoaming(enabled), false)) {
            localPreferences.setDataCollectInRoamingEnabled(enabled);
        }
    }

    public boolean isWiFiModeEnabled() {
        // Falls back to the local WiFi mode flag, which the setter below keeps in step.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_WIFI_MODE_ENABLED", () -> settings.isWiFiModeEnabled(), localPreferences.getWifiModeEnabled());
    }

    public void setWiFiModeEnabled(boolean enabled) {
        // The local WiFi mode flag changes only after the core accepts the value.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_WIFI_MODE_ENABLED", () -> settings.setWiFiModeEnabled(enabled), false)) {
            localPreferences.setWifiModeEnabled(enabled);
        }
    }

    public boolean isLocationEnabled() {
        // Falls back to the global local location flag, which is separate from the per-mode flags
        // below.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_LOCATION_ENABLED", () -> settings.isLocationEnabled(), localPreferences.getLocationEnabled());
    }

    public void setLocationEnabled(boolean enabled) {
        // The local global location flag changes only after the core accepts the value.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_LOCATION_ENABLED", () -> settings.setLocationEnabled(enabled), false)) {
            localPreferences.setLocationEnabled(enabled);
        }
    }

    public boolean isLocationEnabled(EQServiceMode mode, EQService service) {
        // Enums cross as ordinals, read back with values() on the core's side.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_LOCATION_ENABLED_FOR_MODE", () -> settings.isLocationEnabled(mode.ordinal(), service.ordinal()), localPreferences.getLocationForModeEnabled(mode, service));
    }

    public void setLocationEnabled(EQServiceMode mode, EQService service, boolean enabled) {
        // Sends the same ordinals as the getter above, while the local write is keyed on the enums
        // themselves.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_LOCATION_ENABLED_FOR_MODE", () -> settings.setLocationEnabled(mode.ordinal(), service.ordinal(), enabled), false)) {
            localPreferences.setLocationForModeEnabled(mode, service, enabled);
        }
    }

    public boolean isTestsSynchronizationEnabled() {
        // The local default is the OCM sync flag, the same one the setter below writes.
        return callRemoteMethod("USER_PREFERENCES_MANAGER", "IS_TESTS_SYNCHRONIZATION_ENABLED", () -> settings.isTestsSynchronizationEnabled(), localPreferences.getOcmSyncEnabled());
    }

    public void setTestsSynchronizationEnabled(boolean enabled) {
        // The local OCM sync flag changes only after the core accepts the value.
        if (callRemoteMethod("USER_PREFERENCES_MANAGER", "SET_TESTS_SYNCHRONIZATION_ENABLED", () -> settings.setTestsSynchronizationEnabled(enabled), false)) {
            localPreferences.setOcmSyncEnabled(enabled);
        }
    }
}
