/*
 * Runs a GatewayDevice that serves a REST API and points the kernel's KpiProviderService at its
 * address with the box type and protocol given. It then checks that the gateway data read back
 * carries the device's serial number and two devices. Fetching is asynchronous: the selection
 * callback opens a latch, and the test then polls getGatewayData while draining the main looper.
 */
package com.v3d.equalcore.internal.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.raw.RawGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.gateway.device.GatewayDevice;

/** The gateway provider of the kernel's provider service reads the home gateway (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class GatewayProviderJobTest {

    @Test
    public void gatewayProviderReadsTheGateway() throws Exception {
        // try-with-resources closes the device when the test ends, even when an assertion fails.
        try (GatewayDevice device = new GatewayDevice(GatewayDevice.Api.REST)) {
            // The serial is set before the service reads the device, so seeing it below proves the
            // data came from this device.
            device.serialNumber = "GW-TEST-7";
            KpiProviderService service = ProviderServiceJobsTest.startKernel().getProviderManager();
            List<GatewayDataFetcherConfiguration> box = Collections.singletonList(new GatewayDataFetcherConfiguration(
                    GatewayDataFetcherConfiguration.BoxType.BBOX, GatewayDataFetcherConfiguration.Protocol.HTTP, device.address()));

            CountDownLatch selected = new CountDownLatch(1);
            // The callback only signals that a fetcher was picked; the data itself is read later
            // with getGatewayData for the same configuration list.
            service.fetchGatewayData(box, fetcher -> selected.countDown());
            RawGateway gateway = null;
            // Up to 300 rounds, each draining the main looper and waiting up to 100 ms on the
            // latch, about 30 seconds before the test gives up.
            for (int i = 0; i < 300 && gateway == null; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (selected.await(100, TimeUnit.MILLISECONDS)) {
                    gateway = service.getGatewayData(box);
                    // Once the latch is open, await returns at once, so this sleep stops each
                    // later round from spinning while getGatewayData still gives null.
                    Thread.sleep(100);
                }
            }
            assertNotNull(gateway);
            assertEquals("GW-TEST-7", gateway.getInformation().getSerialNumber());
            assertEquals(2, gateway.getDevices().size());
        }
    }
}
