/*
 * Maps the integer sub-reason codes 0 to 20 onto enum constants, plus two negative sentinel
 * constants. A lookup table keyed by each constant's code is built once when the class
 * initialises. Any code missing from the table resolves to MISSING_DEFINITION.
 */
package com.misarel.mx.android.processUtil;

import androidx.annotation.NonNull;

import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.interfaces.IReadableTable;

public enum AppCompatExitSubReason {
    UNKNOWN(0),
    WAIT_FOR_DEBUGGER(1),
    TOO_MANY_CACHED(2),
    TOO_MANY_EMPTY(3),
    TRIM_EMPTY(4),
    LARGE_CACHED(5),
    MEMORY_PRESSURE(6),
    EXCESSIVE_CPU(7),
    SYSTEM_UPDATE_DONE(8),
    KILL_ALL_FG(9),
    KILL_ALL_BG_EXCEPT(10),
    KILL_UID(11),
    KILL_PID(12),
    INVALID_START(13),
    INVALID_STATE(14),
    IMPERCEPTIBLE(15),
    REMOVE_LRU(16),
    ISOLATED_NOT_NEEDED(17),
    CACHED_IDLE_FORCED_APP_STANDBY(18),
    FREEZER_BINDER_IOCTL(19),
    FREEZER_BINDER_TRANSACTION( 20),

    //const values that are not in the actual enum..
    MISSING_DEFINITION(-10_000),
    NOT_APPLICABLE(-20_000);
    public final int constValue;

    AppCompatExitSubReason(final int constValue) {
        this.constValue = constValue;
    }

    /**
     * The table is built from values() after all constants exist. Their codes are all distinct, so
     * each key has exactly one constant; for example, 7 yields EXCESSIVE_CPU.
     */
    private static final IReadableTable<Integer, AppCompatExitSubReason> LOOKUP_BY_CONST_VALUE = IterableOps.generateReadonlyLookupTableForValues(AppCompatExitSubReason.values(), reason -> reason.constValue);

    public static AppCompatExitSubReason fromConstValue(final int arg) {
        // An unknown code such as 99 falls back to MISSING_DEFINITION, while -20000 resolves to
        // NOT_APPLICABLE.
        return LOOKUP_BY_CONST_VALUE.tryGetOtherwiseFallback(arg, MISSING_DEFINITION);
    }

    @Override
    public @NonNull String toString() {
        // KILL_PID prints as "KILL_PID(12)", so this text cannot be passed back to valueOf.
        return this.name() + "(" + this.constValue + ")";
    }
}
