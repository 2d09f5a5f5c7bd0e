package com.v3d.equalcore.internal.battery;

import com.v3d.equalcore.external.manager.result.data.cube.EQLostBatteryLevelDetails;

/**
 * Lost battery details object for cube
 *
 */
public class LostBatteryDetails implements EQLostBatteryLevelDetails {

    /** Percentage of lost battery */
    public int lostPercentage = 0;

    /** Duration of the battery status during which the device has lost the indicated percentage of battery */
    public long lostDurationMillis = 0;

    /**
     * Both values stay 0 until assigned; the getters return the fields exactly as set.
     */
    @Override
    public long getLostBatteryDurationInMilliseconds() {
        return lostDurationMillis;
    }

    @Override
    public int getLostBatteryPercentage() {
        return lostPercentage;
    }

}
