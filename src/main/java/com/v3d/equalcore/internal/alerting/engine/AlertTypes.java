/*
 * Maps a concrete alert instance to a fixed integer type code from 0 to 6 by testing its class,
 * and returns -1 for any other alert.
 */
package com.v3d.equalcore.internal.alerting.engine;

import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.BatteryAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.NoCoverageAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.OutgoingCallDurationAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;

public class AlertTypes {

    /**
     * According of the alert type
     *
     * @param abstractAlert to compute type
     * @return -1 if alert type is unknow
     */
    public static int getAlertType(AbstractAlert abstractAlert) {
        // Each branch is an instanceof test, so a null argument fails every test and falls through
        // to -1 instead of throwing. For example, a BatteryAlert yields 6, and a subclass of
        // CellularVolumeAlert would yield 0.
        if (abstractAlert instanceof CellularVolumeAlert) {
            return 0;
        } else if (abstractAlert instanceof WiFiVolumeAlert) {
            return 1;
        } else if (abstractAlert instanceof RoamingVolumeAlert) {
            return 2;
        } else if (abstractAlert instanceof ApplicationVolumeAlert) {
            return 3;
        } else if (abstractAlert instanceof NoCoverageAlert) {
            return 4;
        } else if (abstractAlert instanceof OutgoingCallDurationAlert) {
            return 5;
        } else if (abstractAlert instanceof BatteryAlert) {
            return 6;
        }

        return -1;
    }
}
