package com.v3d.equalcore.internal.coverage;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Value rule of the coverage cube: stores the event duration cut into interval portions.
 */
final class DurationRules {

    /** Rule for the DURATION column */
    public static final Value<Long> durationRule =
            new Value<Long>("DURATION", Aggregates.addLong, 0L) {

                @Override
                public List<Long> getValues(CubeEvent event) {
                    List<Long> toReturn = new ArrayList<>(1);

                    // Now split duration to get a record for each interval of time
                    EQCommonData tbmEvt = (EQCommonData) event;
                    // Each value is one portion of the event duration; the reader's SUM(DURATION)
                    // adds the portions back together. The list order follows the map's iteration
                    // order, as in the dimension rules.
                    Map<Date, Long> eventDuration = Column.splitByInterval(tbmEvt.getDate(), tbmEvt.getDuration(), 5);

                    // Add value on each portion of duration
                    toReturn.addAll(eventDuration.values());

                    return toReturn;
                }
            };


}
