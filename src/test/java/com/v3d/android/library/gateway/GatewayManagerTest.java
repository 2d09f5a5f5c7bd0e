/*
 * Runs GatewayManager's selection, login and KPI fetch against local GatewayDevice servers
 * speaking the REST, digest-auth REST and WS APIs. A selection races the given configurations and
 * reports one fetcher through a callback. The fetcher is then authenticated, and fetchKpi returns
 * a RawGateway snapshot. Helpers turn each callback into a blocking queue poll so that every step
 * waits with a timeout. The tests cover which fetcher class each family gets, refused logins,
 * unreachable addresses, an empty race, and how raw device answers map to snapshot fields.
 */
package com.v3d.android.library.gateway;

import android.os.Handler;
import android.os.HandlerThread;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration.BoxType;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.gateway.model.raw.RawGatewayDevice;
import com.v3d.android.library.gateway.model.raw.RawGatewayInformation;
import com.v3d.android.library.gateway.model.raw.RawWirelessInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import a.a.a.a.a.a.gateway.GatewayFetcher;
import app.gateway.client.AuthDataFetcher;
import app.gateway.client.MainDataFetcher;
import app.gateway.device.GatewayDevice;
import app.gateway.fetch.AuthKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Selection, login and fetch of the three client families through GatewayManager, as the SDK's gateway provider runs them. */
@RunWith(RobolectricTestRunner.class)
public class GatewayManagerTest {

    /**
     * The manager's handler runs on this background looper rather than Robolectric's main looper,
     * so its callbacks arrive without the test idling a looper.
     */
    private HandlerThread thread;
    private GatewayManager manager;
    /**
     * Every device a test opens is recorded here so that tearDown closes its server even when an
     * assertion fails midway.
     */
    private final List<GatewayDevice> devices = new ArrayList<>();

    @Before
    public void setUp() {
        thread = new HandlerThread("gateway");
        thread.start();
        manager = new GatewayManager(RuntimeEnvironment.getApplication(), new Handler(thread.getLooper()));
    }

    @After
    public void tearDown() {
        // Devices are closed before the thread quits; each test builds a fresh thread and manager.
        devices.forEach(GatewayDevice::close);
        thread.quit();
    }

    private GatewayDevice device(GatewayDevice.Api api) throws IOException {
        GatewayDevice device = new GatewayDevice(api);
        devices.add(device);
        return device;
    }

    private static GatewayDataFetcherConfiguration config(BoxType type, String address) {
        return new GatewayDataFetcherConfiguration(type, GatewayDataFetcherConfiguration.Protocol.HTTP, address);
    }

    /**
     * Binds an ephemeral port and releases it when the try block ends, giving an address where,
     * most likely, nothing listens.
     */
    private static String absentAddress() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Runs one selection and waits up to 15 seconds for its callback. A null fetcher is queued as
     * "none", since a BlockingQueue rejects null elements. The helper returns null in that case.
     */
    private GatewayDataFetcher select(GatewayDataFetcherConfiguration... configurations) throws InterruptedException {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        AtomicInteger calls = new AtomicInteger();
        manager.selectGateway(Arrays.asList(configurations), fetcher -> {
            calls.incrementAndGet();
            result.add(fetcher != null ? fetcher : "none");
        });
        Object selected = result.poll(15, TimeUnit.SECONDS);
        assertNotNull("selection ended", selected);
        // The pause leaves time for a late second callback, so the count check catches a selection
        // that reports more than once.
        Thread.sleep(200);
        assertEquals("one result a selection", 1, calls.get());
        return selected instanceof GatewayDataFetcher ? (GatewayDataFetcher) selected : null;
    }

    /**
     * The fetcher reports its login result through the callback; the helper waits up to 10 seconds
     * for it.
     */
    private static boolean authenticate(GatewayDataFetcher fetcher) throws InterruptedException {
        BlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
        fetcher.authenticate(result::add);
        return result.poll(10, TimeUnit.SECONDS);
    }

