/*
 * Cuts a common-data record's time span into one-hour intervals.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.common;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.TimeInterval;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.List;

public class TbmDataSplitter {

    @NonNull
    protected static List<TimeInterval> splitIntoHours(EQCommonData data) {
        // The span runs from the record's date to that date plus its duration, sliced by
        // buildSlices in 3,600,000 ms (one hour) steps.
        return TimeUtils.buildSlices(
                data.getDate().getTime(),
                data.getDate().getTime() + data.getDuration(),
                3600000L);
    }

}
