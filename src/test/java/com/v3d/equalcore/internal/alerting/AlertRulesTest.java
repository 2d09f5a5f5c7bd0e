/*
 * Pins down how threshold rules turn a measured value into a ratio of value over threshold:
 * exactly 1 at the threshold, below 1 under it, above 1 past it, and 0 when the threshold is unset
 * or zero.
 */
package com.v3d.equalcore.internal.alerting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.TimeThresholdRule;
import com.v3d.equalcore.internal.alerting.engine.rule.VolumeThresholdRule;

import org.junit.Test;

public class AlertRulesTest {

    @Test
    public void volumeAndTimeThresholdsReachOneOnlyWhenCrossed() {
        VolumeThresholdRule volume = new VolumeThresholdRule();
        volume.setValue(2048L);
        assertTrue(volume.calculateRatio(2047L) < 1);
        // 2048 over 2048 gives exactly 1.0, hence the zero delta, and 512 over 2048 gives 0.25.
        assertEquals(1.0, volume.calculateRatio(2048L), 0);
        assertEquals(0.25, volume.calculateRatio(512L), 0);

        TimeThresholdRule time = new TimeThresholdRule();
        time.setValue(120L);
        assertEquals(0.25, time.calculateRatio(30L), 0);
        assertTrue(time.calculateRatio(121L) > 1);
    }

    @Test
    public void batteryPercentageThresholdAndMissingLimits() {
        PercentageThresholdRule battery = new PercentageThresholdRule();
        battery.setValue(20.0);
        // 10 over 20 gives 0.5, and the small tolerance absorbs floating rounding.
        assertEquals(0.5, battery.calculateRatio(10.0), 1e-9);
        assertTrue(battery.calculateRatio(25.0) > 1);

        VolumeThresholdRule unset = new VolumeThresholdRule();
        // The test expects 0 both with no value and with a zero threshold, rather than a division
        // result.
        assertEquals(0, unset.calculateRatio(5_000L), 0);
        unset.setValue(0L);
        assertEquals(0, unset.calculateRatio(5_000L), 0);
    }
}
