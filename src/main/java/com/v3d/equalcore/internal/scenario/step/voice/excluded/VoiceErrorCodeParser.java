/*
 * Makes one static pass over the split tokens, skipping codes and blanks, and stops at the first
 * reason that is not a normal clearing.
 */
package com.v3d.equalcore.internal.scenario.step.voice.excluded;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Reads the comma separated error string of a call ("16,31,Normal call clearing") and gives the
 * status that its fail reasons tell; numeric codes are left to the caller's code rules.
 */
public final class VoiceErrorCodeParser {

    private VoiceErrorCodeParser() {
    }

    /**
     * @return CODE_NORMAL when every reason tells of a normal clearing, CODE_ERROR when a reason
     * tells anything else, null when the string holds no reason (only codes, or "null")
     */
    @Nullable
    public static EQVoiceErrorCodeStatus parse(@NonNull String errorCodes) {
        EQVoiceErrorCodeStatus status = null;
        for (String token : errorCodes.split(",")) {
            String reason = token.trim();
            // Skips blanks, the literal null and signed integers, so "16,-1,null" yields null.
            if (reason.isEmpty() || reason.equals("null") || reason.matches("-?\\d+")) {
                continue;
            }
            // The reason is lower-cased with Locale.US, and normal must not follow a letter. So
            // "Abnormal release" gives CODE_ERROR, while "Normal call clearing" passes.
            if (!reason.toLowerCase(Locale.US).matches("(?s).*(?<![a-z])normal.*")) {
                return EQVoiceErrorCodeStatus.CODE_ERROR;
            }
            status = EQVoiceErrorCodeStatus.CODE_NORMAL;
        }
        return status;
    }
}
