/* Stand-in for the measurement SDK's portal (a server that can't be had): on loopback it answers the configuration, licence (customer) and coupon web services; the licence is always refused. */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's web services post forms to {@code /ws/6/NAME}. The configuration is the JSON file
 * {@code stubs/portal-configuration.json} in the shape the SDK's XML reader gives, sent as
 * XML, with the portal's own address as its portal URL, the running test servers' addresses in
 * its on-click chained tests, and its licence inactive. A licence request
 * is refused with the portal's error headers; no coupon was ever issued, so every code is refused.
 */
public final class Portal {
    /** The portal's port: the one that the SDK's {@code raw/equalone_config} names in its baseUrl. */
    public static final int PORT = 18480;
    /** Coupon answer codes as the SDK reads them. */
    private static final int COUPON_NOT_VALID = 1;
    private static final int MISSING_PARAMETERS = 101;
    private static Portal running;

    private final HttpServer server;

    private Portal(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws/6/configuration", this::configuration);
        server.createContext("/ws/6/customer", this::customer);
        server.createContext("/ws/6/coupon", this::coupon);
        PortalExchanges.register(server);
        server.start();
    }

    /** Starts the portal once, where the SDK's configuration points. */
    public static synchronized Portal start() throws IOException {
        if (running == null) {
            running = new Portal(PORT);
        }
        return running;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void configuration(HttpExchange exchange) throws IOException {
        try {
            configuration(exchange, receive(exchange, "/ws/6/configuration"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void configuration(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
        JSONObject configuration = new JSONObject(testServers(new String(Files.readAllBytes(
                Paths.get("stubs/portal-configuration.json")), StandardCharsets.UTF_8)));
        configuration.put("portalurl", getUrl());
        configuration.put("logurl", getUrl());
        configuration.getJSONObject("license").put("licenseactive", false);
        // a client that holds this version already gets "not modified"
        if (String.valueOf(configuration.getLong("version")).equals(form.get("scenarioVersion"))) {
            answer(exchange, 304, null, null);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        element("configuration", configuration, xml);
        answer(exchange, 200, "text/xml", xml.append("</response>").toString());
    }

    /**
     * Puts the running test servers into the configuration: {@code ${testservers.NAME.url}}, and its
     * {@code .host} and {@code .port}, from the address that TestServers publishes.
     */
    private static String testServers(String text) {
        Matcher placeholder = Pattern.compile("\\$\\{testservers\\.(\\w+)\\.(url|host|port)}").matcher(text);
        StringBuffer result = new StringBuffer();
        while (placeholder.find()) {
            URI url = URI.create(System.getProperty("testservers." + placeholder.group(1) + ".url", "tcp://localhost:0"));
            String part = placeholder.group(2);
            placeholder.appendReplacement(result, Matcher.quoteReplacement(part.equals("url") ? url.toString() : part.equals("host") ? url.getHost() : String.valueOf(url.getPort())));
        }
        return placeholder.appendTail(result).toString();
    }

    private void customer(HttpExchange exchange) throws IOException {
        receive(exchange, "/ws/6/customer");
        exchange.getResponseHeaders().add("X-V3D-Error-Code", "403");
        exchange.getResponseHeaders().add("X-V3D-Error-Message", "Licence refused");
        answer(exchange, 403, null, null);
    }

    private void coupon(HttpExchange exchange) throws IOException {
        Map<String, String> form = receive(exchange, "/ws/6/coupon");
        int code = form.get("code") == null ? MISSING_PARAMETERS : COUPON_NOT_VALID;
        answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"KO\" code=\"" + code + "\"/>");
    }

    /** A JSON object as an element: scalars are child elements with text, arrays repeat the element. */
    private static void element(String name, Object value, StringBuilder xml) throws JSONException {
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                element(name, ((JSONArray) value).get(i), xml);
            }
            return;
        }
        xml.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                element(key, ((JSONObject) value).get(key), xml);
            }
        } else {
            xml.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;"));
        }
        xml.append("</").append(name).append('>');
    }

    /** Reads a form post and keeps its parameters with what the portal received. */
    private static Map<String, String> receive(HttpExchange exchange, String path) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        PortalExchanges.received.computeIfAbsent(path, p -> new java.util.ArrayList<>()).add(form);
        return form;
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
