/*
 * Turns the comma-split fields of an IFS line into a string map, then wraps it in
 * ShooterResultValues together with the mapper that later copies typed values into the KPI part.
 * An empty map gets the no-op mapper instead.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts.ShooterResultMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses an IFS result: "IFS,KEY=VALUE,KEY=VALUE..."; a field without '=' is skipped.
 */
public class IfsResultParser {

    /**
     * Copies the server's measured volume (kilobytes), throughputs (kbit/s: the average, and the 90th
     * percentile as the maximum), score (1 to 4.4, as a 1 to 5 opinion score), source port and AS
     * into the KPI part.
     */
    public static class IfsResultMapper extends ShooterResultMapper {

        /**
         * Volume, score, port and AS overwrite the part only when their key is present. The two
         * throughputs are set on every call, with whatever getDouble gives.
         */
        @Override
        public void mapResult(@NonNull ShooterKpiPart result, @NonNull ShooterResultValues extendedData,
                              @NonNull ShooterScenarioConfig config, @NonNull KpiAnonymousFilter anonymousFilter, boolean animationScenario) {
            Long volume = extendedData.getLong("VOLUME_KB");
            if (volume != null) {
                result.setVolume(volume);
            }
            result.setAvgThroughput(extendedData.getDouble("THROUGHPUT_KBPS"));
            result.setMaxThroughput(extendedData.getDouble("PERCENTILE90_THROUGHPUT_KBPS"));
            Float score = extendedData.getFloat("SCORE");
            if (score != null) {
                result.setMeanOpinionScore(normalizeScore(score));
            }
            Integer port = extendedData.getInteger("IP_PORT_SOURCE");
            if (port != null) {
                result.setIpPortSource(port);
            }
            String as = extendedData.getString("GEOIP_AS");
            if (as != null) {
                result.setGeoIpAs(as);
            }
        }
    }

    @NonNull
    public ShooterResultValues parse(@NonNull String[] parts) {
        Map<String, String> values = new HashMap<>();
        // Starts at 1 because parts[0] is the IFS tag itself.
        for (int i = 1; i < parts.length; i++) {
            int separator = parts[i].indexOf('=');
            // separator > 0 also drops fields that start with '=', since their key would be empty.
            // The value keeps everything after the first '=', so A=b=c maps A to b=c, and a
            // repeated key keeps its last value.
            if (separator > 0) {
                values.put(parts[i].substring(0, separator).trim(), parts[i].substring(separator + 1).trim());
            }
        }
        return new ShooterResultValues(values, values.isEmpty() ? new ShooterResultNoOp() : new IfsResultMapper());
    }
}
