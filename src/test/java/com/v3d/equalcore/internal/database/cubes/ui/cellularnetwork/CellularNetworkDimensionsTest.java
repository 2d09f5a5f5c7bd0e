/*
 * Checks that the date dimension of a cellular network KPI is the UTC midnight of its session's
 * day rather than the device zone's day. The default zone is swapped for GMT+10 and put back in a
 * finally block.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import static org.junit.Assert.assertEquals;

import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CellularNetworkDimensionsTest {

    @Test
    public void dateIsMidnightOfTheUtcDayInAnotherZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        try {
            // 2024-01-01 20:00 UTC, already 2 January in the device's zone
            EQTbmKpi kpi = new EQTbmKpi();
            // Twenty hours past that midnight is 06:00 the next morning at GMT+10, so a day taken
            // from the device zone would give a value one day later than the one asserted.
            kpi.setSessionId(1_704_067_200_000L + 20 * 3_600_000L);
            kpi.setRadioInfoEnd(new EQRadioKpiPart());
            assertEquals(1_704_067_200_000L, CellularNetworkDimensions.dateDimension.getValues(kpi).get(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
