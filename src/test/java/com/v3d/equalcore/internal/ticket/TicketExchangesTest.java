/*
 * Exercises EQTicketManagerImpl against a local portal server from PortalFixture, going through
 * the ticket library's TicketManager and an HTTP Client built on the portal URL. setUp wires the
 * manager with a one-question questionnaire, mocked KPI provider services and a broadcast sender
 * on the portal configuration, and tearDown closes the portal. Every manager call goes through
 * call, which pumps the main looper until the completion callback fires. The tests then check both
 * the local ticket database and the last request the portal recorded on a path. One test follows a
 * ticket from creation through listing, messaging and acknowledgement to deletion; the other
 * checks that a portal refusal and an unreachable portal reach the caller as different error
 * codes.
 */
package com.v3d.equalcore.internal.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.client.Client;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.radio.sim.SimInformationProvider;
import com.v3d.android.library.ticket.TicketManager;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.QuestionAnswer;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.ProviderManager;
import com.v3d.equalcore.internal.webservice.endpoint.PortalFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import servers.PortalExchanges;

/**
 * Tickets go from the SDK's ticket manager through the ticket library to the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketExchangesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private PortalFixture portal;
    private EQTicketManagerImpl tickets;

    @Before
    public void setUp() throws Exception {
        // A new portal for each test, so received requests and stored replies do not carry over
        // between tests.
        portal = new PortalFixture(context);
        // The first test expects answer mode and status display to be on with this configuration.
        TicketConfiguration configuration = new TicketConfiguration(questionnaire(), true, true, null,
                new GpsConfiguration(), null, PortalFixture.DQA_ID);
        // The kernel builds the ticket client on the licence URL's authority
        Client client = new Client(portal.url.getProtocol(), portal.url.getAuthority(), new okhttp3.OkHttpClient());
        // The provider mocks return a ProviderManager whose SIM provider is real, and
        // fillKpiForSlot hands back the KPI it was given unchanged, so the manager can fill KPIs
        // without any radio data.
        KpiProviderService provider = mock(KpiProviderService.class);
        ProviderManager providers = mock(ProviderManager.class);
        when(provider.startInternal()).thenReturn(providers);
        when(providers.getSimProvider()).thenReturn(new SimInformationProvider(context, new KpiAnonymousFilter(true, new ArrayList<>())));
        when(provider.fillKpiForSlot(anyInt(), any(EQKpiInterface.class))).thenAnswer(invocation -> invocation.getArgument(1));
        tickets = new EQTicketManagerImpl(context, new TicketManager(context, configuration, client),
                new TicketParams2(configuration, 1, true, RoamingMode.OFF), new BroadcastSender(portal.config), provider);
    }

    @After
    public void tearDown() {
        portal.close();
    }

    @Test
    public void ticketIsCreatedListedMessagedAcknowledgedAndDeleted() throws Exception {
        assertTrue(tickets.isAnswerModeEnabled() && tickets.isShowStatus());
        Question question = tickets.getQuestionnaire().getFirstQuestion();
        // call returns only after the manager reports, so the ticket is already stored locally
        // when getTickets reads it below.
        call(callback -> tickets.createTicket(new Ticket(new Date(), tickets.getQuestionnaire(),
                Collections.singletonList(new QuestionAnswer(question, question.getAnswers().get(0).withLabel("No signal"))),
                null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), callback));
        DatabaseTicket ticket = tickets.getTickets().get(0);
        assertEquals(DatabaseTicket.TicketStatus.OPENED, ticket.getStatus());

        // Support answers on the portal; the list brings the reply and broadcasts the change
        PortalExchanges.reply(ticket.getIdentifier(), "S1", "We are on it");
        List<List<DatabaseTicket>> updates = new ArrayList<>();
        // The listener receives each updated list; the test waits until at least one has arrived.
        tickets.updateTickets(updates::add);
        await(() -> !updates.isEmpty());
        DatabaseMessage reply = tickets.getTicket(ticket.getIdentifier()).getMessages().get(0);
        assertEquals("We are on it", reply.getText());
        // Robolectric records sent broadcasts; index 0 expects this update to be the first
        // broadcast of the test.
        Intent broadcast = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals("com.v3d.equalone.ACTION_TICKETS_UPDATED", broadcast.getAction());

        call(callback -> tickets.addMessage("Still broken", ticket, callback));
        // last reads the most recent body the portal recorded on that path, so each assertion
        // checks what this particular call sent.
        assertEquals("Still broken", last("/ticket/message").get("content"));
        call(callback -> tickets.acknowledgeMessage(reply, ticket, callback));
        assertEquals("READ", last("/ticket/acknowledge").get("type"));
        // Acknowledging also marks the local copy of the message as read.
        assertTrue(tickets.getTicket(ticket.getIdentifier()).getMessages().get(0).getRead());

        call(callback -> tickets.deleteTicket(ticket, callback));
        assertEquals(ticket.getIdentifier(), last("/ticket/cancel").get("ticket_id"));
        // Deleting removes the ticket from the local list as well, leaving it empty.
        assertTrue(tickets.getTickets().isEmpty());
    }

    @Test
    public void refusedTicketCallsReachTheCallerAsErrors() throws Exception {
        // A ticket with no answers is still created, giving a ticket that can be canceled twice
        // below.
        call(callback -> tickets.createTicket(new Ticket(new Date(), tickets.getQuestionnaire(), new ArrayList<>(),
                null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), callback));
        DatabaseTicket ticket = tickets.getTickets().get(0);
        // The first cancel succeeds; call returns null on success, and that result is ignored
        // here.
        call(callback -> tickets.deleteTicket(ticket, callback));

        // The portal refuses a canceled ticket: its answer comes back as error 14006
        EQError refused = call(callback -> tickets.deleteTicket(ticket, callback));
        assertEquals(14006, refused.getErrorCode());
        // The portal's refusal text is passed through unchanged as the error message.
        assertEquals("Ticket canceled", refused.getErrorMessage());

        // A portal that can't be reached gives 14005
        portal.close();
        // With the portal closed the request cannot connect, and the manager reports that with a
        // different code from a refusal.
        EQError unreachable = call(callback -> tickets.createTicket(new Ticket(new Date(), tickets.getQuestionnaire(),
                new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()), callback));
        assertEquals(14005, unreachable.getErrorCode());
    }

    private static Questionnaire questionnaire() {
        Question question = new Question(1, "What is wrong?", Collections.singletonList(new Answer(2, "", true, "Thanks", null)));
        return new Questionnaire(10, question, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private static java.util.Map<String, String> last(String path) {
        // Assumes at least one request reached the path; with an empty list the index -1 throws.
        List<java.util.Map<String, String>> received = PortalExchanges.received(path);
        return received.get(received.size() - 1);
    }

    /** Runs a manager call and waits for its outcome: null on success, else the error. */
    private static EQError call(Consumer<EQTicketManagerCompletionCallback> action) throws Exception {
        // Holds the string "ok" on success or the EQError on failure; only the first entry is
        // read.
        List<Object> outcome = new ArrayList<>();
        action.accept(new EQTicketManagerCompletionCallback() {
            @Override public void onSuccess() { outcome.add("ok"); }
            @Override public void onFailure(EQError error) { outcome.add(error); }
        });
        await(() -> !outcome.isEmpty());
        return outcome.get(0) instanceof EQError ? (EQError) outcome.get(0) : null;
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper each round so that callbacks posted there
        // can run. If the condition never holds, the final assertion fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
