/*
 * Wraps a single non-null string that getValue returns unchanged.
 */
package com.v3d.equalcore.internal.report.payload;

import androidx.annotation.NonNull;

public class ReportLabel {
    @NonNull
    private final String value;

    /**
     * The value is stored as passed, without a null check.
     */
    public ReportLabel(@NonNull String value) {
        this.value = value;
    }

    /**
     * Get label value
     *
     * @return the label
     */
    @NonNull
    public String getValue() {
        return value;
    }
}
