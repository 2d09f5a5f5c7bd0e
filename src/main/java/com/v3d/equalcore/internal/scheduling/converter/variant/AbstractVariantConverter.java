/*
 * Base for the variant converters, building a TbmGpsCounterCriteria from a TbmTaskConfigB.
 * Subclasses add toJob for the opposite direction.
 */
package com.v3d.equalcore.internal.scheduling.converter.variant;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;

public abstract class AbstractVariantConverter {

    /**
     * Convert {@link TbmTaskConfigB} to criteria
     *
     * @param criteria the source
     * @return new criteria
     */
    @NonNull
    public TbmGpsCounterCriteria toJobData(@NonNull TbmTaskConfigB criteria) {

        // Copies six values straight across, with no checks and no defaults.
        return new TbmGpsCounterCriteria(criteria.isEnabled(),
                criteria.getGpsConfiguration(),
                criteria.getIndex(),
                criteria.getCollectMode(),
                criteria.getKpiEvents(),
                criteria.getMaxDuration());
    }
}
