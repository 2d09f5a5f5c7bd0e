/*
 * Maps each date to the duration and percentage of battery lost.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import java.util.Date;
import java.util.Map;

public interface EQLostBatteryLevels {
    Map<Date, EQLostBatteryLevelDetails> getLostBatteryLevel();
}
