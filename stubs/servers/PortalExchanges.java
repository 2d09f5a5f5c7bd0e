/* Stand-in for the measurement SDK portal's exchange endpoints (a server that can't be had): tickets, messages, trace/log upload and KPI upload, kept in memory. */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.v3d.model.proto.agent.CreateTicket;
import fr.v3d.model.proto.agent.ExternalStatus;
import fr.v3d.model.proto.agent.TicketMessage;
import fr.v3d.model.proto.agent.TicketResponse;
import fr.v3d.model.proto.agent.TicketStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipInputStream;

/**
 * The ticket library's calls (/ticket/...) answer a TicketResponse in protobuf; the SDK's web
 * services (/ws/6/...) take form posts. Every request's parameters are kept under its path in
 * {@link #received}, and the bytes of its file part in {@link #files}, so that a run can show what
 * the portal got. A trace is taken only when its file is a whole zip. The messages posted on the
 * portal come from {@code stubs/portal-messages.json}.
 */
public final class PortalExchanges {

    /** Ticket states as the ticket library reads them. */
    private static final int OPENED = 1;
    private static final int CANCELED = 5;

    /** Parameters of each request received, by path. */
    public static final Map<String, List<Map<String, String>>> received = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The bytes of the file part of each request that had one, by path. */
    public static final Map<String, List<byte[]>> files = Collections.synchronizedMap(new LinkedHashMap<>());

    private static final Map<String, PortalTicket> tickets = new LinkedHashMap<>();
    private static final List<PortalMessage> messages = new ArrayList<>();
    private static boolean messagesLoaded;

    private PortalExchanges() {
    }

