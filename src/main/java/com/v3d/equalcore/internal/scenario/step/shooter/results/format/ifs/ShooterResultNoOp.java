/*
 * IfsResultParser and IlsResultParser pair it with a ShooterResultValues whose map is empty, so
 * mapping such values leaves every KPI field as it was instead of running the IFS mapper against
 * missing keys.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results.format.ifs;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultValues;
import com.v3d.equalcore.internal.scenario.step.shooter.results.parser.abstracts.ShooterResultMapper;

/**
 * Mapper of a result that carries nothing for the KPI part: it leaves the part as it is.
 */
public class ShooterResultNoOp extends ShooterResultMapper {

    /**
     * All five arguments, animationScenario included, are ignored.
     */
    @Override
    public void mapResult(@NonNull ShooterKpiPart result, @NonNull ShooterResultValues extendedData,
                          @NonNull ShooterScenarioConfig config, @NonNull KpiAnonymousFilter anonymousFilter, boolean animationScenario) {
        // Nothing to map
    }
}