    private static RawGateway fetchKpi(GatewayDataFetcher fetcher) throws InterruptedException {
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        // the fetcher ignores a fetch asked for while the previous one, which has answered, is ending:
        // ask again until one answers
        Object gateway = null;
        for (int i = 0; i < 15 && gateway == null; i++) {
            // A null snapshot is queued as "none". That ends the loop at once and makes the helper
            // return null, so a refused fetch is not retried.
            fetcher.fetchKpi((f, data) -> result.add(data != null ? data : "none"));
            gateway = result.poll(1, TimeUnit.SECONDS);
        }
        return gateway instanceof RawGateway ? (RawGateway) gateway : null;
    }

    @Test
    public void restGatewayFillsTheSnapshot() throws Exception {
        GatewayDevice device = device(GatewayDevice.Api.REST);
        GatewayDataFetcher fetcher = select(config(BoxType.BBOX, device.address()));
        // The plain REST family with BBOX yields a MainDataFetcher. Its login succeeds without
        // credentials being set on the device.
        assertTrue(fetcher instanceof MainDataFetcher);
        assertTrue(authenticate(fetcher));

        RawGateway gateway = fetchKpi(fetcher);
        RawGatewayInformation info = gateway.getInformation();
        assertEquals("GW0001", info.getSerialNumber());
        assertEquals("Gateway", info.getModel());
        assertEquals(RawGatewayInformation.RawLineType.FTTH, info.getLineType());
        assertEquals("192.0.2.54", info.getSecondaryDnsServer());
        assertEquals(75.0, gateway.getStatus().getMemoryLoad(), 0.001);
        assertEquals(Long.valueOf(3), gateway.getStatus().getLocalCRC());
        assertEquals(2, gateway.getDevices().size());
        assertTrue(gateway.getFailedAPICalls().isEmpty());
    }

    @Test
    public void digestGatewayFillsTheSnapshotAfterLogin() throws Exception {
        GatewayDevice device = device(GatewayDevice.Api.REST_DIGEST);
        // The device accepts only the credentials held in AuthKeys, so this login succeeds and the
        // next test can refuse one by changing the password.
        device.user = new String(AuthKeys.user);
        device.password = new String(AuthKeys.password);
        GatewayDataFetcher fetcher = select(config(BoxType.BBOX_DIGEST, device.address()));
        assertTrue(fetcher instanceof AuthDataFetcher);
        assertTrue(authenticate(fetcher));

        RawGateway gateway = fetchKpi(fetcher);
        assertEquals("GW0001", gateway.getInformation().getSerialNumber());
        assertEquals(Long.valueOf(6), gateway.getStatus().getRemoteHEC());
        assertTrue(gateway.getFailedAPICalls().isEmpty());
    }

    @Test
    public void wsGatewayFillsTheSnapshotWithItsSession() throws Exception {
        GatewayDevice device = device(GatewayDevice.Api.WS);
        device.serialNumber = "WS42";
        // The serial number set on the WS device shows up in the snapshot, which confirms the data
        // comes from that session.
        GatewayDataFetcher fetcher = select(config(BoxType.WS, device.address()));
        assertTrue(fetcher instanceof GatewayFetcher);
        assertTrue(authenticate(fetcher));

        RawGateway gateway = fetchKpi(fetcher);
        assertEquals("WS42", gateway.getInformation().getSerialNumber());
        assertEquals(Boolean.TRUE, gateway.getStatus().getInternetStateUp());
    }

    @Test
    public void refusedLoginsAndAbsentGateway() throws Exception {
        // The user is correct but the password is wrong, so the digest login is refused.
        GatewayDevice digest = device(GatewayDevice.Api.REST_DIGEST);
        digest.user = new String(AuthKeys.user);
        digest.password = "other";
        GatewayDataFetcher fetcher = select(config(BoxType.BBOX_DIGEST, digest.address()));
        assertFalse(authenticate(fetcher));
        // Without the login the required device API is refused: nothing to report
        assertNull(fetchKpi(fetcher));

        GatewayDevice ws = device(GatewayDevice.Api.WS);
        // Setting credentials on the WS device makes it refuse the fetcher's login, and the
        // fetcher keeps no authentication response.
        ws.user = "admin";
        ws.password = "secret";
        fetcher = select(config(BoxType.WS, ws.address()));
        assertFalse(authenticate(fetcher));
        assertNull(fetcher.getAuthenticationResponse());

        // When every address in the race is unreachable, the selection reports null and the
        // manager holds no fetcher afterwards.
        assertNull(select(config(BoxType.BBOX, absentAddress()), config(BoxType.WS, absentAddress())));
        assertNull(manager.getGatewayDataFetcher());
    }

