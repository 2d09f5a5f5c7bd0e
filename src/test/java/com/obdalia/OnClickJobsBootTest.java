/*
 * Checks the module's on-click jobs from a fresh start. run() boots the loopback test servers and
 * the portal, and captures System.out while the host starts the SDK, updates the configuration and
 * runs the given calls. It returns the printed event lines followed by the host's own lines. The
 * first test launches scenarios 0, 1 and 2 and releases their resources; the second fakes an LTE
 * device and drives scenario 1 through OcmActivity.
 */
package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvelix.id.host.LoadingWebView;
import com.alvelix.id.host.ReactHost;
import com.v3d.testservers.TestServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    /** Runs the calls after the SDK's start; answers the events printed, then the host's lines. */
    private static List<String> run(String... calls) throws Exception {
        // The real console is kept so the finally block can put it back even when a call throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<String> out = new ArrayList<>();
        // The test servers close when the block ends, after every call has run.
        try (TestServers servers = TestServers.start()) {
            Portal.start();
            // Auto-flushing the capture stream puts each event the host prints into the buffer at
            // once.
            System.setOut(new PrintStream(printed, true));
            List<String> lines = new ArrayList<>(Arrays.asList(
                    "grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                    M + "startSDK", M + "updateConfiguration"));
            lines.addAll(Arrays.asList(calls));
            new ReactHost(RuntimeEnvironment.getApplication(), out::add).runAll(lines);
        } finally {
            System.setOut(console);
        }
        // Printed events come first and the host's lines after, so order across the two sources is
        // lost; the assertions only test membership or counts.
        List<String> lines = new ArrayList<>(Arrays.asList(printed.toString().split("\n")));
        lines.addAll(out);
        return lines;
    }

    @Test
    public void onClickScenariosRunFromTheModule() throws Exception {
        // Each scenario is followed by its own wait, the longest after scenario 0, before the next
        // call or the releases run.
        List<String> lines = run(M + "getOnClickOcm 0", "wait 10000",
                M + "getOnClickOcm 1", "wait 1000",
                M + "getOnClickOcm 2", "wait 5000",
                M + "releaseResource", M + "releaseWebResource", M + "releaseVideoResource");
        String all = String.join("\n", lines);
        assertTrue(all, lines.contains("event onOcmStarted {success=true, status=started}"));
        // the throughput, scoring and ping steps measured against their loopback servers
        for (String service : new String[]{"SHOOTER", "SCORING", "PING"}) {
            assertTrue(all, lines.stream().anyMatch(line -> line.startsWith("event onStepFinished") && line.contains("service=" + service)));
        }
        // a scenario with web and video steps goes to OcmActivity
        assertTrue(all, lines.contains("started activity com.obdalia.OcmActivity"));
        // the scenario whose server is not there ends too, instead of hanging
        assertEquals(all, 2, lines.stream().filter("event onOcmFinished {success=true, status=finished}"::equals).count());
        assertTrue(lines.contains(M + "releaseResource resolve {success=true}"));
        assertTrue(lines.contains(M + "releaseWebResource resolve {success=true}"));
        assertTrue(lines.contains(M + "releaseVideoResource resolve {success=true}"));
    }

    /** OcmActivity runs the web and video scenario on an LTE phone without a location fix. */
    @Test
    @Config(shadows = LoadingWebView.class)
    public void ocmActivityReportsItsWebAndVideoSteps() throws Exception {
        // The device line sets the operator, the LTE network and the cell of the phone that the
        // scenario runs on.
        List<String> lines = run("device {\"operator\": [\"20801\", \"Orange F\"], \"network\": \"LTE\", \"cell\": [1234, 56789]}",
                M + "getOnClickOcm 1", "wait 2000",
                "start com.obdalia.OcmActivity {\"scenario\": 1}", "wait 20000");
        String all = String.join("\n", lines);
        // the page was fetched and finished; the video ran to its timeout; no fix reads as 0,0
        assertTrue(all, lines.stream().anyMatch(line -> line.startsWith("event onStepFinished {mLongitude=0.0, mLatitude=0.0")
                && line.contains("service=WEB") && line.contains("terminationStatus=Success")));
        assertTrue(all, lines.stream().anyMatch(line -> line.startsWith("event onStepFinished")
                && line.contains("service=VIDEO_STREAMING") && line.contains("terminationStatus=Timeout")));
        assertTrue(all, lines.contains("event onOcmFinished {success=true, status=finished}"));
    }
}
