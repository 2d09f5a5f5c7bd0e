/*
 * Base for converters that build a TbmGpsCriteria from a TbmTaskConfigA. Subclasses add the
 * opposite direction, creating a scheduled TbmTaskConfigA from criteria.
 */
package com.v3d.equalcore.internal.scheduling.converter;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;

public abstract class AbstractRequestConverter {

    /**
     * Convert a task configuration to criteria
     *
     * @param criteria the source
     * @return new criteria
     */
    @NonNull
    public TbmGpsCriteria toJobData(@NonNull TbmTaskConfigA criteria) {

        // Copies six values straight across, with no checks and no defaults.
        return new TbmGpsCriteria(criteria.isEnabled(),
                criteria.getGpsConfiguration(),
                criteria.getIndex(),
                criteria.getCollectMode(),
                criteria.getKpiEvents(),
                criteria.getMaxDuration());
    }
}
