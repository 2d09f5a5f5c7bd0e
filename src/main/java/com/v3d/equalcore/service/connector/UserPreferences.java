/*
 * Keeps user on/off settings as booleans in a private SharedPreferences file opened once in the
 * constructor and shared by every accessor. Each setter writes one key and returns the result of a
 * synchronous commit, except the comlink setter, which writes through apply and returns true on
 * every call. Each getter reads its key and yields false when the key has never been written. The
 * per-mode location flag uses a composite key built from a base key, the service name from
 * EQServiceFactory and the mode's enum name, so each service and mode pair has its own flag.
 */
package com.v3d.equalcore.service.connector;

import android.content.Context;
import android.content.SharedPreferences;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.enums.EQServiceFactory;

public class UserPreferences {
    private SharedPreferences prefs;

    /**
     * Name of the preferences file on disk; changing it leaves values saved under the old name
     * unread.
     */
    private static final String USER_PREFERENCES_FILE = "com.v3d.eqcore.user_prefs";

    /**
     * These key strings are what is stored on disk, so renaming one makes values saved earlier
     * read back as false.
     */
    private static final String LOCATION_ENABLED = "location_enabled";
    private static final String COMLINK_ENABLED = "comlink_enabled";
    private static final String DATA_COLLECT_ENABLED = "data_collect_enabled";
    private static final String DATA_COLLECT_ENABLED_IN_ROAMING = "data_collect_in_roaming_enabled";
    private static final String QUESTIONNAIRE_ENABLED = "questionnaire_enabled";
    private static final String OCM_SYNC_ENABLED = "ocm_sync_enabled";
    private static final String WIFI_MODE_ENABLED = "wifi_mode_enabled";
    private static final String LOCATION_FOR_MODE_ENABLED = "location_for_mode_enabled";

    public UserPreferences(Context context) {
        prefs = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    public boolean setLocationEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOCATION_ENABLED, enabled);
        // commit writes synchronously and returns false if the write to disk fails.
        return editor.commit();
    }

    public boolean setComlinkEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(COMLINK_ENABLED, enabled);
        // apply makes the value visible to getters at once but writes to disk in the background,
        // so the returned true does not report whether that write succeeded.
        editor.apply();
        return true;
    }

    public boolean setDataCollectEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DATA_COLLECT_ENABLED, enabled);
        return editor.commit();
    }

    public boolean setDataCollectInRoamingEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DATA_COLLECT_ENABLED_IN_ROAMING, enabled);
        return editor.commit();
    }

    public boolean setQuestionnaireEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(QUESTIONNAIRE_ENABLED, enabled);
        return editor.commit();
    }

    public boolean setOcmSyncEnabled(boolean enabled) {
        // Same single-key write and commit as the other setters, chained in one expression.
        return prefs.edit().putBoolean(OCM_SYNC_ENABLED, enabled).commit();
    }

    public boolean setWifiModeEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(WIFI_MODE_ENABLED, enabled);
        return editor.commit();
    }

    /**
     * False is returned both when the flag was saved as false and when it was never set.
     */
    public boolean getOcmSyncEnabled() {
        return prefs.getBoolean(OCM_SYNC_ENABLED, false);
    }

    public boolean getLocationEnabled() {
        return prefs.getBoolean(LOCATION_ENABLED, false);
    }

    public boolean getComlinkEnabled() {
        return prefs.getBoolean(COMLINK_ENABLED, false);
    }

    public boolean getDataCollectEnabled() {
        return prefs.getBoolean(DATA_COLLECT_ENABLED, false);
    }

    public boolean getDataCollectInRoamingEnabled() {
        return prefs.getBoolean(DATA_COLLECT_ENABLED_IN_ROAMING, false);
    }

    public boolean getQuestionnaireEnabled() {
        return prefs.getBoolean(QUESTIONNAIRE_ENABLED, false);
    }

    public boolean getWifiModeEnabled() {
        return prefs.getBoolean(WIFI_MODE_ENABLED, false);
    }

    public boolean setLocationForModeEnabled(EQServiceMode serviceMode, EQService service, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        // Key is the base key, the service name and the mode name joined with no separator, so
        // each service and mode pair stores its own value.
        editor.putBoolean(LOCATION_FOR_MODE_ENABLED + EQServiceFactory.forService(service).getServiceName() + serviceMode.name(), enabled);
        return editor.commit();
    }

    public boolean getLocationForModeEnabled(EQServiceMode serviceMode, EQService service) {
        // Must build the key exactly as the setter does, or a saved value will not be found and
        // false is returned.
        return prefs.getBoolean(LOCATION_FOR_MODE_ENABLED + EQServiceFactory.forService(service).getServiceName() + serviceMode.name(), false);
    }
}
