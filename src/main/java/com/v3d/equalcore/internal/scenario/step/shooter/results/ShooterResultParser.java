/*
 * Splits a result line on commas and sends the fields to the IFS or ILS parser, chosen by the
 * first field. It returns null for empty input, fewer than two fields or any other type.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs.IfsResultParser;
import com.v3d.equalcore.internal.scenario.step.shooter.results.format.ils.IlsResultParser;

/**
 * Parse results
 *
 * 
 */
public class ShooterResultParser {

    /** IFS Parser */
    @NonNull
    private final IfsResultParser ifsParser = new IfsResultParser();
    /** ILS Parser */
    @NonNull
    private final IlsResultParser ilsParser = new IlsResultParser();

    /**
     * Parse result
     *
     * @param content Content
     * @return Result
     */
    @Nullable
    public ShooterResultValues parse(@Nullable String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // The limit of -1 keeps trailing empty fields, so "IFS,1,," gives four parts, not two.
        final String[] parts = content.trim().split(",", -1);

        // A type alone, such as "ILS", gives one part and returns null.
        if (parts.length >= 2) {
            final String type = parts[0];

            switch (type) {
                case "IFS":
                    // The whole array, type field included, is passed on.
                    return ifsParser.parse(parts);
                case "ILS":
                    return ilsParser.parse(parts);
                default:
                    break;
            }
        }

        return null;
    }
}
