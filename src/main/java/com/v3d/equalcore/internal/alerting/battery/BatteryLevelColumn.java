/*
 * Defines the battery-level value column of the battery cube table.
 */
package com.v3d.equalcore.internal.alerting.battery;

import com.v3d.equalcore.external.manager.result.data.full.EQTbmBatteryData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

final class BatteryLevelColumn {

    /**
     * Takes the level at the end of the sample's battery interval as the single stored value.
     */
    public static final Value<Long> batteryLevel = new Value<Long>("battery_level", Aggregates.rawLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent baseData) {
            List<Long> values = new ArrayList<Long>(1);
            EQTbmBatteryData intervalData = (EQTbmBatteryData) baseData;

            int batteryLevel = intervalData.getBatteryEnd().getBatteryLevel();
            // Only levels from 0 to 100 are kept; for example -1 or 150 make the method return
            // null instead of a list.
            if (batteryLevel >= 0 && batteryLevel <= 100) {
                values.add(Long.valueOf(intervalData.getBatteryEnd().getBatteryLevel()));
                return values;
            }
            return null;
        }
    };
}
