/*
 * Starts a kernel on a device set to an LTE network, registers a callback for radio updates only,
 * then switches the device to a UMTS network on another operator. It then waits until a snapshot
 * handed to the callback shows the new state. Snapshots pass from the service into a blocking
 * queue, which the test thread drains while idling the main looper so that queued Android
 * callbacks run between polls.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Looper;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A change of the device's radio reaches, as an event with its snapshot, a callback registered on
 * the kernel's provider service the way its consumers (kernel, monitoring, netstat) register.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderEventsJobTest {

    @Test
    public void radioChangeReachesRegisteredCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderServiceJobsTest.setDevice(app, "Op One", "20801", true, -95, "home", 48.85, 80);
        KpiProviderService service = ProviderServiceJobsTest.startKernel().getProviderManager();
        BlockingQueue<EQSnapshotKpi> snapshots = new LinkedBlockingQueue<>();
        // the service holds its callbacks weakly, as the managers that register them hold them
        KpiProviderCallback sink = new KpiProviderCallback() {
            @Override
            public String getIdentifier() {
                return "SINK";
            }

            @Override
            public HashSet<EQKpiEvents> getEvents() {
                // Subscribing to RADIO_UPDATED alone keeps other event types out of the queue.
                return new HashSet<>(Collections.singleton(EQKpiEvents.RADIO_UPDATED));
            }

            @Override
            public void onKpiEvent(EQKpiEvents event, long timestamp, boolean cached, EQKpiEventInterface data, EQSnapshotKpi snapshot) {
                // Events without a snapshot are dropped, so the queue holds only what the
                // assertions read.
                if (snapshot != null) snapshots.add(snapshot);
            }
        };
        service.registerCallback(sink);

        ProviderServiceJobsTest.setDevice(app, "Op Two", "20810", false, 0, null, 45.76, 40);
        EQSnapshotKpi last = null;
        // Runs up to 150 rounds, each idling the looper and then polling for 100 ms, about 15
        // seconds in all. It stops as soon as the latest snapshot reports UMTS, and snapshots
        // still showing the LTE state are simply overwritten.
        for (int i = 0; i < 150 && (last == null || last.getTechnologyInfo().getTechnologyBearer() != EQNetworkType.UMTS); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            EQSnapshotKpi next = snapshots.poll(100, TimeUnit.MILLISECONDS);
            // A round that times out keeps the previous snapshot, so last is null only if nothing
            // arrived at all.
            if (next != null) last = next;
        }
        assertNotNull(last);
        assertEquals("Op Two", last.getRadioInfo().getOperatorName());
        assertEquals(EQNetworkType.UMTS, last.getTechnologyInfo().getTechnologyBearer());
    }
}
