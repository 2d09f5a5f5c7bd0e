/*
 * Drives the module's ticket and survey calls through ReactHost against the Portal server, then
 * checks both the promise results and the ticket manager's own state. The first test runs one
 * ticket from start to finish in order: configuration, survey answers, sending, a support reply
 * fetched by a list update, a follow-up message, a read mark and deletion. The second test calls
 * the module's static location helper directly. It shows which last known fix the helper picks for
 * a ticket when the caller gives no position, as permissions, provider states and fix accuracies
 * change.
 */
package com.obdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alvelix.id.host.ReactHost;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.ticket.EQTicketManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.Portal;
import servers.PortalExchanges;

/**
 * The module's ticket and survey calls through the host, from the start: the portal's configuration
 * enables tickets, and the registry's ticket manager sends them to the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketJobsBootTest {
    /**
     * Prefix shared by every host command and every expected output line, because ReactHost names
     * each module call as module name, dot, method.
     */
    private static final String M = "RNNativeEqualOneLibrary.";

    @Test
    public void ticketsAndSurveysRunThroughTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Portal must listen before startSDK runs, since the configuration, coupon and ticket
        // requests all go to it.
        Portal.start();
        List<String> out = new ArrayList<>();
        // One host serves the whole test, so the SDK state built by startSDK still holds for the
        // second batch of commands after out is cleared.
        ReactHost host = new ReactHost(app, out::add);
        // the portal's configuration enables tickets; the licence is refused, so the ticket settings have no DQA id
        host.runAll(Arrays.asList("grant android.permission.READ_PHONE_STATE android.permission.ACCESS_FINE_LOCATION",
                M + "startSDK", M + "updateConfiguration", "wait 2000",
                M + "isTicketServiceEnabled", M + "isAnswerModeEnabled", M + "isShowStatus",
                // no position given and none known: the module answers no success
                M + "initNewTicket null null null null",
                M + "startSurvey \"2.35\" \"48.85\" \"1 rue de Rivoli\"",
                M + "sendAnswerAndNext 1 null", M + "sendAnswerAndNext 0 \"No bars at home\"",
                M + "sendTicket [7] [2.5] [\"gold\"]"));
        // Each promise result is written as "name resolve" followed by the map it resolved with,
        // so exact string matches also pin the key order of those maps.
        assertTrue(out.contains(M + "updateConfiguration resolve {success=true, status=updated}"));
        assertTrue(out.contains(M + "isTicketServiceEnabled resolve {enabled=true, success=true}"));
        assertTrue(out.contains(M + "isAnswerModeEnabled resolve {enabled=true, success=true}"));
        assertTrue(out.contains(M + "isShowStatus resolve {isShowStatus=true, success=true}"));
        // With every position argument null and no fix available, the module resolves with
        // success=false rather than rejecting, and the survey that follows still starts.
        assertTrue(out.contains(M + "initNewTicket resolve {success=false}"));
        // The survey id and first question come from the portal's configuration. The startsWith
        // match leaves the rest of the question's fields unchecked.
        assertTrue(out.stream().anyMatch(line -> line.startsWith(M + "startSurvey resolve {success=true, surveyId=10, question={id=1, label=What is wrong?")));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(M + "sendAnswerAndNext resolve {success=true, question={id=2")));
        assertTrue(out.contains(M + "sendAnswerAndNext resolve {success=true, finished=true}"));
        assertTrue(out.contains(M + "sendTicket resolve {message=success, success=true}"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ticket/create")));
        // Reads the SDK's ticket manager straight from the kernel, so the test sees the stored
        // ticket rather than only what the module reported.
        EQTicketManagerImpl tickets = EQKernelApi.getKernel().hasRequiredPermissions().getTicketManager();
        String id = tickets.getTickets().get(0).getIdentifier();
        // Answer index 1 given to the first question is stored as the ticket's first answer, with
        // the label "Slow data".
        assertEquals("Slow data", tickets.getTicket(id).getAnswers().get(0).getAnswerLabel());

        // support replies on the portal; the list update brings the reply in
        PortalExchanges.reply(id, "S1", "We are on it");
        // Clearing out here lets the assertions below match only lines from the second batch, so
        // the earlier startSurvey and sendTicket lines cannot satisfy them.
        out.clear();
        host.run(M + "updateTicketList");
        // The update finishes asynchronously and its results are posted to the main looper, which
        // Robolectric runs only when idled. The loop idles it every 20 ms until the reply appears
        // or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10_000; tickets.getTicket(id).getMessages().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ticket id is quoted into each command. getTickets runs both before and after
        // deleteTicket, so out holds both of its results.
        host.runAll(Arrays.asList(M + "getTickets", M + "getTicketById \"" + id + "\"", M + "addNewMessage \"" + id + "\" \"Still broken\"",
                M + "markMessageHasRead \"" + id + "\"", M + "deleteTicket \"" + id + "\"", M + "getTickets", M + "getTicketById \"nothing\""));
        assertTrue(out.contains(M + "updateTicketList resolve {success=true}"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(M + "getTickets resolve {tickets=[{id=" + id)));
        assertTrue(out.stream().anyMatch(line -> line.startsWith(M + "getTicketById resolve {ticket={id=" + id) && line.contains("content=We are on it")));
        assertTrue(out.contains(M + "addNewMessage resolve {success=true}"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ticket/message")));
        assertTrue(out.contains(M + "markMessageHasRead resolve {success=true}"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ticket/acknowledge")));
        assertTrue(out.contains(M + "deleteTicket resolve {success=true}"));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("portal received /ticket/cancel")));
        // After deleteTicket the list is empty, and the module answers success=false with a
        // message instead of an empty list.
        assertTrue(out.contains(M + "getTickets resolve {success=false, message=no ticket found}"));
        // An unknown id also resolves rather than rejects, with the id echoed in the message.
        assertTrue(out.contains(M + "getTicketById resolve {success=false, message=ticket with id:nothing cannot be found}"));
    }

    /** Without a position from the caller or the SDK, the ticket takes the platform's sharper last fix. */
    @Test
    public void ticketPositionFallsBackToTheSharperLastKnownFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both providers hold a fix at the same position, differing only in accuracy: GPS 60 m and
        // network 40 m.
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 60));
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 40));
        // GPS on and no location permission: no fix is read
        assertNull(RNNativeEqualOneLibraryModule.getLocationWithCheckNetworkAndGPS(app));
        // Coarse permission alone lets the helper compare both providers. The smaller accuracy
        // radius wins, so network at 40 m beats GPS at 60 m.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(LocationManager.NETWORK_PROVIDER, RNNativeEqualOneLibraryModule.getLocationWithCheckNetworkAndGPS(app).getProvider());
        // GPS now also reports 40 m; with the two radii equal, the helper returns the GPS fix.
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 40));
        assertEquals(LocationManager.GPS_PROVIDER, RNNativeEqualOneLibraryModule.getLocationWithCheckNetworkAndGPS(app).getProvider());
        // a disabled network provider is not read, however sharp its last fix
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 5));
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(LocationManager.GPS_PROVIDER, RNNativeEqualOneLibraryModule.getLocationWithCheckNetworkAndGPS(app).getProvider());
    }

    /**
     * Builds a fix stamped with the current time, so any age check in the code under test treats
     * it as fresh.
     */
    private static Location fix(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
