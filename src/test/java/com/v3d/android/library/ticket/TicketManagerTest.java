/*
 * Drives TicketManager end to end against an in-process HTTP server on a free loopback port. Each
 * request to a /ticket/ path is recorded by path as decoded form fields and answered with the
 * protobuf TicketResponse queued for that path, or with a bare code-200 response if none is
 * queued. Tests queue answers, call the manager with a Kotlin callback, and poll the main looper
 * until the callback arrives. They then check both the recorded request and the manager's ticket
 * database. The main test takes one ticket through creation, a message, a list with
 * acknowledgement, a read acknowledgement and deletion; the others cover server errors and purging
 * of old tickets.
 */
package com.v3d.android.library.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.google.protobuf.StringValue;
import com.sun.net.httpserver.HttpServer;
import com.v3d.android.library.core.client.ApiResult;
import com.v3d.android.library.core.client.Client;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.configuration.TicketConfiguration;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Message;
import com.v3d.android.library.ticket.model.Position;
import com.v3d.android.library.ticket.model.QuestionAnswer;
import com.v3d.android.library.ticket.model.Ticket;

import fr.v3d.model.proto.agent.CreateTicket;
import fr.v3d.model.proto.agent.ExternalStatus;
import fr.v3d.model.proto.agent.TicketMessage;
import fr.v3d.model.proto.agent.TicketResponse;
import fr.v3d.model.proto.agent.TicketStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tickets are sent through the core Client to a loopback ticket server and kept in the ticket
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketManagerTest {

    /**
     * Seconds since the epoch; the server answers' last-update and message timestamps are set
     * relative to it.
     */
    private static final int NOW = (int) (System.currentTimeMillis() / 1000);
    /**
     * Last form fields received per request path; a later request to the same path replaces the
     * earlier one, so tests read it right after the call that sent it. Concurrent because the
     * server thread writes while the test thread reads.
     */
    private final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    /**
     * Response to send per path; a path with no entry gets a code-200 TicketResponse with no
     * tickets.
     */
    private final Map<String, TicketResponse> answers = new ConcurrentHashMap<>();
    private HttpServer server;
    private TicketManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // client's host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ticket/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // GET requests carry their fields in the raw query and other requests in the body;
            // both are parsed the same way.
            String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : read(exchange.getRequestBody());
            received.put(path, parse(form));
            // The HTTP status is always 200, so success or failure is signalled only through the
            // code inside the protobuf body.
            byte[] body = answers.getOrDefault(path, TicketResponse.newBuilder().setCode(200).build()).toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        Client client = new Client("http", "127.0.0.1:" + server.getAddress().getPort(), new okhttp3.OkHttpClient());
        // The 7 and DQA1 come back in the create test as the campaign id and DQA id of the sent
        // ticket.
        TicketConfiguration configuration = new TicketConfiguration(questionnaire(), true, true, 30,
                new GpsConfiguration(), 7, "DQA1");
        manager = new TicketManager(context, configuration, client);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting; JUnit builds a new instance per test, so each
        // test gets a fresh port and empty maps.
        server.stop(0);
    }

    @Test
    public void ticketIsCreatedMessagedListedAcknowledgedAndDeleted() throws Exception {
        Questionnaire questionnaire = questionnaire();
        Question question = questionnaire.getFirstQuestion();
        // The single answer's label is replaced by the user's text, which the test then expects
        // both in the sent protobuf and in the stored ticket.
        Ticket ticket = new Ticket(new Date(1_700_000_000_000L), questionnaire,
                Collections.singletonList(new QuestionAnswer(question, question.getAnswers().get(0).withLabel("No signal at home"))),
                new Position.Builder(48.85, 2.35, 10f).withAddress("1 rue de Rivoli", "Paris", "75001", "FR").build(),
                Collections.singletonList(3), new ArrayList<>(), Collections.singletonList("home"));
        // Status 1 in the create response is expected to store the ticket as OPENED.
        answers.put("/ticket/create", response(1, "new", "New", NOW));
        call(callback -> manager.createTicket(ticket, null, callback));

        // The ticket field is a Base64-encoded CreateTicket protobuf, decoded here to check what
        // was sent.
        CreateTicket sent = CreateTicket.parseFrom(Base64.decode(received.get("/ticket/create").get("ticket"), Base64.DEFAULT));
        assertEquals("DQA1", sent.getDqaId());
        assertEquals(7, sent.getCampaignId().getValue());
        assertEquals("No signal at home", sent.getQuestionnaire().getAnswers(0).getAnswerText().getValue());
        assertEquals("Paris", sent.getPosition().getCity().getValue());
        // getTickets() without a callback reads the local database; the stored identifier must
        // match the one the request carried.
        DatabaseTicket stored = manager.getTickets().get(0);
        assertEquals(sent.getTicketId(), stored.getIdentifier());
        assertEquals(DatabaseTicket.TicketStatus.OPENED, stored.getStatus());
        assertEquals("No signal at home", stored.getAnswers().get(0).getAnswerLabel());
        assertEquals("Paris", stored.getPosition().getCity());

        call(callback -> manager.addMessage(new Message("Still broken"), stored, callback));
        assertEquals("Still broken", received.get("/ticket/message").get("content"));
        // The sent message is stored on the ticket as OUTGOING, at index 0.
        assertEquals(Message.Direction.OUTGOING, manager.getTicket(stored.getIdentifier()).getMessages().get(0).getDirection());

        // Listing returns the ticket with status 4, a new external status, and one incoming
        // message dated after the last update.
        answers.put("/ticket/list", TicketResponse.newBuilder().setCode(200).addTickets(
                TicketStatus.newBuilder().setTicketId(stored.getIdentifier()).setStatus(4)
                        .setExternalStatus(ExternalStatus.newBuilder().setId("work").setLabel("In progress"))
                        .setLastUdpateTimestamp(NOW + 30)
                        .addMessages(TicketMessage.newBuilder().setMessageId("M1").setCreationTimestamp(NOW + 60).setContent("We are on it"))).build());
        List<List<DatabaseTicket>> updates = new ArrayList<>();
        // The callback receives all tickets and then the updated ones; both lists are recorded, so
        // updates.get(1) is the updated list.
        manager.getTickets((all, updated) -> {
            updates.add(all);
            updates.add(updated);
            return Unit.INSTANCE;
        });
        awaitMain(() -> !updates.isEmpty());
        // Listing a ticket that has a new message is expected to acknowledge it as RECEIVED.
        assertEquals("RECEIVED", received.get("/ticket/acknowledge").get("type"));
        DatabaseTicket updated = updates.get(1).get(0);
        // Status 4 from the server is expected to map to REOPENED.
        assertEquals(DatabaseTicket.TicketStatus.REOPENED, updated.getStatus());
        assertEquals("In progress", updated.getExternalStatusLabel());
        // Index 1, because the outgoing message sent above sits at index 0.
        DatabaseMessage incoming = updated.getMessages().get(1);
        assertEquals("We are on it", incoming.getText());
        assertEquals(false, incoming.getRead());

        call(callback -> manager.acknowledgeMessage(incoming, updated, callback));
        assertEquals("READ", received.get("/ticket/acknowledge").get("type"));
        // Acknowledging as READ must also mark the stored message read.
        assertTrue(manager.getTicket(stored.getIdentifier()).getMessages().get(1).getRead());

        call(callback -> manager.deleteTicket(updated, callback));
        // Deleting sends the ticket id to the cancel path and removes the ticket locally.
        assertEquals(stored.getIdentifier(), received.get("/ticket/cancel").get("ticket_id"));
        assertTrue(manager.getTickets().isEmpty());
    }

    @Test
    public void serverErrorLeavesTheDatabaseUnchanged() throws Exception {
        // Code 500 with a message: the callback must get a Failure whose value carries that
        // message, and nothing may be stored.
        answers.put("/ticket/create", TicketResponse.newBuilder().setCode(500).setMessage(StringValue.of("Down")).build());
        ApiResult<?, ?> result = call(callback -> manager.createTicket(emptyTicket(new Date()), null, callback));

        assertEquals("Down", ((com.v3d.android.library.ticket.apis.TicketApiResponse) ((ApiResult.Failure<?>) result).getValue()).getMessage());
        assertTrue(manager.getTickets().isEmpty());
    }

    @Test
    public void serverErrorWithATicketListIsOnlyAFailure() throws Exception {
        // The body still lists a ticket but has code 500, so the ticket must not be stored.
        answers.put("/ticket/create", response(1, "new", "New", NOW).toBuilder().setCode(500).build());
        ApiResult<?, ?> result = call(callback -> manager.createTicket(emptyTicket(new Date()), null, callback));

        assertTrue(result instanceof ApiResult.Failure);
        assertTrue(manager.getTickets().isEmpty());
    }

    @Test
    public void listingPurgesTicketsNotUpdatedWithinThePurgeDays() throws Exception {
        // Two tickets whose last updates are 31 and 29 days before NOW; listing must keep only the
        // second.
        answers.put("/ticket/create", response(1, "new", "New", NOW - 31 * 86_400));
        call(callback -> manager.createTicket(emptyTicket(new Date(1_000)), null, callback));
        answers.put("/ticket/create", response(1, "new", "New", NOW - 29 * 86_400));
        call(callback -> manager.createTicket(emptyTicket(new Date(2_000)), null, callback));
        List<List<DatabaseTicket>> lists = new ArrayList<>();
        manager.getTickets((all, updated) -> {
            lists.add(all);
            return Unit.INSTANCE;
        });
        awaitMain(() -> !lists.isEmpty());

        assertEquals(1, lists.get(0).size());
        // The surviving ticket's identifier is expected to be the DQA id followed by its creation
        // time in milliseconds, 2000, which marks it as the second ticket.
        assertEquals("DQA12000", lists.get(0).get(0).getIdentifier());
    }

    private static Ticket emptyTicket(Date creationDate) {
        // No answers, no position and empty lists; the same date is passed for both date
        // arguments.
        return new Ticket(creationDate, creationDate, questionnaire(), new ArrayList<>(), null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private static Questionnaire questionnaire() {
        // One question with a single answer, used both by the setup configuration and by the
        // tickets.
        Question question = new Question(1, "What is wrong?", Collections.singletonList(new Answer(2, "", true, "Thanks", null)));
        return new Questionnaire(10, question, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    private static TicketResponse response(int status, String id, String label, int lastUpdate) {
        // Wraps one ticket status in a code-200 response; callers change the code when they need a
        // failure with the same body.
        return TicketResponse.newBuilder().setCode(200).addTickets(TicketStatus.newBuilder().setStatus(status)
                .setExternalStatus(ExternalStatus.newBuilder().setId(id).setLabel(label)).setLastUdpateTimestamp(lastUpdate)).build();
    }

    /** Runs a manager call and waits, running the main looper, for its result. */
    private ApiResult<?, ?> call(java.util.function.Consumer<Function1<ApiResult<Void, com.v3d.android.library.ticket.apis.TicketApiResponse>, Unit>> action) throws Exception {
        // Holds the callback's result; only the first entry is returned.
        List<ApiResult<?, ?>> results = new ArrayList<>();
        action.accept(result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        // Waits for the callback, running main-looper tasks in the meantime.
        awaitMain(() -> !results.isEmpty());
        return results.get(0);
    }

    private static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds; the final assert then fails the test instead of letting it
        // hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted tasks only when idled, so callbacks posted to
            // it would never run without this.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        // A null form, such as a GET without a query, yields an empty map.
        for (String pair : form == null ? new String[0] : form.split("&")) {
            // Splits on the first = only, so a=b%3D&c decodes to a as b= and c as an empty value.
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
