/*
 * Wraps the platform SharedPreferences file opened from the context by name and mode, and
 * implements SharedPreferences by forwarding every read, edit and listener call to it unchanged.
 * Being open, it lets subclasses override single accessors while the rest keep plain platform
 * behaviour.
 */
package com.v3d.android.library.core.preferences

import android.content.Context
import android.content.SharedPreferences

open class SharedPreferencesExtended(context: Context, name: String, mode: Int) : SharedPreferences {
    /**
     * The delegate that every override reads from and writes through; it is created during
     * construction, so the file is opened when the wrapper is built.
     */
    private val mSharedPreferences: SharedPreferences =
        context.getSharedPreferences(name, mode)

    override fun getAll(): MutableMap<String, *> {
        return mSharedPreferences.all
    }

    override fun getString(key: String, defValue: String?): String? {
        return mSharedPreferences.getString(key, defValue)
    }

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? {
        return mSharedPreferences.getStringSet(key, defValues)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return mSharedPreferences.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return mSharedPreferences.getLong(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return mSharedPreferences.getFloat(key, defValue)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mSharedPreferences.getBoolean(key, defValue)
    }

    override fun contains(key: String): Boolean {
        return mSharedPreferences.contains(key)
    }

    /**
     * The editor belongs to the wrapped store, so committed changes land in that file and are seen
     * by these getters.
     */
    override fun edit(): SharedPreferences.Editor {
        return mSharedPreferences.edit()
    }

    /**
     * Listeners attach to the wrapped store, so they fire for changes committed through its
     * editor.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        mSharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
