/*
 * Carries battery levels keyed by sample date as the public alerting result.
 */
package com.v3d.equalcore.internal.alerting.battery.levels;

import com.v3d.equalcore.external.manager.alerting.data.EQBatteryLevelsAlerting;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BatteryLevelsResult implements EQBatteryLevelsAlerting {

    /**
     * The getter hands out this same map, so entries added after the call are visible to the
     * caller.
     */
    public final Map<Date, Integer> batteryLevels = new HashMap<Date, Integer>(144);

    @Override
    public Map<Date, Integer> getBatteryLevelsAtDate() {
        return batteryLevels;
    }
}
