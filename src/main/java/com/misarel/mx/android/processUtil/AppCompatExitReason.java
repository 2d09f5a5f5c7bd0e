/*
 * Maps integer exit reason codes to enum values through a lookup table built once from values().
 * Codes without an entry give MISSING_DEFINITION, so fromConstValue never returns null.
 */
package com.misarel.mx.android.processUtil;

import androidx.annotation.NonNull;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.interfaces.IReadableTable;

/**
 * The reasons of ApplicationExitInfo (REASON_*), with their constant values.
 */
public enum AppCompatExitReason {
    UNKNOWN(0),
    EXIT_SELF(1),
    SIGNALED(2),
    LOW_MEMORY(3),
    CRASH(4),
    CRASH_NATIVE(5),
    ANR(6),
    INITIALIZATION_FAILURE(7),
    PERMISSION_CHANGE(8),
    EXCESSIVE_RESOURCE_USAGE(9),
    USER_REQUESTED(10),
    USER_STOPPED(11),
    DEPENDENCY_DIED(12),
    OTHER(13),
    FREEZER(14),
    PACKAGE_STATE_CHANGE(15),
    PACKAGE_UPDATED(16),
    /**
     * Lies far outside the range of the real codes and is returned for any unknown input.
     */
    MISSING_DEFINITION(-10_000);

    public final int constValue;

    AppCompatExitReason(final int constValue) {
        this.constValue = constValue;
    }

    /**
     * Keyed by constValue; the static initializer builds it after all constants exist.
     */
    private static final IReadableTable<Integer, AppCompatExitReason> LOOKUP_BY_CONST_VALUE = IterableOps.generateReadonlyLookupTableForValues(AppCompatExitReason.values(), reason -> reason.constValue);

    public static AppCompatExitReason fromConstValue(final int arg) {
        // For example, 4 gives CRASH and 99 gives MISSING_DEFINITION.
        return LOOKUP_BY_CONST_VALUE.tryGetOtherwiseFallback(arg, MISSING_DEFINITION);
    }

    @Override
    public @NonNull String toString() {
        // Shows name and code together, e.g. CRASH(4).
        return this.name() + "(" + this.constValue + ")";
    }
}
