/*
 * Rebuilds the result URL from the comma-split parts and hands it to parseQueryParams. It then
 * picks the IFS mapper when any value came out, or the no-op mapper when none did.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results.format.ils;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs.IfsResultParser;
import com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs.ShooterResultNoOp;
import com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts.UrlQueryParser;

import java.util.Map;

/**
 * Parses an ILS result: "ILS,&lt;result url&gt;", whose query carries the values
 * (KEY=VALUE&amp;KEY=VALUE...); they map like IFS values.
 */
public class IlsResultParser extends UrlQueryParser {

    @NonNull
    public ShooterResultValues parse(@NonNull String[] parts) {
        StringBuilder url = new StringBuilder(parts[1]);
        // The url itself may hold commas
        for (int i = 2; i < parts.length; i++) {
            url.append(',').append(parts[i]);
        }
        Map<String, String> values = parseQueryParams(url.toString());
        return new ShooterResultValues(values, values.isEmpty() ? new ShooterResultNoOp() : new IfsResultParser.IfsResultMapper());
    }
}
