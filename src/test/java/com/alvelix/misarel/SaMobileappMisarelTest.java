/*
 * Robolectric tests of the SaMobileappMisarel module, driven through ReactHost with text command
 * lines. They run against a local RewardsBackend that is started before each test. The host writes
 * each result line to a sink that collects it into out, and assertions search that joined text.
 * NAME_ASCENDING makes jobs run before timeZoneWestOfUtcKeepsItsWholeOffset, whose check needs the
 * SDK state that jobs already set up.
 */
package com.alvelix.misarel;


import com.alvelix.id.host.ReactHost;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkTime;
import com.misarel.sdk.core.server.ServerList;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import servers.RewardsBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SaMobileappMisarel module's jobs, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaMobileappMisarelTest {
    /**
     * Collects the host's output lines for the current run only, because run clears it first.
     */
    private final List<String> out = new ArrayList<>();
    private ReactHost host;
    private RewardsBackend backend;

    @Before
    public void start() throws Exception {
        // A new backend for each test, so its port can differ between tests.
        backend = RewardsBackend.start();
        host = new ReactHost(RuntimeEnvironment.getApplication(), line -> { out.add(line); System.out.println(line); });
    }

    /**
     * Runs one command line and returns everything the host printed for it, one line per entry.
     */
    private String run(String line) throws Exception {
        out.clear();
        host.run(line);
        return String.join("\n", out);
    }

    /** The module's jobs in the order the app calls them; the SDK stays attached to the process, so one run holds them all. */
    @Test
    public void jobs() throws Exception {
        String result = run("SaMobileappMisarel.init \"\" \"sdk\"");
        // An empty partner key is rejected before the SDK is touched.
        assertTrue(result, result.contains("reject com.alvelix.misarel | misarelPartnerKey must not be empty!"));
        result = run("SaMobileappMisarel.init \"partner\" \"sdk\"");
        assertTrue(result, result.contains("init resolve com.alvelix.misarel | init() -> success"));
        // Init must point the SDK's active server at the local backend's port, or every later call
        // would go elsewhere.
        assertEquals(Integer.valueOf(backend.getPort()), ServerList.get().getActiveServer().getPort());
        assertTrue(MisarelSdk.get().isRegistered("partner"));
        assertFalse(MisarelSdk.get().isRegistered("other"));
        // Init registers only the partner; user credentials appear only after registerUser.
        assertFalse(MisarelSdk.get().hasUserCredentials());

        result = run("SaMobileappMisarel.registerUser \"user-1\"");
        assertTrue(result, result.contains("registerUser resolve {"));
        assertTrue(MisarelSdk.get().hasUserCredentials());
        // Arguments are name, birth date in year-month-day form, a numeric value and email.
        result = run("SaMobileappMisarel.updateUserProfile \"Ayu\" \"1990-05-21\" 0 \"ayu@example.com\"");
        assertTrue(result, result.contains("updateUserProfile resolve {") && result.contains("\"email\":\"ayu@example.com\""));
        result = run("SaMobileappMisarel.getUser");
        assertTrue(result, result.contains("Ayu") && result.contains("ayu@example.com"));
        result = run("SaMobileappMisarel.updateUserProfile \"\" \"21.05.1990\" null \"\"");
        // A day-first date with empty name and email is expected to surface as a thrown
        // IllegalArgumentException, reported as a "threw" line, not as a reject.
        assertTrue(result, result.contains("threw java.lang.IllegalArgumentException"));

        result = run("SaMobileappMisarel.registerFcmKey \"token-1\"");
        assertTrue(result, result.contains("registerFcmKey resolve true"));
        result = run("SaMobileappMisarel.checkAdConsent");
        // No consent was ever given in this run, so the state is reported as UNKNOWN.
        assertTrue(result, result.contains("checkAdConsent resolve UNKNOWN"));
    }

    /** The time zone the SDK gives its moments, on a device five hours behind UTC; runs after jobs, whose start it shares. */
    @Test
    public void timeZoneWestOfUtcKeepsItsWholeOffset() throws Exception {
        // Init runs again because the backend and host are new for this test.
        run("SaMobileappMisarel.init \"partner\" \"sdk\"");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            // GMT-05:00 must give minus five hours in full, so a negative offset must not be
            // truncated or lose its sign.
            assertEquals(-5 * SdkTime.HOUR, Sdk.priv().getCurrentTime().getTimeZoneMillis());
        } finally {
            // Restores the zone the test started with, even when the assertion fails, so later
            // tests see the usual default.
            TimeZone.setDefault(zone);
        }
    }
}