    public static void register(HttpServer server) {
        loadMessages();
        server.createContext("/ticket/", PortalExchanges::ticket);
        server.createContext("/ws/6/message", exchange -> {
            Map<String, String> form = receive(exchange);
            List<String> known = Arrays.asList(form.getOrDefault("messageIds", "").split(","));
            StringBuilder xml = new StringBuilder("<response>");
            synchronized (messages) {
                for (PortalMessage message : messages) {
                    if (!known.contains(String.valueOf(message.id))) {
                        xml.append("<message id=\"").append(message.id).append("\" title=\"").append(escape(message.title))
                                .append("\" expires=\"").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).format(message.expires))
                                .append("\">").append(escape(message.text)).append("</message>");
                    }
                }
            }
            answer(exchange, 200, "text/xml", xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ws/6/trace", exchange -> {
            Map<String, String> form = receive(exchange);
            List<byte[]> traces = files("/ws/6/trace");
            boolean complete = form.get("file") != null && wholeZip(traces.get(traces.size() - 1));
            answer(exchange, complete ? 200 : 400, "text/plain", (complete ? "OK" : "KO missing or damaged file").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/ws/6/kpi", exchange -> {
            Map<String, String> form = receive(exchange);
            boolean complete = form.containsKey("fileId") && form.get("file") != null && !form.get("file").isEmpty();
            answer(exchange, 200, "text/xml", ("<result status=\"" + (complete ? "ok" : "ko") + "\"/>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The messages posted on the portal before it started: {@code stubs/portal-messages.json}, once. */
    private static void loadMessages() {
        synchronized (messages) {
            if (messagesLoaded) {
                return;
            }
            messagesLoaded = true;
            try {
                JSONArray posted = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/portal-messages.json")), StandardCharsets.UTF_8));
                for (int i = 0; i < posted.length(); i++) {
                    JSONObject message = posted.getJSONObject(i);
                    messages.add(new PortalMessage(message.getInt("id"), message.getString("title"), message.getString("text"),
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).parse(message.getString("expires"))));
                }
            } catch (IOException | JSONException | java.text.ParseException e) {
                throw new IllegalStateException("stubs/portal-messages.json", e);
            }
        }
    }

    /** Posts a message on the portal; devices fetch it with the next message request. */
    public static void postMessage(int id, String title, String text, Date expires) {
        synchronized (messages) {
            messages.add(new PortalMessage(id, title, text, expires));
        }
    }

    /** A support agent's reply to a ticket, handed out with the next ticket list. */
    public static void reply(String ticketId, String messageId, String text) {
        synchronized (tickets) {
            PortalTicket ticket = tickets.get(ticketId);
            ticket.pending.add(TicketMessage.newBuilder().setMessageId(messageId)
                    .setCreationTimestamp(now()).setContent(text).build());
            ticket.lastUpdate = now();
        }
    }

    /** The requests received under a path, oldest first. */
    public static List<Map<String, String>> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
        }
    }

    /** The file parts received under a path, oldest first. */
    public static List<byte[]> files(String path) {
        synchronized (files) {
            return new ArrayList<>(files.getOrDefault(path, Collections.emptyList()));
        }
    }

    /** Every entry of the zip reads to its end with its checksum right. */
    private static boolean wholeZip(byte[] bytes) {
        int entries = 0;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (; zip.getNextEntry() != null; entries++) {
                zip.readAllBytes();
            }
        } catch (IOException e) {
            return false;
        }
        return entries > 0;
    }

    private static void ticket(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = receive(exchange);
        TicketResponse.Builder response = TicketResponse.newBuilder().setCode(200);
        synchronized (tickets) {
            PortalTicket ticket = tickets.get(form.get("ticket_id"));
            switch (path) {
                case "/ticket/create":
                    CreateTicket created = CreateTicket.parseFrom(Base64.getDecoder().decode(form.get("ticket")));
                    if (!validHash(created)) {
                        response.setCode(400).setMessage(com.google.protobuf.StringValue.of("Bad ticket hash"));
                        break;
                    }
                    ticket = new PortalTicket(created);
                    tickets.put(created.getTicketId(), ticket);
                    response.addTickets(ticket.status(false));
                    break;
                case "/ticket/list":
                    long since = Long.parseLong(form.getOrDefault("last_update", "0"));
                    for (PortalTicket each : tickets.values()) {
                        if (each.created.getDqaId().equals(form.get("dqa_id")) && each.lastUpdate >= since) {
                            response.addTickets(each.status(true));
                            each.pending.clear();
                        }
                    }
                    break;
                case "/ticket/message":
                case "/ticket/acknowledge":
                case "/ticket/cancel":
                    if (ticket == null || !ticket.created.getDqaId().equals(form.get("dqa_id"))) {
                        response.setCode(404).setMessage(com.google.protobuf.StringValue.of("Unknown ticket"));
                    } else if (ticket.status == CANCELED) {
                        response.setCode(410).setMessage(com.google.protobuf.StringValue.of("Ticket canceled"));
                    } else if (path.endsWith("cancel")) {
                        ticket.status = CANCELED;
                        ticket.lastUpdate = now();
                    } else if (path.endsWith("message")) {
                        ticket.lastUpdate = now();
                    }
                    break;
                default:
                    response.setCode(404);
            }
        }
        answer(exchange, 200, "application/x-protobuf", response.build().toByteArray());
    }

    /** The hash is the SHA-1 of the ticket encoded without its hash. */
    private static boolean validHash(CreateTicket ticket) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(ticket.toBuilder().clearHash().build().toByteArray());
            return !ticket.getHash().isEmpty() && Arrays.equals(digest, ticket.getHash().toByteArray());
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> receive(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        parse(query, params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            parse(body.toString(StandardCharsets.UTF_8), params);
            // a file part's octets as they were sent, one byte each
            for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.startsWith("file=")) {
                    files.computeIfAbsent(exchange.getRequestURI().getPath(), key -> new ArrayList<>())
                            .add(URLDecoder.decode(pair.substring(5), StandardCharsets.ISO_8859_1).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        synchronized (received) {
            received.computeIfAbsent(exchange.getRequestURI().getPath(), key -> new ArrayList<>()).add(params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static final class PortalTicket {
        final CreateTicket created;
        final List<TicketMessage> pending = new ArrayList<>();
        int status = OPENED;
        int lastUpdate = now();

        PortalTicket(CreateTicket created) {
            this.created = created;
        }

        TicketStatus status(boolean withMessages) {
            TicketStatus.Builder builder = TicketStatus.newBuilder().setTicketId(created.getTicketId()).setStatus(status)
                    .setExternalStatus(ExternalStatus.newBuilder().setId(String.valueOf(status)).setLabel(status == CANCELED ? "Canceled" : "Open"))
                    .setLastUdpateTimestamp(lastUpdate);
            return withMessages ? builder.addAllMessages(pending).build() : builder.build();
        }
    }

    private static final class PortalMessage {
        final int id;
        final String title;
        final String text;
        final Date expires;

        PortalMessage(int id, String title, String text, Date expires) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.expires = expires;
        }
    }
}