    @Test
    public void selectionWithNothingToRaceEndsEachTime() throws Exception {
        // An empty configuration list still ends with one null callback. A second selection
        // behaves the same, so an empty race leaves no state that blocks the next one.
        assertNull(select());
        assertNull(select());
    }

    @Test
    public void raceSelectsTheFamilyTheGatewayAnswers() throws Exception {
        String absent = absentAddress();
        GatewayDevice ws = device(GatewayDevice.Api.WS);
        GatewayDevice rest = device(GatewayDevice.Api.REST);

        // All four entries race at once. The absent address and the REST-family entries aimed at
        // the WS device lose, and only the WS entry wins, giving a GatewayFetcher.
        assertTrue(select(config(BoxType.BBOX, absent), config(BoxType.BBOX, ws.address()),
                config(BoxType.BBOX_DIGEST, ws.address()), config(BoxType.WS, ws.address())) instanceof GatewayFetcher);
        // The reverse case: the REST device answers only the BBOX entry, so MainDataFetcher wins
        // despite being listed last.
        assertTrue(select(config(BoxType.WS, rest.address()), config(BoxType.BBOX_DIGEST, rest.address()),
                config(BoxType.BBOX, rest.address())) instanceof MainDataFetcher);
        // The manager keeps the fetcher from the latest selection.
        assertTrue(manager.getGatewayDataFetcher() instanceof MainDataFetcher);
    }

    @Test
    public void rawAnswersMapToTheSnapshot() throws Exception {
        GatewayDevice device = device(GatewayDevice.Api.REST);
        // A boot count of 5 gives 4 in the snapshot's reboot number below: the reboots after the
        // first boot.
        device.boots = 5;
        device.wanType = "vdsl2";
        // The second host is marked inactive, so it is dropped from the snapshot's device list.
        device.hosts.get(1).active = 0;
        GatewayDataFetcher fetcher = select(config(BoxType.BBOX, device.address()));

        RawGateway first = fetchKpi(fetcher);
        // CPU load needs two readings
        assertNull(first.getStatus().getCpuLoad());
        assertEquals(Integer.valueOf(4), first.getInformation().getRebootNumber());
        assertEquals(RawGatewayInformation.RawLineType.VDSL2, first.getInformation().getLineType());
        // Only active hosts, link type read from the link text, band from the wireless block
        assertEquals(1, first.getDevices().size());
        RawGatewayDevice host = first.getDevices().get(0);
        assertEquals(RawGatewayDevice.LinkType.WIFI, host.getLinkType());
        assertEquals(RawWirelessInformation.Band.BAND_5GHz, host.getWirelessInformation().mBand);
        // Line speed from the max bandwidth, load from the newest graph sample
        assertEquals(Long.valueOf(1000 * 1000), first.getStatus().getRxGatewayDataStatus().getLineSpeed());
        assertEquals(90.0, first.getStatus().getRxGatewayDataStatus().getLoadInPercent(), 0.001);

        // New CPU counters give the second fetch an earlier reading to compare against, so its CPU
        // load is no longer null.
        device.cpuTotal = 1300;
        device.cpuIdle = 700;
        device.memFree = 2000;
        RawGateway second = fetchKpi(fetcher);
        assertEquals(33.333, second.getStatus().getCpuLoad(), 0.001);
        // With free memory set to 2000, the snapshot carries no memory load at all, where the
        // earlier REST test read 75.
        assertNull(second.getStatus().getMemoryLoad());
    }
}
