/*
 * Typed presence checks and reads over SharedPreferences. Each contains method first requires the
 * key, then reads it twice with two different defaults: a stored value comes back the same both
 * times, while returned defaults would differ. The nullable getters fall back to the caller's
 * default when that check fails, and the NonNull getters throw KeyNotFoundException instead.
 */
package com.misarel.mx.android;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class SharedPreferenceOps
{
    private SharedPreferenceOps() { }


    public static boolean containsBool(SharedPreferences subject, String key)
    {
        if(subject.contains(key) == false) return false;

        // For a stored false, getBoolean(key, false) and getBoolean(key, true) both return false,
        // so the key counts as a boolean; the two calls disagree only when each returns its own
        // default.
        if(subject.getBoolean(key, false) !=
                subject.getBoolean(key, true))
            { return false; }
        return true;
    }

    public static boolean containsInt(SharedPreferences subject, String key)
    {
        if(subject.contains(key) == false) return false;

        if(subject.getInt(key, 0) !=
                subject.getInt(key, 1))
        { return false; }
        return true;
    }

    public static boolean containsLong(SharedPreferences subject, String key)
    {
        if(subject.contains(key) == false) return false;

        if(subject.getLong(key, 0l) !=
                subject.getLong(key, 1l))
        { return false; }
        return true;
    }

    public static boolean containsString(SharedPreferences subject, String key)
    {
        if(subject.contains(key) == false) return false;

        // The two results are compared through ObjectOps.genericEquals; a stored string comes back
        // unchanged for both defaults, "A" and "B".
        if(ObjectOps.genericEquals(
                subject.getString(key, "A"),
                subject.getString(key, "B")) == false)
        { return false; }
        return true;
    }

    @PendingTests
    public static boolean containsStringSet(SharedPreferences subject, String key)
    {
        if(subject.contains(key) == false) return false;

        // The defaults here are null and an empty set; a stored set is returned by both reads, so
        // the comparison passes.
        if(ObjectOps.genericEquals(
                subject.getStringSet(key, null),
                subject.getStringSet(key, new HashSet<>())) == false)
        { return false; }
        return true;
    }

    @Nullable
    public static Boolean    getBoolNullableFrom(SharedPreferences subject,
                                                 String key,
                                                 @Nullable Boolean defaultValue)
    { return ((containsBool(subject, key) == true) ?
            Boolean.valueOf(subject.getBoolean(key, false)) : defaultValue); }

    @Nullable
    public static Integer   getIntNullableFrom(SharedPreferences subject,
                                                String key,
                                                @Nullable Integer defaultValue)
    { return ((containsInt(subject, key) == true) ?
            Integer.valueOf(subject.getInt(key, 0)) : defaultValue); }

    @Nullable
    public static Long      getLongNullableFrom(SharedPreferences subject,
                                                String key,
                                                @Nullable Long defaultValue)
    { return ((containsLong(subject, key) == true) ?
            Long.valueOf(subject.getLong(key, 0l)) : defaultValue); }

    @Nullable
    public static String    getStringNullableFrom(SharedPreferences subject,
                                                  String key,
                                                  @Nullable String defaultValue)
    { return ((containsString(subject, key) == true) ?
            subject.getString(key, "") : defaultValue); }

    @NonNull
    public static boolean   getBoolNonNullFrom(SharedPreferences subject, String key)
    {
        if(containsBool(subject, key) == false) throw new KeyNotFoundException(key);
        return subject.getBoolean(key, false);
    }

    @NonNull
    public static int   getIntNonNullFrom(SharedPreferences subject, String key)
    {
        if(containsInt(subject, key) == false) throw new KeyNotFoundException(key);
        return subject.getInt(key, 0);
    }

    @NonNull
    public static long  getLongNonNullFrom(SharedPreferences subject, String key)
    {
        if(containsLong(subject, key) == false) throw new KeyNotFoundException(key);
        return subject.getLong(key, 0l);
    }

    @NonNull
    public static float getFloatNonNullFrom(SharedPreferences subject, String key)
    {
        // Floats get only the presence check, without the two-default read used for the other
        // types.
        if(subject.contains(key) == false) { throw new KeyNotFoundException(); }
        return subject.getFloat(key, 0f);
    }

    @NonNull
    public static String    getStringNonNullFrom(SharedPreferences subject, String key)
    {
        // The empty-string default is never what returns here, since containsString already showed
        // the stored string is returned whatever the default.
        if(containsString(subject, key) == false) throw new KeyNotFoundException(key);
        return subject.getString(key, "");
    }

    @NonNull
    @PendingTests
    public static Set<String>   getStringSetNonNullFrom(SharedPreferences subject, String key)
    {
        // Throws KeyNotFoundException unless containsStringSet passes; after that, the empty
        // HashSet default is not what comes back.
        if(containsStringSet(subject, key) == false) throw new KeyNotFoundException(key);
        return subject.getStringSet(key, new HashSet<String>());
    }
}
