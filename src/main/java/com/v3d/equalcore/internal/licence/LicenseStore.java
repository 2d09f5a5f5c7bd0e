package com.v3d.equalcore.internal.licence;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.net.URL;

/**
 * Store some License elements inside Shared Preferences
 *
 */
public class LicenseStore extends LicensePreferences {

    /**
     * Used only as a gate in saveClusterId; never read otherwise.
     */
    private final @Nullable LicenseProvider provider;

    /**
     * Construct a LicenseStore without LicenseProvider
     * @param context (the Android context, can be application context)
     */
    public LicenseStore(@NonNull Context context) {
        // A store built this way returns false from saveClusterId and writes nothing.
        this(context, null);
    }

    /**
     * Construct a LicenseStore with LicenseProvider
     * @param context (the Android context, can be application context)
     * @param provider (the licence provider)
     */
    public LicenseStore(@NonNull Context context, @Nullable LicenseProvider provider) {
        super(context);
        this.provider = provider;
    }

    /**
     * Writes only when a provider was given; the return value says whether it was saved.
     */
    public boolean saveClusterId(@NonNull String clusterId) {
        boolean result = false;
        if (provider != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cluster_id", clusterId);
            editor.apply();
            result = true;
        }
        return result;
    }

    /**
     * Save a new license
     * @param license the license to save
     */
    public void saveLicense2(License license) {
        EQLog.v("V3D-EQ-AGREEMENT", "saveLicense("+license+")");

        SharedPreferences.Editor editor = preferences.edit();

        // On a SharedPreferences editor, putString with null removes the key, so null license
        // fields clear what was stored.
        editor.putString("v3d_id", license.getDqaId());
        editor.putString("cluster_id", license.getClusterId());
        editor.putString("server", String.valueOf(license.getServerUrl()));
        editor.putInt("eula_version", license.getEulaVersion());
        editor.putBoolean("isAnonymous", license.isAnonymous());
        editor.putString("folder", license.getFolder());
        // base_url receives the same value as server.
        editor.putString("base_url", String.valueOf(license.getServerUrl()));
        editor.putString("dqa_version", license.getDqaVersion());

        // apply updates the in-memory preferences at once, so a following loadLicense already sees
        // these values.
        editor.apply();
    }

    /**
     * Save the DQA version
     * @param currentDqaVersion the current dqa version
     */
    public void saveDqaVersion(String currentDqaVersion) {

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("dqa_version", currentDqaVersion);

        editor.apply();

    }

    /**
     * Save the URL
     * @param server the server URL
     */
    public void saveServer(URL server) {
        SharedPreferences.Editor editor = preferences.edit();
        // server must be non-null; toString on null throws.
        editor.putString("server", server.toString());
        editor.apply();
    }
}
