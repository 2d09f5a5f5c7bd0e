/*
 * Checks the operation URL that ShooterUrlBuilder makes from a shooter or scoring config, the
 * direction written into the measured and canceled KPI parts, the sample codec round trip, and the
 * result post. config() starts from fixed defaults and lets each test override keys in pairs, and
 * operation() parses the built URL so that each query parameter can be checked on its own.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.SampleResultCodec;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ResultResponse;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterKpiBuilder;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ShooterResultFetcher;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketInformation;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;
import com.v3d.equalcore.internal.scenario.termination.TerminationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What a shooter or scoring step asks of its server: the test, the volume and the time of the
 * transfer, in the operation URL that the session opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShooterTransferRulesTest {

    /**
     * Extra arguments are read as key and value pairs that overwrite the defaults. An odd count
     * makes keyValues[i + 1] read past the end and throw.
     */
    private static ShooterScenarioConfig config(EQService service, String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        params.put("volume", "200000");
        params.put("timeout", "3000");
        params.put("emodel_duration", "2000");
        params.put("nbsocket", "2");
        params.put("port", "8081");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new ShooterScenarioConfig("http://127.0.0.1:9/", null, new ArrayList<>(), null, service, params);
    }

    private static Uri operation(ShooterScenarioConfig config) {
        // The 1234 passed here shows up after the colon of da_cell in the first test.
        return Uri.parse(new ShooterUrlBuilder("dqa", 7, config, EQNetworkType.LTE, 1234, null).buildOperationUrl());
    }

    @Test
    public void theOperationAsksForTheConfiguredVolumeAndTimePerTest() {
        Uri download = operation(config(EQService.SHOOTER));
        assertEquals("/operation", download.getPath());
        // The port comes from the "port" parameter and goes into the URL authority; it is not sent
        // as a query parameter.
        assertEquals(8081, download.getPort());
        assertEquals("shooterDL", download.getQueryParameter("test"));
        assertEquals("200000", download.getQueryParameter("volume"));
        assertEquals("3000", download.getQueryParameter("timeout"));
        assertEquals("13:1234", download.getQueryParameter("da_cell"));
        // several sockets share one session, told apart by a temporary id; client settings stay out
        assertEquals("yes", download.getQueryParameter("multithreading"));
        assertNotNull(download.getQueryParameter("tmpid"));
        // nbsocket and port shape the connection only, so neither is copied into the query.
        assertNull(download.getQueryParameter("nbsocket"));
        assertNull(download.getQueryParameter("port"));
        // getTimeoutMs follows the "timeout" parameter for a shooter, 3000 here, but the
        // emodel_duration of 2000 for a score.
        assertEquals(3000, config(EQService.SHOOTER).getTimeoutMs());

        // an upload sends what it has, so it asks for no volume
        Uri upload = operation(config(EQService.SHOOTER, "da_direction", "1"));
        assertEquals("shooterUL", upload.getQueryParameter("test"));
        // Setting da_direction to "1" switches the test to shooterUL and drops the volume
        // parameter altogether.
        assertFalse(upload.getQueryParameterNames().contains("volume"));

        // a score runs for its e-model duration, and asks for no timeout
        ShooterScenarioConfig scoring = config(EQService.SCORING, "da_service", "4");
        Uri score = operation(scoring);
        assertEquals("score", score.getQueryParameter("test"));
        assertFalse(score.getQueryParameterNames().contains("timeout"));
        assertEquals(2000, scoring.getTimeoutMs());
    }

    @Test
    public void aMeasuredAndACanceledTransferTellTheirDirectionAlike() {
        ShooterScenarioConfig download = config(EQService.SHOOTER);
        ShooterScenarioConfig upload = config(EQService.SHOOTER, "da_direction", "1");
        // One finished transfer summary serves both configs, so any difference in direction can
        // only come from the config.
        ShooterSocketSummary summary = new ShooterSocketSummary(new ArrayList<>(), ShooterSocketInformation.TransferState.TRANSFER_FINISHED, 200, "", 200, 0);
        KpiAnonymousFilter filter = new KpiAnonymousFilter(false, Collections.emptyList());
        for (ShooterScenarioConfig config : new ShooterScenarioConfig[]{download, upload}) {
            Integer measured = new ShooterKpiBuilder(config, "sid", "test", filter, false)
                    .buildKpi(0, 1000, summary, new TerminationResult(1, null), null).getDirection();
            // the readers of the part take 2 for a download and 1 for an upload
            assertEquals(Integer.valueOf(config == download ? 2 : 1), measured);
            // A part built for a canceled step, with code 5, must report the same direction as the
            // measured KPI for that config.
            assertEquals(measured, new ShooterKpiPartFactory().buildKpiPart(config, "canceled", 5).getDirection());
        }
    }

    @Test
    public void storedSamplesKeepTheirWifiSignalAndDeviceCounts() {
        KpiSnapshot sample = new KpiSnapshot.Builder(1000, 42.5, 0L)
                .setWifiRssi(-61).setActiveDevices(4).setWifiDevices(3).build();
        SampleResultCodec codec = new SampleResultCodec();
        // Serializes one sample, reads it back and checks success before reading values, so the
        // RSSI is checked after a full round trip.
        SampleResultCodec.DeserializeResult read = codec.deserialize(codec.serialize(Collections.singletonList(sample)));
        assertTrue(read.isSuccess());
        assertEquals(Integer.valueOf(-61), read.getSamples().get(0).getWifiRssi());
        // columns 94 and 95 of the stored line: active devices, then Wi-Fi devices
        String[] columns = codec.serialize(read.getSamples()).split(";");
        // Because the line is split on ";", index 94 is the 95th stored field, counted from zero.
        assertEquals("4", columns[94]);
        assertEquals("3", columns[95]);
    }

    @Test
    public void storedSamplesArePostedWithTheHeaderRowAndTheEndMarker() throws Exception {
        MockWebServer server = new MockWebServer();
        // The mock answers with a result line in the body, and the fetch is expected to report
        // State.OK for it.
        server.enqueue(new MockResponse().setHeader("mScoreURL", "x").setBody("IFS,VOLUME_KB=200"));
        server.start();
        try {
            // The body passed in is the sample rows only; the posted request adds a header row
            // before them and an end marker after them.
            ResultResponse response = new ShooterResultFetcher().fetchResultsFromBody(server.url("/update_result").toString(), "100;2000;\n", 3000);
            assertEquals(ResultResponse.State.OK, response.getState());
            String posted = server.takeRequest().getBody().readUtf8();
            // The posted body is the message on failure, so a mismatch shows what was actually
            // sent.
            assertTrue(posted, posted.startsWith("IFS;TIME_ELAPSED_MS;") && posted.endsWith("\n100;2000;\nENDOFPOST"));
        } finally {
            server.shutdown();
        }
    }
}
