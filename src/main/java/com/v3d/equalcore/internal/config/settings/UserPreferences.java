package com.v3d.equalcore.internal.config.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.preferences.SharedPreferencesExtended;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.enums.EQServiceFactory;

/**
 * Shared preferences holding the user settings
 */
public class UserPreferences extends SharedPreferencesExtended {

    public UserPreferences(@NonNull Context context) {
        // The file name and keys are persisted, so renaming any of them loses the stored values.
        super(context, "com.v3d.eqcore.user_prefs", Context.MODE_PRIVATE);
    }

    public void setLocationEnabled(boolean isEnabled) {
        // apply makes the value readable at once and writes it to disk in the background.
        edit().putBoolean("location_enabled", isEnabled).apply();
    }

    public boolean isComlinkEnabled() {
        // Comlink, questionnaire, location and roaming collection default to true when never set.
        return getBoolean("comlink_enabled", true);
    }

    public boolean isDataCollectEnabled() {
        // Data collection, Wi-Fi mode and OCM sync default to false when never set.
        return getBoolean("data_collect_enabled", false);
    }

    public void setDataCollectInRoamingEnabled(boolean isEnabled) {
        edit().putBoolean("data_collect_in_roaming_enabled", isEnabled).apply();
    }

    public boolean hasDataCollectPreference() {
        return contains("data_collect_enabled");
    }

    public boolean isQuestionnaireEnabled() {
        return getBoolean("questionnaire_enabled", true);
    }

    public void setWifiModeEnabled(boolean isEnabled) {
        edit().putBoolean("wifi_mode_enabled", isEnabled).apply();
    }

    public boolean isWifiModeEnabled() {
        return getBoolean("wifi_mode_enabled", false);
    }

    public boolean isLocationEnabled() {
        return getBoolean("location_enabled", true);
    }

    public void setComlinkEnabled(boolean isEnabled) {
        edit().putBoolean("comlink_enabled", isEnabled).apply();
    }

    public void setDataCollectEnabled(boolean isEnabled) {
        edit().putBoolean("data_collect_enabled", isEnabled).apply();
    }

    public boolean isDataCollectInRoamingEnabled() {
        return getBoolean("data_collect_in_roaming_enabled", true);
    }

    public void setQuestionnaireEnabled(boolean isEnabled) {
        edit().putBoolean("questionnaire_enabled", isEnabled).apply();
    }

    public void setOcmSyncEnabled(boolean isEnabled) {
        edit().putBoolean("ocm_sync_enabled", isEnabled).apply();
    }

    public boolean isOcmSyncEnabled() {
        return getBoolean("ocm_sync_enabled", false);
    }

    /**
     * Set location enabled for a specific service and service mode
     *
     * @param service The service for which to set location usage
     * @param mode    The mode for which to set location usage.
     * @param status  True to ask for the use of location services (If possible), false otherwise
     */
    public void setLocationForModeEnabled(@NonNull EQService service, @NonNull EQServiceMode mode, boolean status) {
        // The key is the prefix, the service name and the mode name joined without separators;
        // renaming a service or mode constant orphans the stored value.
        String name = "location_for_mode_enabled" + EQServiceFactory.forService(service).getServiceName() + mode.name();
        edit().putBoolean(name, status).apply();
    }

    /**
     * Is the use of location services enabled for a specific service and service mode
     * @param service The service for which to check location usage
     * @param mode    The mode for which to check location usage
     * @return True if the location services is enabled. False otherwise.
     */
    public boolean isLocationForModeEnabled(@NonNull EQService service, @NonNull EQServiceMode mode) {
        String name = "location_for_mode_enabled" + EQServiceFactory.forService(service).getServiceName() + mode.name();
        // Location for a service and mode is on until explicitly turned off.
        return getBoolean(name, true);
    }

}
