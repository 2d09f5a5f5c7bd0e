package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

/**
 * Class mapping CriteriaGroup and MeasureCriteria
 */
public class InstantTaskMapper {

    /**
     * Mapping the CriteriaGroup model to MeasureCriteria
     *
     * @return MeasureCriteria
     */
    @NonNull
    public MeasureCriteria toInstantTask(@NonNull CriteriaGroup criteria) {

        // Building criterion
        ScheduleCriteria cri = new ScheduleCriteria();

        // Set time to run task now ...
        cri.setStartTimestamp(System.currentTimeMillis());

        // No exact time needed
        cri.setIsExactTimeRequired(false);
        cri.setRequiredNetworkType(0);

        // Always builds a criterion with no check on the group's values. The start time is the
        // moment of mapping, so the task is due at once.
        return new MeasureCriteria(criteria.getCode(), criteria.getLevel(), criteria.getRank(), criteria.getSlot(), criteria.getDepth(), criteria.getElements(), cri);
    }

    /**
     * Mapping the MeasureCriteria to CriteriaGroup model
     *
     * @return CriteriaGroup
     */
    @NonNull
    public CriteriaGroup toInstantModel(@NonNull MeasureCriteria criteria) {
        // Reads MeasureCriteria by position. The ScheduleCriteria built in toInstantTask is not
        // passed back into the group.
        return new CriteriaGroup(criteria.getMinValue(), criteria.getMaxValue(), criteria.getStep(), criteria.getCount(), criteria.getIndex(), criteria.getMeasures());
    }
}
