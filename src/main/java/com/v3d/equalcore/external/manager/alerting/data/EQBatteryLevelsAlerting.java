/*
 * Battery level per sample date; keys are Date objects and values are integer levels.
 */
package com.v3d.equalcore.external.manager.alerting.data;

import java.util.Date;
import java.util.Map;

/**
 * The battery levels of a period, by date.
 */
public interface EQBatteryLevelsAlerting {

    Map<Date, Integer> getBatteryLevelsAtDate();
}
