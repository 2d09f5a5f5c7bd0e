/*
 * Holds lost-battery details keyed by date for the cube result interface; the getter hands back
 * the same mutable map, so entries callers add appear in the object.
 */
package com.v3d.equalcore.internal.battery;

import com.v3d.equalcore.external.manager.result.data.cube.EQLostBatteryLevelDetails;
import com.v3d.equalcore.external.manager.result.data.cube.EQLostBatteryLevels;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Lost battery details per date for cube battery
 *
 */
public class LostBatteryLevels implements EQLostBatteryLevels {

    public final Map<Date, EQLostBatteryLevelDetails> levels = new HashMap<>(144);

    @Override
    public Map<Date, EQLostBatteryLevelDetails> getLostBatteryLevel() {
        return levels;
    }

}
