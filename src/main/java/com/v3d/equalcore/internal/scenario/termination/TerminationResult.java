/*
 * Immutable pair of a termination code and an optional message, built by the termination mappers.
 */
package com.v3d.equalcore.internal.scenario.termination;

import androidx.annotation.Nullable;

public final class TerminationResult {

    private final int code;
    @Nullable private final String message;

    public TerminationResult(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
