/*
 * Defines the time dimension of the battery cube table.
 */
package com.v3d.equalcore.internal.alerting.battery;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.ArrayList;
import java.util.List;

public final class BatteryAlertTimestamp {

    /**
     * Yields one value per event, its date in epoch milliseconds; the event must be an
     * EQCommonData or the cast throws.
     */
    public static final Dimension<Long> timestamp = new Dimension<Long>("TIMESTAMP", 0L) {
        @Override
        public List<Long> getValues(CubeEvent baseData) {
            List<Long> values = new ArrayList<Long>(1);
            EQCommonData intervalData = (EQCommonData) baseData;
            values.add(Long.valueOf(intervalData.getDate().getTime()));
            return values;
        }
    };
}
