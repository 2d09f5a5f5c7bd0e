/*
 * Stores KPI values set by the application in a private SharedPreferences file. Slot-specific
 * values share the same store, keyed by the name with the slot number appended.
 */
package com.v3d.equalcore.internal.utils.context;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Persistent KPI values that the application sets: overloaded KPI values and the custom values of
 * each SIM slot, stored as strings under their name, followed by the slot for a slot's value.
 */
public class AppContextHelper {

    private final SharedPreferences preferences;

    public AppContextHelper(@NonNull Context context) {
        // Every instance opens the same file name, so all of them see the same values.
        preferences = context.getSharedPreferences("com.v3d.eqcore.kpi_values", Context.MODE_PRIVATE);
    }

    @Nullable
    public String getValue(@NonNull String name) {
        return preferences.getString(name, null);
    }

    public boolean putValue(@NonNull String name, @Nullable String value) {
        // commit writes synchronously and returns whether the write succeeded. Under
        // SharedPreferences rules, a null value removes the key.
        return preferences.edit().putString(name, value).commit();
    }

    public boolean putIntValue(@NonNull String name, int value) {
        // Stored as a decimal string, so 42 becomes "42" and reads back through getValue as text.
        return putValue(name, String.valueOf(value));
    }

    public boolean removeValue(@NonNull String name) {
        return preferences.edit().remove(name).commit();
    }

    @Nullable
    public String getSlotValue(@NonNull String name, int slot) {
        // The key is the name followed by the slot's digits: name "kpi" and slot 2 give "kpi2".
        return getValue(name + slot);
    }

    public boolean putSlotValue(@NonNull String name, int slot, @Nullable String value) {
        return putValue(name + slot, value);
    }

    public boolean hasCustomValue(@NonNull String type, int slot) {
        // True only when a non-null string is stored for that name and slot.
        return getSlotValue(type, slot) != null;
    }

    @Nullable
    public String getCustomValue(@NonNull String type, int slot) {
        return getSlotValue(type, slot);
    }
}
