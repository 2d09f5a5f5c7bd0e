/*
 * Wraps an optional SharedPreferences so callers can read without null checks. With no backing
 * preferences, every read returns its default, contains returns false and clear does nothing.
 */
package com.v3d.equalcore.internal.prefs;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public class PreferencesStore {

    @Nullable
    private final SharedPreferences preferences;

    /**
     * The protected constructor lets the factory and subclasses supply their own preferences, or
     * null.
     */
    protected PreferencesStore(@Nullable SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void clear() {
        if(preferences != null)
            preferences.edit().clear().apply();
    }

    @Nullable
    public SharedPreferences.Editor edit() {
        return preferences != null ? preferences.edit() : null;
    }

    public boolean contains(String key) {
        return preferences != null && preferences.contains(key);
    }

    public long getLong(String key, long defaultValue) {
        return preferences != null ? preferences.getLong(key, defaultValue) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return preferences != null ? preferences.getInt(key, defaultValue) : defaultValue;
    }

    @Nullable
    public String getString(String key, @Nullable String defaultValue) {
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }
}
