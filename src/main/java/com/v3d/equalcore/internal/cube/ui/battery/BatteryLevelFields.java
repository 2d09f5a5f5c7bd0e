package com.v3d.equalcore.internal.cube.ui.battery;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmBatteryData;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Value columns of the battery cube. The lost fields cast events to EQTbmBatteryData, which
 * DeviceBatteryCube ensures.
 */
public class BatteryLevelFields {

    /**
     * Battery level
     */
    public static final Value<Long> batteryLevelField = new Value<Long>("battery_level", Aggregates.rawLong, 0L) {

        @Override
        public List<Long> getValues (CubeEvent event){

            List<Long> ldata =  new ArrayList<>(1);

            // Keep this value ONLY IF it is between 0 and 100
            if (((EQCommonData)event).getBatteryEnd().getBatteryLevel() < 0 || ((EQCommonData)event).getBatteryEnd().getBatteryLevel() > 100) {

                // An end level outside 0..100 yields null instead of a value.
                return null;
            }

            ldata.add((long)((EQCommonData)event).getBatteryEnd().getBatteryLevel());

            return ldata;
        }

    };

    /**
     * Lost battery percentage
     */
    public static final Value<Long> batteryLevelLostField = new Value<Long>("battery_level_lost", Aggregates.addLong, 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {

            List<Long> ldata = new ArrayList<>(1);

            // Example: begin 80, end 72 gives a loss of 8. A rise, such as begin 72 and end 80,
            // yields null.
            int batteryBegin = ((EQCommonData) event).getBatteryBegin().getBatteryLevel();
            int batteryEnd = ((EQCommonData) event).getBatteryEnd().getBatteryLevel();

            // Discard entry if status is CHARGING or batteryEnd is > batteryBegin or batteryEnd is NOT between 0 and 100 or batteryBegin is negative
            if (EQBatteryStatus.CHARGING.name().equals(((EQTbmBatteryData) event).getBatteryStatus())
                    || batteryEnd > batteryBegin || batteryEnd < 0 || batteryEnd > 100
                    || batteryBegin < 0 || batteryEnd > 100) {

                // Charging samples and invalid levels yield null, so only discharge is summed.
                return null;
            }

            // Cube data
            ldata.add((long) (batteryBegin - batteryEnd));

            return ldata;
        }

    };

    /**
     * Duration of the lost of battery percentage
     */
    public static final Value<Long> batteryLevelLostDurationField = new Value<Long>("battery_level_lost_duration", Aggregates.addLong, 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {

            List<Long> ldata = new ArrayList<>(1);

            // This uses the same filter as batteryLevelLostField, so a loss and its duration are
            // kept or dropped together. The only exception is the extra duration check below.
            int batteryBegin = ((EQCommonData) event).getBatteryBegin().getBatteryLevel();
            int batteryEnd = ((EQCommonData) event).getBatteryEnd().getBatteryLevel();

            // Discard entry if status is CHARGING or batteryEnd is > batteryBegin or batteryEnd is NOT between 0 and 100 or batteryBegin is negative
            if (EQBatteryStatus.CHARGING.name().equals(((EQTbmBatteryData) event).getBatteryStatus())
                    || batteryEnd > batteryBegin || batteryEnd < 0 || batteryEnd > 100
                    || batteryBegin < 0 || batteryEnd > 100) {

                return null;
            }

            // Duration of the sampling should be >= 0
            if (((EQTbmBatteryData) event).getDuration() < 0) {

                // A negative duration drops only the duration, not the matching loss percentage.
                return null;
            }

            // BatteryDatabase reads this value back as lostDurationMillis.
            ldata.add((((EQTbmBatteryData) event).getDuration()));

            return ldata;
        }

    };

}
