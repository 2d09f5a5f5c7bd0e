/*
 * Turns an active CallConfig into an ExtendedCriteria whose start time is the next ten-minute
 * boundary of the local clock. An inactive CallConfig gives an empty ExtendedCriteria. The reverse
 * mapping is inherited from ScheduleCriteriaMapper.
 */
package com.v3d.equalcore.internal.scheduling.mapper;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.Calendar;

/**
 * Class mapping CallConfig to ExtendedCriteria aligned on the next ten minutes
 */
public class AlignedTaskMapper extends ScheduleCriteriaMapper {

    /**
     * Mapping the CallConfig to ExtendedCriteria
     *
     * @return ExtendedCriteria
     */
    @NonNull
    public ExtendedCriteria toMeasurement(@NonNull CallConfig profile) {

        if(profile.isActive()) {

            // Calculating the execution time
            Calendar startCal = Calendar.getInstance();

            // Example: at 14:37:25.300 the minute is 37, so 7 is removed. Clearing seconds and
            // milliseconds gives 14:37:00.000, minus 7 gives 14:30, and plus 10 gives 14:40. At
            // exactly 14:40 the remainder is 0 and the result is 14:50, so the start is always
            // later than now. Calendar.add carries into the hour and day, so 23:55 becomes 00:00
            // of the next day.
            int minutesToRemove = startCal.get(Calendar.MINUTE) % 10;

            startCal.set(Calendar.MILLISECOND, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.add(Calendar.MINUTE, -minutesToRemove);
            startCal.add(Calendar.MINUTE, 10); // Next time aligned to the nearest ten

            // Building criterion
            ScheduleCriteria criteria = new ScheduleCriteria();
            criteria.setStartTimestamp(startCal.getTimeInMillis());
            criteria.setIsExactTimeRequired(false);
            criteria.setRequiredNetworkType(0);

            // The third argument is 0 here, while DelayedTaskMapper passes 1 and DozeTaskMapper
            // passes 2. The rest of the profile is copied across unchanged.
            return new ExtendedCriteria(criteria, profile.isActive(), 0, profile.getTimeout(), profile.getPingInterval(), profile.getMaxRetries(), profile.getThreshold(), profile.getWindow(), profile.isReportEnabled(), profile.isVerbose(), profile.isSecure(), profile.getHosts(), profile.getPriority());
        }

        return new ExtendedCriteria();
    }
}
