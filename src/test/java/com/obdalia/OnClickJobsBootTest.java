package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.id.host.ReactHost;
import com.v3d.testservers.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.Portal;

/**
 * The module's on-click jobs from the start: the portal's configuration carries the chained tests
 * (loopback measurements; web and video; a server that is not there), the module runs them through
 * manager 900 and the SDK's service, and their events reach JavaScript (printed by the host).
 */
@RunWith(RobolectricTestRunner.class)
public class OnClickJobsBootTest {
    private static final String M = "RNNativeEqualOneLibrary.";

    @Test
    public void onClickScenariosRunFromTheModule() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<String> out = new ArrayList<>();
        try (TestServers servers = TestServers.start()) {
            Portal.start();
            System.setOut(new PrintStream(printed, true));
            new ReactHost(RuntimeEnvironment.getApplication(), out::add).runAll(Arrays.asList(
                    "grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                    M + "startSDK", M + "updateConfiguration",
                    M + "getOnClickOcm 0", "wait 10000",
                    M + "getOnClickOcm 1", "wait 1000",
                    M + "getOnClickOcm 2", "wait 5000",
                    M + "releaseResource", M + "releaseWebResource", M + "releaseVideoResource"));
        } finally {
            System.setOut(console);
        }
        List<String> events = Arrays.asList(printed.toString().split("\n"));
        String all = printed + String.join("\n", out);
        assertTrue(all, events.contains("event onOcmStarted {success=true, status=started}"));
        // the throughput, scoring and ping steps measured against their loopback servers
        for (String service : new String[]{"SHOOTER", "SCORING", "PING"}) {
            assertTrue(all, events.stream().anyMatch(line -> line.startsWith("event onStepFinished") && line.contains("service=" + service)));
        }
        // a scenario with web and video steps goes to OcmActivity
        assertTrue(all, out.contains("started activity com.obdalia.OcmActivity"));
        // the scenario whose server is not there ends too, instead of hanging
        assertEquals(all, 2, events.stream().filter("event onOcmFinished {success=true, status=finished}"::equals).count());
        assertTrue(out.contains(M + "releaseResource resolve {success=true}"));
        assertTrue(out.contains(M + "releaseWebResource resolve {success=true}"));
        assertTrue(out.contains(M + "releaseVideoResource resolve {success=true}"));
    }
}
