/*
 * Runs the debug manager end to end against a local portal fixture. A log line is written, the
 * upload is requested through setDebugLogger, and the test waits for the executor's background
 * work and then for the main looper's callbacks. It then checks the single reported outcome, the
 * metadata and zip bytes the portal's trace endpoint received, and that the outbox directory is
 * empty afterwards.
 */
package com.v3d.equalcore.internal.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.PortalFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import servers.PortalExchanges;

/**
 * The debug manager rolls the SDK's log file, zips it and sends it to the portal's trace service,
 * which gets the zip whole.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void logsArePreparedAndSentThroughTheDebugManager() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> outcomes = new ArrayList<>();
        try (PortalFixture portal = new PortalFixture(context)) {
            TaskExecutor executor = new TaskExecutor();
            // Server log level 1 is verbose
            EQDebugManager debug = new EQDebugManager(context, new UrlRangeCriteria(true, 0, 1, null), executor,
                    portal.registry(), null, new WeakReference<>(null), Looper.getMainLooper());
            // Logging must be on for the line below to reach the file that gets uploaded.
            assertTrue(debug.isLogEnabled());
            EQLog.i("V3D-EQ-TEST", "a line for the portal");

            // Each callback appends a word to outcomes, so the later assertion also catches an
            // extra or a second outcome.
            debug.setDebugLogger(new LogFileEvent() {
                @Override public void onSuccess() { outcomes.add("sent"); }
                @Override public void onError(EQTechnicalException e) { outcomes.add("error " + e.getCodeError()); }
                @Override public void onCancelled(EQFunctionalException e) { outcomes.add("cancelled"); }
            });
            // Shutting down and awaiting the executor lets the upload task finish. The looper is
            // idled afterwards so that anything it posted to the main thread runs before the
            // checks.
            executor.shutdown();
            executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("sent"), outcomes);
            List<Map<String, String>> traces = PortalExchanges.received("/ws/6/trace");
            // Takes the latest request to the trace endpoint, in case others came earlier.
            Map<String, String> trace = traces.get(traces.size() - 1);
            assertEquals(PortalFixture.DQA_ID, trace.get("dqaId"));
            assertEquals("com.v3d.equalcore", trace.get("packageName"));
            // The zip arrives whole, its bytes as they left: the log file in it holds the line
            List<byte[]> zips = PortalExchanges.files("/ws/6/trace");
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zips.get(zips.size() - 1)))) {
                // Only the first entry of the zip is read, and it must hold the logged line as
                // UTF-8 text.
                zip.getNextEntry();
                assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("a line for the portal"));
            }
            // The zip left the outbox once the portal took it
            assertEquals(0, new File(context.getFilesDir(), "logs/outbox").list().length);
        }
    }
}
