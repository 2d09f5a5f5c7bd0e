package com.v3d.equalcore.internal.battery;

import com.v3d.equalcore.external.manager.result.data.cube.EQBatteryLevels;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents battery level for Cube
 *
 */
public class BatteryLevels implements EQBatteryLevels
{
    /**
     * Battery levels key = date; value = battery level
     */
    public final Map<Date, Integer> batteryLevels = new HashMap<>(144);

    /**
     * Returns the live map, so changes made by callers show up in this object.
     */
    @Override
    public Map<Date, Integer> getBatteryLevelsAtDate() {
        return batteryLevels;
    }
}
