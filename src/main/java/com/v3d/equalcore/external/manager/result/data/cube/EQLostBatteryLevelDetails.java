/*
 * Battery lost over a span, as a duration in milliseconds and a percentage.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

public interface EQLostBatteryLevelDetails {
    long getLostBatteryDurationInMilliseconds();

    int getLostBatteryPercentage();
}
