/*
 * Converts anonymisation filters between the library enum and the external SDK enum by matching
 * constant names in both directions.
 */
package com.v3d.equalcore.internal.utils.anonymous;

import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.equalcore.external.EQAnonymousFilter;

/**
 * Maps the library's anonymisation filters to the SDK's external ones, by name.
 */
public final class AnonymousFilterMapper {

    private AnonymousFilterMapper() {
    }

    @Nullable
    public static EQAnonymousFilter toExternalFilter(@Nullable AnonymousFilter filter) {
        if (filter == null) {
            return null;
        }
        try {
            // Matching goes by constant name, so the two enums must keep identical names. A
            // constant with no counterpart gives null rather than an exception.
            return EQAnonymousFilter.valueOf(filter.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    public static AnonymousFilter toInternalFilter(@Nullable EQAnonymousFilter filter) {
        if (filter == null) {
            return null;
        }
        try {
            // The same name rule applies in this direction.
            return AnonymousFilter.valueOf(filter.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
