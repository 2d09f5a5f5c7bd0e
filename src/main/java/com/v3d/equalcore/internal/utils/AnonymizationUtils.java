/*
 * Masks personal strings so that only their last four characters stay readable.
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.Nullable;

/**
 * Hides personal values before they are sent.
 */
public final class AnonymizationUtils {

    private static final int VISIBLE_DIGITS = 4;

    private AnonymizationUtils() {
    }

    /**
     * Masks every character but the last four, e.g. "+33612345678" gives "********5678". Null and
     * short values are returned as they are.
     */
    @Nullable
    public static String maskString(@Nullable String value) {
        // Also covers a value of exactly four characters, such as "1234", which is returned
        // unmasked.
        if (value == null || value.length() <= VISIBLE_DIGITS) {
            return value;
        }
        StringBuilder masked = new StringBuilder();
        // Writes one asterisk per hidden character: 12 characters give 8 asterisks.
        for (int i = 0; i < value.length() - VISIBLE_DIGITS; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(value.length() - VISIBLE_DIGITS)).toString();
    }
}
