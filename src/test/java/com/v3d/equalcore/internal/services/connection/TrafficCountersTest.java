/*
 * Records connecting, connected and stop times on a TrafficCounters and checks both derived
 * durations: activation time is connected minus connecting (10 300 − 10 000 = 300), and session
 * time is stop minus connecting (12 500 − 10 000 = 2 500, not 2 200).
 */
package com.v3d.equalcore.internal.services.connection;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Durations of a connection session as they go into the connection KPI. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCountersTest {

    @Test
    public void activationTimeRunsFromConnectingToConnected() {
        TrafficCounters counters = new TrafficCounters();
        counters.recordConnecting(10_000L);
        counters.recordConnected(10_300L);
        counters.recordStop(12_500L);

        assertEquals(Long.valueOf(300L), counters.getPdpContextActivationTime());
        assertEquals(Long.valueOf(2_500L), counters.getSessionTime());
    }
}
